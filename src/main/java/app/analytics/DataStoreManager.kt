/*
 * Keeps the app's analytics counters, settings, reward flags, spin data and fg values in one
 * Preferences DataStore file, with a suspend getter and setter for each entry. Every named
 * accessor hands a companion key to the generic readValue or setValue, and each getter also
 * supplies the value returned when that key has never been written. Reads take a single snapshot
 * through the getValueFlow extension, and writes go through DataStore's edit transaction, so all
 * calls must run inside a coroutine. The class holds no values of its own; every read and write
 * goes through the shared DataStore.
 */
package app.analytics

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.extensions.getValueFlow
import kotlinx.coroutines.flow.first

/**
 * The preferencesDataStore delegate gives one DataStore per process for the file name
 * "preferences". It is declared at top level so every DataStoreManager, whatever Context it
 * receives, shares that single instance; two DataStore objects open on the same file would
 * conflict.
 */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
    name = "preferences"
)
/**
 * Instances are cheap and interchangeable because each one reaches the same process-wide store
 * through the Context extension above.
 */
class DataStoreManager(private val context: Context) {

    // Resolved once at construction; it is the shared store, not a per-instance copy, so writes
    // made through one manager are seen by reads through another.
    private val dataStoreFlow: DataStore<Preferences> = context.dataStore

    // Stored entries are matched by name and type. Renaming a string literal here leaves data
    // saved under the old name unreachable through the new key, and reusing a name with a
    // different type would make the typed read fail on existing data.
    companion object {

        // ANALYTICS *******************************************************************************
        private val userUdidKey = stringPreferencesKey("userUDID")
        private val lastRunKey = longPreferencesKey("lastRun")
        private val sessionsCountKey = intPreferencesKey("sessionsCount")
        private val rewardedCountKey = intPreferencesKey("rewardedCount")
        private val interstitialCountKey = intPreferencesKey("interstitialCount")
        private val isUserEnteredGameKey = booleanPreferencesKey("isUserEnteredGame")
        private val solvedQuestionsCountKey = intPreferencesKey("solvedQuestionsCount")

        // SETTINGS ********************************************************************************
        private val adCounterKey = longPreferencesKey("adCounter")
        private val gameTimeKey = longPreferencesKey("gameTime")
        private val coinsKey = intPreferencesKey("coins")
        private val isPremiumKey = booleanPreferencesKey("isPremium")
        private val isSoundWorkKey = booleanPreferencesKey("isSoundWork")
        /**
         * The property name differs from the stored name; only the string literal matters to the
         * file, so it must stay as written to keep values users already have.
         */
        private val lastQuestionRatingKey =
            intPreferencesKey("lastQuestionRatingForRewardDialogAppeared")
        private val isRatedUsKey = booleanPreferencesKey("isRatedUs")
        private val isRateUsDialogAppearedKey = booleanPreferencesKey("isRateUsDialogAppeared")
        private val igUsernameKey = stringPreferencesKey("igUsername")
        private val tiktokUsernameKey = stringPreferencesKey("tiktokUsername")
        private val fbPageIdKey = stringPreferencesKey("fbPageId")
        private val privacyPolicyUrlKey = stringPreferencesKey("privacyPolicyUrl")
        private val isRewardForLikeFacebookKey = booleanPreferencesKey("isRewardForLikeFacebook")
        private val isRewardForFollowInstagramKey =
            booleanPreferencesKey("isRewardForFollowInstagram")
        private val isRewardForFollowTiktokKey = booleanPreferencesKey("isRewardForFollowTiktok")
        private val isRewardedForShareWhatsappKey =
            booleanPreferencesKey("isRewardedForShareWhatsapp")
        private val spinsAmountKey = intPreferencesKey("spinsAmount")
        private val spinsCounterKey = intPreferencesKey("spinsCounter")
        private val lastFreeSpinDateKey = longPreferencesKey("lastFreeSpinDate")
        private val isReceivedFirstFreeSpinKey = booleanPreferencesKey("isReceivedFirstFreeSpin")
        private val shouldShowWelcomeKey = booleanPreferencesKey("shouldShowWelcome")
        private val currentDbTypeCodeKey = stringPreferencesKey("currentDbTypeCode")
        private val shouldShowRevealOneDifferenceDialogKey =
            booleanPreferencesKey("shouldShowRevealOneDifferenceDialog")

        // FG **************************************************************************************
        private val fgPackageNameKey = stringPreferencesKey("fgPackageName")
        private val fgImageKey = stringPreferencesKey("fgImage")
        private val fgIsVisibleKey = booleanPreferencesKey("fgIsVisible")
        private val fgRewardAmountKey = intPreferencesKey("fgRewardAmount")
        private val fgQuestionsAppearedKey = stringPreferencesKey("fgQuestionsAppeared")
    }

    // SETTERS *********************************************************************************************************
    // dynamic method
    suspend fun setIntValue(key: Preferences.Key<Int>, value: Int) = setValue(key, value)

    // ANALYTICS *******************************************************************************
    suspend fun setLastRun(value: Long) = setValue(lastRunKey, value)

    // Setters overwrite and never increment. A caller that adds one does a get and then a set, and
    // those two steps are not atomic together: two coroutines that both read 3 would both write 4.
    suspend fun setSessionsCount(value: Int) = setValue(sessionsCountKey, value)

    suspend fun setRewardedCount(value: Int) = setValue(rewardedCountKey, value)

    suspend fun setInterstitialCount(value: Int) = setValue(interstitialCountKey, value)

    suspend fun setUserEnteredGame(isUserEnteredGame: Boolean) =
        setValue(isUserEnteredGameKey, isUserEnteredGame)

    suspend fun setSolvedQuestionsCount(value: Int) = setValue(solvedQuestionsCountKey, value)

    // SETTINGS ********************************************************************************
    suspend fun setAdCounter(value: Long) = setValue(adCounterKey, value)

    suspend fun setPrivacyPolicyUrl(value: String) = setValue(privacyPolicyUrlKey, value)

    suspend fun setGameTime(value: Long) = setValue(gameTimeKey, value)

    suspend fun setSoundWork(value: Boolean) {
        setValue(isSoundWorkKey, value)
    }

    suspend fun setIgUsername(value: String) = setValue(igUsernameKey, value)

    suspend fun setTiktokUsername(value: String) = setValue(tiktokUsernameKey, value)

    suspend fun setCurrentDbTypeCode(value: String) = setValue(currentDbTypeCodeKey, value)

    suspend fun setShouldShowRevealOneDifferenceDialog(value: Boolean) =
        setValue(shouldShowRevealOneDifferenceDialogKey, value)

    suspend fun setShouldShowWelcome(value: Boolean) = setValue(shouldShowWelcomeKey, value)

    suspend fun setReceivedFirstFreeSpin(value: Boolean) =
        setValue(isReceivedFirstFreeSpinKey, value)

    suspend fun setLastFreeSpinDate(value: Long) = setValue(lastFreeSpinDateKey, value)

    suspend fun setSpinsAmount(value: Int) = setValue(spinsAmountKey, value)

    suspend fun setSpinsCounter(value: Int) = setValue(spinsCounterKey, value)

    // Writes the given total as is, so spending or earning coins means reading getCoins,
    // adjusting, and writing the result back.
    suspend fun setCoins(value: Int) = setValue(coinsKey, value)

    suspend fun setFbPageId(value: String) = setValue(fbPageIdKey, value)

    suspend fun setRateUsDialogAppeared(value: Boolean) =
        setValue(isRateUsDialogAppearedKey, value)

    suspend fun setPremium(value: Boolean) = setValue(isPremiumKey, value)

    suspend fun setRatedUs(value: Boolean) = setValue(isRatedUsKey, value)

    suspend fun setRewardedForShareWhatsapp(value: Boolean) =
        setValue(isRewardedForShareWhatsappKey, value)

    suspend fun setRewardForFollowTiktok(value: Boolean) =
        setValue(isRewardForFollowTiktokKey, value)

    suspend fun setRewardForLikeFacebook(value: Boolean) =
        setValue(isRewardForLikeFacebookKey, value)

    suspend fun setRewardForFollowInstagram(value: Boolean) =
        setValue(isRewardForFollowInstagramKey, value)

    suspend fun setLastQuestionRatingForRewardDialogAppeared(value: Int) =
        setValue(lastQuestionRatingKey, value)

    // the purchase token itself serves as the preference key
    suspend fun setPurchaseConsumed(purchaseToken: String, isConsumed: Boolean) =
        setValue(booleanPreferencesKey(purchaseToken), isConsumed)

    // Nothing in this class generates the id; getUserUdid returns "" until this has been called.
    suspend fun setUserUdid(value: String) = setValue(userUdidKey, value)

    // FG **************************************************************************************
    suspend fun setFgPackageName(packageName: String) = setValue(fgPackageNameKey, packageName)

    suspend fun setFgImage(image: String) = setValue(fgImageKey, image)

    suspend fun setFgIsVisible(isVisible: Boolean) = setValue(fgIsVisibleKey, isVisible)

    suspend fun setFgRewardAmount(rewardAmount: Int) = setValue(fgRewardAmountKey, rewardAmount)

    // Replaces the whole stored string, so adding one entry requires reading the current string,
    // appending to it, and writing it back.
    suspend fun setFgQuestionsAppeared(questions: String) = setValue(fgQuestionsAppearedKey, questions)

    // GETTERS
    suspend fun getIntValue(key: Preferences.Key<Int>) = readValue(key, 0)

    // ANALYTICS *******************************************************************************
    suspend fun getSessionsCount() = readValue(sessionsCountKey, 0)

    suspend fun getRewardedCount() = readValue(rewardedCountKey, 0)

    suspend fun getInterstitialCount() = readValue(interstitialCountKey, 0)

    suspend fun getSolvedQuestionsCount() = readValue(solvedQuestionsCountKey, 0)

    // SETTINGS ********************************************************************************
    suspend fun getAdCounter() = readValue(adCounterKey, 0L)

    // The "" default means a stored empty string and a missing entry look the same to callers.
    suspend fun getPrivacyPolicyUrl() = readValue(privacyPolicyUrlKey, "")

    suspend fun getGameTime() = readValue(gameTimeKey, 0L)

    // An unset handle falls back to this fixed string, so the result is empty only if an empty
    // string was stored.
    suspend fun getIgUsername() = readValue(igUsernameKey, "gamestudio.example")

    suspend fun getTiktokUsername() = readValue(tiktokUsernameKey, "gamestudio.example")

    suspend fun getCurrentDbTypeCode() = readValue(currentDbTypeCodeKey, "")

    // Defaults to true, so the dialog counts as wanted until a caller stores false.
    suspend fun getShouldShowRevealOneDifferenceDialog() =
        readValue(shouldShowRevealOneDifferenceDialogKey, true)

    suspend fun getShouldShowWelcome() = readValue(shouldShowWelcomeKey, true)

    suspend fun getReceivedFirstFreeSpin() = readValue(isReceivedFirstFreeSpinKey, false)

    // Returns 0L until a date is saved; the unit is whatever the caller wrote through
    // setLastFreeSpinDate.
    suspend fun getLastFreeSpinDate() = readValue(lastFreeSpinDateKey, 0L)

    suspend fun getSpinsCounter() = readValue(spinsCounterKey, 0)

    suspend fun getSpinsAmount() = readValue(spinsAmountKey, 0)

    // Sound counts as on until setSoundWork(false) is stored.
    suspend fun getSoundWork() = readValue(isSoundWorkKey, true)

    suspend fun getCoins() = readValue(coinsKey, 0)

    suspend fun getFbPageId() = readValue(fbPageIdKey, "000000000000000")

    suspend fun getRatedUs() = readValue(isRatedUsKey, false)

    suspend fun getRateUsDialogAppeared() = readValue(isRateUsDialogAppearedKey, false)

    suspend fun getPremium() = readValue(isPremiumKey, false)

    suspend fun getRewardedForShareWhatsapp() = readValue(isRewardedForShareWhatsappKey, false)

    suspend fun getRewardForFollowTiktok() = readValue(isRewardForFollowTiktokKey, false)

    suspend fun getRewardForFollowInstagram() = readValue(isRewardForFollowInstagramKey, false)

    suspend fun getRewardForLikeFacebook() = readValue(isRewardForLikeFacebookKey, false)

    suspend fun getLastQuestionRatingForRewardDialogAppeared() =
        readValue(lastQuestionRatingKey, 0)

    // A token that was never written reads as false, so a purchase counts as not consumed until
    // setPurchaseConsumed(token, true) stores it.
    suspend fun getPurchaseConsumed(purchaseToken: String) =
        readValue(booleanPreferencesKey(purchaseToken), false)

    suspend fun getUserUdid() = readValue(userUdidKey, "")

    // FG **************************************************************************************
    suspend fun getFgPackageName() = readValue(fgPackageNameKey, "")

    suspend fun getFgImage() = readValue(fgImageKey, "")

    suspend fun getFgRewardAmount() = readValue(fgRewardAmountKey, 0)

    // The fg item is hidden by default and shows only after setFgIsVisible(true) has been stored.
    suspend fun getFgIsVisible() = readValue(fgIsVisibleKey, false)

    // The solved-question counts at which the dialog appeared, comma separated.
    suspend fun getFgQuestionsAppeared() = readValue(fgQuestionsAppearedKey, "")

    // Dynamic functions -----------------
    suspend fun <T> readValue(key: Preferences.Key<T>, defValue: T): T {
        // Takes only the first emission of the flow for this key, then cancels collection. The
        // result is a one-time snapshot, not a subscription, so later writes are not seen without
        // calling again. defValue is passed through to getValueFlow, which supplies the fallback
        // every getter relies on.
        return dataStoreFlow.getValueFlow(key, defValue).first()
    }

    // Generic over the key type, so it also serves keys built at call time, such as the
    // purchase-token keys and the keys passed to setIntValue.
    suspend fun <T> setValue(key: Preferences.Key<T>, value: T) {
        // edit runs the lambda as a serialized read-modify-write and suspends until the new data
        // is persisted. If the lambda or the disk write throws, the exception reaches the caller
        // and the stored values stay as they were.
        dataStoreFlow.edit { preferences -> preferences[key] = value }
    }
}
