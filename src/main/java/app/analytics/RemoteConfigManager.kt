package app.analytics

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.zalbedex.dataClasses.adsConfig.AdProvider
import com.zalbedex.dataClasses.adsConfig.AdUnits
import com.zalbedex.dataClasses.adsConfig.AdsConfig
import database.DatabaseManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class RemoteConfigManager(private val applicationScope: CoroutineScope) {

    companion object {
        /**
         * Serves as the registered default for "adsConfig" and as the fallback whenever the
         * fetched JSON cannot be parsed.
         */
        private val defaultAdsConfig: AdsConfig = AdsConfig().apply {
            adsUnits = AdUnits(
                banner = arrayListOf(AdProvider("admob", 1), AdProvider("facebook", 2)),
                interstitial = arrayListOf(
                    AdProvider("admob", 1),
                    AdProvider("facebook", 2)
                ),
                rewarded = arrayListOf(AdProvider("admob", 1), AdProvider("facebook", 2))
            )
        }

        /**
         * Remote Config defaults hold strings for JSON values, so the default object is registered
         * in serialized form.
         */
        private fun getDefaultAdsConfigJson(): String {
            return Gson().toJson(defaultAdsConfig)
        }
    }

    private var initialized = false

    fun fetchAdsConfig(): AdsConfig {
        val json =
            FirebaseRemoteConfig.getInstance().getString("adsConfig")
        return try {
            // Any parse exception returns the built-in default instead of propagating.
            Gson().fromJson(json, AdsConfig::class.java)
        } catch (e: Exception) {
            defaultAdsConfig
        }
    }

    /**
     * Keys here must match the keys the getters read. Remote Config converts each value to the
     * type of the getter used, so a Float default can be read back with getDouble.
     */
    fun getDefaults(): Map<String, Any> {
        return linkedMapOf(
            "waitingMinsBetweenLevels" to 5,
            "premiumDialogFrequency" to 3,
            "ftdMaxLives" to 5,
            "tapDiameterRatio" to 0.3f,
            "mcQuestionAnswersForm" to "by_us",
            "adsConfig" to getDefaultAdsConfigJson(),
            "minCycleCount" to 3,
            "maxCycleCount" to 5,
            "regularRateUsDialogQuestion" to 3,
            "rewardRateUsDialogQuestion" to 20,
            "firstScreenForUser" to "first_question",
            "showAdWhenFail" to false,
            "fgDialogQuestions" to "70",
            "activeProxyService" to false,
        )
    }

    fun initDefaults() {
        // The flag is set only after setDefaultsAsync completes, so a second call before then
        // launches another set. Getters called before completion return the library's static
        // defaults.
        if (initialized) return
        applicationScope.launch(Dispatchers.IO) {
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(getDefaults()).await()
            initialized = true
        }
    }

    /** Always fetch new config on debug mode */
    fun getMinFetchInterval() = if (DatabaseManager.isDebugBuild()) 0L else 3600L

    /** Which screen the user sees on first entrance to the app */
    fun getFirstScreenForUser() =
        FirebaseRemoteConfig.getInstance().getString("firstScreenForUser")

    /** Which answers form to display for multiple choice questions */
    val mcQuestionAnswersForm get() =
        FirebaseRemoteConfig.getInstance().getString("mcQuestionAnswersForm")


    /** The time, expressed in minutes, to wait between levels */
    val waitingMinsBetweenLevels get() =
        FirebaseRemoteConfig.getInstance().getLong("waitingMinsBetweenLevels")

    /** How often the premium dialog shows up */
    val premiumDialogFrequency get() =
        FirebaseRemoteConfig.getInstance().getLong("premiumDialogFrequency")

    /** In FTD, the maximum lives a user can get */
    val ftdMaxLives get() = FirebaseRemoteConfig.getInstance().getLong("ftdMaxLives")

    /** The minimum number of cycles */
    val minCycleCount get() =
        FirebaseRemoteConfig.getInstance().getLong("minCycleCount")

    /** The maximum number of cycles */
    val maxCycleCount get() =
        FirebaseRemoteConfig.getInstance().getLong("maxCycleCount")

    /** For regular users, the question number at which the rate us dialog may show */
    val regularRateUsDialogQuestion get() =
        FirebaseRemoteConfig.getInstance().getLong("regularRateUsDialogQuestion")

    /** For reward users, the question number at which the rate us dialog may show */
    val rewardRateUsDialogQuestion get() =
        FirebaseRemoteConfig.getInstance().getLong("rewardRateUsDialogQuestion")

    /**
     * Stored from the Float 0.3f. getDouble parses its string form, giving 0.3.
     */
    val tapDiameterRatio get() =
        FirebaseRemoteConfig.getInstance().getDouble("tapDiameterRatio")

    val showAdWhenFail get() =
        FirebaseRemoteConfig.getInstance().getBoolean("showAdWhenFail")

    /** The solved-question counts, comma separated, at which the featured game dialog shows */
    val fgDialogQuestions get() =
        FirebaseRemoteConfig.getInstance().getString("fgDialogQuestions")

}
