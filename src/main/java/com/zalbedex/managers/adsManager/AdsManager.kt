/*
 * Drives banner, interstitial, rewarded and app-open ads through a waterfall for each format. Each
 * format keeps a provider list from the ads config, sorted by priority, plus an index, and each
 * failure moves the index on until the list runs out. A host must call attach with an Activity and
 * Lifecycle first, because attach creates the coroutine scope that initAds launches on; initAds
 * then initializes MobileAds and loads the formats one second apart. Helper callbacks feed
 * analytics, the data sync counters and coin balance, and two SharedFlows: banner events for
 * layout, and ad events that tell screens how a shown ad closed.
 */
package com.zalbedex.managers.adsManager

import android.app.Activity
import android.app.Application
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.withStateAtLeast
import com.google.android.gms.ads.MobileAds
import ads.BannerHelper
import ads.InterstitialHelper
import ads.RewardedHelper
import app.extensions.launchSharedFlowEvent
import app.utils.Logger
import com.zalbedex.dataClasses.ImpressionData
import com.zalbedex.dataClasses.RewardVideoData
import com.zalbedex.dataClasses.adsConfig.AdProvider
import com.zalbedex.dataClasses.adsConfig.AdsConfig
import com.zalbedex.enums.ERewardedAdType
import app.analytics.AnalyticsEventsManager
import app.analytics.DataSyncManager
import app.analytics.DeviceHelper
import app.analytics.SoundManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Observes the attached Lifecycle only for ON_DESTROY. applicationScope runs callbacks, counters
 * and event emission, while the scope made in attach runs initialization and the premium-cancel
 * reloads, so only the latter stop when cleanup cancels that scope.
 */
class AdsManager(
    private val application: Application,
    private val applicationScope: CoroutineScope,
    private val analyticsEventsManager: AnalyticsEventsManager,
    private val dataSyncManager: DataSyncManager,
    private val soundManager: SoundManager,
    private val utilsManager: DeviceHelper
) : LifecycleObserver {

    /**
     * Created by attach and cancelled, but not cleared, by cleanup. initAds and onPremiumCancelled
     * launch on it, so before attach they do nothing, and after cleanup nothing they launch runs
     * until attach makes a new scope.
     */
    private var coroutineScope: CoroutineScope? = null

    /**
     * A default MutableSharedFlow has no replay, so a banner event emitted while nothing collects
     * is lost; collectors should subscribe before ads load.
     */
    private val _bannerEvents = MutableSharedFlow<BannerEvent>()
    private val bannerEvents = _bannerEvents.asSharedFlow()

    private val _adEvents = MutableSharedFlow<AdEvent>()
    private val adEvents = _adEvents.asSharedFlow()

    /**
     * Set by showRewardedAd and read after the ad closes by rewardPlayer and onRewardedAdDismissed
     * to pick the reward amount and the closing event. It keeps its value until the next
     * showRewardedAd call.
     */
    private var pendingReward: RewardVideoData? = null
    private var activity: Activity? = null
    companion object {
        /**
         * Keys compared with AdProvider.providerName; the showNext methods skip any provider whose
         * name matches neither.
         */
        private const val AD_NETWORK_ADMOB = "admob"
        private const val AD_NETWORK_FACEBOOK = "facebook"

        /**
         * Event name logged each time an interstitial is dismissed.
         */
        private const val AD_EVENT_INTERSTITIAL = "interstitial"
    }

    private var lifecycle: Lifecycle? = null

    /**
     * Position of the provider being tried in the matching list. It is reset to 0 when a new show
     * starts and when a waterfall runs past the end.
     */
    private var bannerIndex = 0
    private var interstitialIndex = 0
    private var rewardedIndex = 0

    /**
     * bannerReady turns true once the banner waterfall starts and blocks loadBannerAd until
     * cleanup or onPremiumPurchased clears it; interstitialLoading does the same for
     * InterstitialHelper.initialize.
     */
    private var bannerReady = false
    private var interstitialLoading = false
    /**
     * Set inside the initAds coroutine before MobileAds.initialize returns; loadBannerAd and
     * loadInterstitialAd both require it.
     */
    private var initialized: Boolean = false

    /**
     * Admob banners need the attached activity, which may be null before attach or after cleanup,
     * while Facebook banners use the application context; the interstitial and rewarded maps below
     * split the same way.
     */
    private val bannerLoaders = mapOf<String, () -> Unit>(
        AD_NETWORK_ADMOB to ::loadAndShowAdmobBannerAd,
        AD_NETWORK_FACEBOOK to ::loadAndShowFacebookBannerAd
    )

    private val interstitialLoaders = mapOf<String, () -> Unit>(
        AD_NETWORK_ADMOB to ::showAdmobInterstitialAd,
        AD_NETWORK_FACEBOOK to ::showFacebookInterstitialAd
    )

    private val rewardedLoaders = mapOf<String, () -> Unit>(
        AD_NETWORK_ADMOB to ::showAdmobRewardedAd,
        AD_NETWORK_FACEBOOK to ::showFacebookRewardedAd
    )

    // Provider lists (priority order)
    private val bannerProviders = mutableListOf<AdProvider>()
    private val interstitialProviders = mutableListOf<AdProvider>()
    private val rewardedProviders = mutableListOf<AdProvider>()

    /**
     * Rewarded and app-open helpers are destroyed here too, unlike in onPremiumPurchased. Provider
     * lists and indexes are left as they are, so a later attach does not reread the ads config.
     */
    private fun cleanup() {
        BannerHelper.destroy()
        InterstitialHelper.destroy()
        RewardedHelper.destroy()
        AppOpenHelper.destroy()

        lifecycle?.removeObserver(this)
        coroutineScope?.cancel()
        activity = null
        lifecycle = null

        initialized = false
        bannerReady = false
        interstitialLoading = false
    }

    /**
     * Tries the provider at bannerIndex. Example: config [facebook priority 2, admob priority 1]
     * sorts to [admob, facebook]; admob fails, nextBannerProvider moves to index 1 and tries
     * facebook; if that also fails, the index reaches 2, equal to the size, and resets to 0 with
     * no further attempt.
     */
    private fun showNextBanner() {
        // The config is read lazily, and only while the list is empty.
        if (bannerProviders.isEmpty()) loadBannerProviders()
        // An empty provider list in the ads config has nothing to try.
        val provider = bannerProviders.getOrNull(bannerIndex)?.providerName ?: return nextBannerProvider()

        // An unknown provider name falls through to the next provider instead of stopping the
        // waterfall.
        if (provider in bannerLoaders) bannerLoaders[provider]?.invoke()
        else nextBannerProvider()
    }

    private fun showNextInterstitial() {
        if (interstitialProviders.isEmpty()) loadInterstitialProviders()

        // An empty provider list in the ads config has nothing to try.
        val provider = interstitialProviders.getOrNull(interstitialIndex)?.providerName ?: return nextInterstitialProvider()
        if (provider in interstitialLoaders) interstitialLoaders[provider]?.invoke()
        else nextInterstitialProvider()
    }

    /**
     * Same waterfall as banners, except that running past the end emits IdleAdEvent, so a waiting
     * screen learns that no rewarded ad was shown.
     */
    private fun showNextRewarded() {
        if (rewardedProviders.isEmpty()) loadRewardedProviders()

        // An empty provider list in the ads config has nothing to try.
        val provider = rewardedProviders.getOrNull(rewardedIndex)?.providerName ?: return nextRewardedProvider()
        if (provider in rewardedLoaders) rewardedLoaders[provider]?.invoke()
        else nextRewardedProvider()
    }

    /**
     * Only impressions are acted on; load, show and dismiss results of the app-open ad are
     * ignored.
     */
    private fun loadAppOpenAd() {
        val appOpenLoadCallback = object : AppOpenHelper.LoadCallback {
            override fun onAdLoadFailed() {}
            override fun onAdLoaded() {}
        }
        val appOpenShowCallback = object : AppOpenHelper.ShowCallback {
            override fun onAdShowed() {}
            override fun onAdDismissed() {}
            override fun onAdShowFailed() {}
            override fun onImpressionRecorded(impressionData: ImpressionData) {
                analyticsEventsManager.logImpression(impressionData)
            }
        }
        AppOpenHelper.init(application, appOpenLoadCallback, appOpenShowCallback)
    }

    /**
     * Does nothing before initAds has set initialized or while a banner waterfall is already
     * active. Callbacks are installed on BannerHelper before the first provider is tried, so its
     * results reach this manager.
     */
    private fun loadBannerAd() {
        if (!bannerReady && initialized) {
            val bannerCallback = object : BannerHelper.BannerCallback {
                override fun onHeightMeasured(height: Int) {
                    applicationScope.launchSharedFlowEvent(
                        _bannerEvents,
                        BannerEvent.OnBannerHeightMeasured(height)
                    )
                }

                override fun onAdLoaded() {
                    onBannerLoaded()
                }

                override fun onAdClicked() {}

                override fun onImpression(impressionData: ImpressionData) {
                    analyticsEventsManager.logImpression(impressionData)
                }

                // A failed load moves the waterfall to the next banner provider.
                override fun onAdFailed() = nextBannerProvider()
            }

            BannerHelper.callback = bannerCallback
            showBannerAds()
        }
    }

    /**
     * sortBy is stable and ascending, so the lowest providerPriority is tried first and equal
     * priorities keep config order; the size check only skips sorting empty or one-element lists.
     * The interstitial and rewarded loaders below do the same.
     */
    private fun loadBannerProviders() {
        bannerProviders.addAll(getAdsConfig().adsUnits.banner)
        if (bannerProviders.size > 1) {
            bannerProviders.sortBy { it.providerPriority }
        }

        bannerIndex = 0
    }

    /**
     * Initializes InterstitialHelper once. interstitialLoading stays true afterwards, so
     * dismissals do not trigger another initialize; showing is done separately by
     * showInterstitialAd.
     */
    private fun loadInterstitialAd() {
        if (interstitialLoading || !initialized) return
        interstitialLoading = true

        val interstitialLoadCallback = object : InterstitialHelper.LoadCallback {
            override fun onAdLoaded() {}
            override fun onLoadFailed() {}
        }
        val interstitialShowCallback = object : InterstitialHelper.ShowCallback {
            override fun onAdShowed() {}
            override fun onAdDismissed() = onInterstitialAdDismissed()
            // If the current provider cannot show, the next interstitial provider is tried at
            // once.
            override fun onAdFailedToShow() = nextInterstitialProvider()
            override fun onAdClicked() {}
            override fun onImpressionData(impressionData: ImpressionData) {
                analyticsEventsManager.logImpression(impressionData)
            }
        }

        InterstitialHelper.initialize(
            application,
            applicationScope,
            interstitialLoadCallback,
            interstitialShowCallback
        )
    }

    private fun loadInterstitialProviders() {
        interstitialProviders.addAll(getAdsConfig().adsUnits.interstitial)
        if (interstitialProviders.size > 1) {
            interstitialProviders.sortBy { it.providerPriority }
        }

        interstitialIndex = 0
    }

    /**
     * Runs on every initAds pass, even when shouldShowAds is false, so rewarded ads stay available
     * when banners and interstitials are off.
     */
    private fun loadRewardedAd() {
        val rewardedAdLoadCallback = object : RewardedHelper.LoadCallback {
            override fun onAdLoaded() {}
            override fun onAdFailedToLoad() {}
        }

        val rewardedAdShowCallback = object : RewardedHelper.ShowCallback {
            override fun onAdShowed() {}
            // rewardPlayer is called before onRewardedAdDismissed, so the coin and counter updates
            // are launched ahead of the closing event, which waits 600 ms; both read
            // pendingReward.
            override fun onAdDismissed(rewarded: Boolean, adNetwork: String) {
                if (rewarded) rewardPlayer(adNetwork)

                onRewardedAdDismissed(rewarded)
            }

            override fun onAdFailedToShow() = nextRewardedProvider()
            override fun onPaidEvent(impressionData: ImpressionData) {
                analyticsEventsManager.logImpression(impressionData)
            }

            override fun onAdClicked() {
            }
        }

        RewardedHelper.loadRewardedAd(
            application,
            applicationScope,
            rewardedAdLoadCallback,
            rewardedAdShowCallback
        )
    }

    private fun loadRewardedProviders() {
        rewardedProviders.addAll(getAdsConfig().adsUnits.rewarded)
        if (rewardedProviders.size > 1) {
            rewardedProviders.sortBy { it.providerPriority }
        }

        rewardedIndex = 0
    }

    private fun loadAndShowAdmobBannerAd() = BannerHelper.initAdmobAd(activity)

    private fun loadAndShowFacebookBannerAd() = BannerHelper.initFacebookAd(application)

    /**
     * Emits the expected banner height from the ad size before any network loads, so the layout
     * can reserve space; onHeightMeasured may later send a measured height. Without an activity
     * the early height is skipped, but loading still starts.
     */
    private fun showBannerAds() {
        activity?.let {
            val bannerSize = BannerHelper.createAdSize(it)
            applicationScope.launchSharedFlowEvent(
                _bannerEvents,
                BannerEvent.OnBannerHeightMeasured(bannerSize.getHeightInPixels(application))
            )
        }
        bannerReady = true
        bannerIndex = 0
        showNextBanner()
    }

    /**
     * Moves on after a failure. Past the last provider the index wraps to 0, and no banner is
     * retried, because bannerReady keeps loadBannerAd from running again until it is cleared.
     */
    private fun nextBannerProvider() {
        bannerIndex++
        if (bannerIndex < bannerProviders.size) {
            showNextBanner()
        } else {
            bannerIndex = 0
        }
    }

    /**
     * When BannerHelper.adView is null, BannerReset is sent instead of OnBannerCreated.
     */
    private fun onBannerLoaded() {
        BannerHelper.adView?.let {
            applicationScope.launchSharedFlowEvent(_bannerEvents, BannerEvent.OnBannerCreated(it))
        } ?: applicationScope.launchSharedFlowEvent(_bannerEvents, BannerEvent.BannerReset)
    }

    /**
     * Counter work runs on IO. Analytics run in a nested launch so they do not hold back the
     * closing event, which follows after a 500 ms delay.
     */
    private fun onInterstitialAdDismissed() {
        applicationScope.launch(Dispatchers.IO) {
            dataSyncManager.incrementInterstitialCounter()

            val interstitialCount = dataSyncManager.getInterstitialCounter()

            Logger.logDebug("AdsManager-> onInterstitialAdDismissed-> interstitialCount: $interstitialCount")

            applicationScope.launch(Dispatchers.IO) {
                analyticsEventsManager.logEvent(AD_EVENT_INTERSTITIAL)
                // && binds tighter than ||, so counts 1, 5 and 10 are logged: count 5 gives 5 % 5
                // == 0 and 5 <= 10, count 15 fails the <= 10 test, and count 3 fails both.
                if (interstitialCount == 1 || ((interstitialCount % 5) == 0) && interstitialCount <= 10) {
                    analyticsEventsManager.logInterstitialNum(interstitialCount)
                }
            }

            delay(500)

            // The count sent is the one read after this dismissal was counted.
            sendAdsEvent(AdEvent.OnInterstitialAdClosed(interstitialCount))
        }
    }

    private fun nextInterstitialProvider() {
        interstitialIndex++
        if (interstitialIndex < interstitialProviders.size) {
            showNextInterstitial()
        } else {
            interstitialIndex = 0
        }
    }

    /**
     * Waits 600 ms, then maps the pending reward type to a closing event. All five double-up types
     * share OnDoubleUpRewardedAdClosed, BONUS and EXTRA_COINS also carry rewardAmount, and any
     * other type emits nothing; with no pendingReward nothing is sent.
     */
    private fun onRewardedAdDismissed(rewarded: Boolean) {
        applicationScope.launch {
            delay(600)
            pendingReward?.let { rewardVideoData ->
                when (rewardVideoData.eRewardedAdType) {
                    ERewardedAdType.LEVEL_FINISHED_DOUBLE_UP -> sendAdsEvent(
                        AdEvent.OnDoubleUpRewardedAdClosed(
                            rewarded
                        )
                    )
                    ERewardedAdType.LEVEL_MC_FINISHED_DOUBLE_UP -> sendAdsEvent(
                        AdEvent.OnDoubleUpRewardedAdClosed(
                            rewarded
                        )
                    )
                    ERewardedAdType.LEVEL_UNLOCKED_DOUBLE_UP, ERewardedAdType.TOPIC_UNLOCKED_DOUBLE_UP,
                    ERewardedAdType.TOPIC_FINISHED_DOUBLE_UP -> sendAdsEvent(
                        AdEvent.OnDoubleUpRewardedAdClosed(
                            rewarded
                        )
                    )
                    ERewardedAdType.BONUS -> sendAdsEvent(
                        AdEvent.OnBonusRewardedAdClosed(
                            rewarded,
                            rewardVideoData.rewardAmount
                        )
                    )
                    ERewardedAdType.SKIP_MC_LEVEL_TIME -> sendAdsEvent(
                        AdEvent.OnSkipLevelRewardedAdClosed(
                            rewarded
                        )
                    )
                    ERewardedAdType.EXTRA_COINS -> sendAdsEvent(
                        AdEvent.OnExtraCoinsRewardedAdClosed(
                            rewarded,
                            rewardVideoData.rewardAmount
                        )
                    )
                    ERewardedAdType.LUCKY_WHEEL_SPIN -> sendAdsEvent(
                        AdEvent.OnLuckyWheelSpinRewardedAdClosed(
                            rewarded
                        )
                    )
                    ERewardedAdType.UNLOCK_QUESTION -> sendAdsEvent(
                        AdEvent.OnUnlockQuestionRewardedAdClosed(
                            rewarded
                        )
                    )
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Running past the last rewarded provider resets the index and emits IdleAdEvent.
     */
    private fun nextRewardedProvider() {
        rewardedIndex++
        if (rewardedIndex < rewardedProviders.size) {
            showNextRewarded()
        } else {
            rewardedIndex = 0
            sendAdsEvent(AdEvent.IdleAdEvent)
        }
    }

    private fun getAdsConfig(): AdsConfig = dataSyncManager.adsConfig

    /**
     * Must run before initAds and onPremiumCancelled, which launch on the scope made here. The
     * scope uses Main with a SupervisorJob, so one failing child does not cancel the others.
     */
    fun attach(activity: Activity, lifecycle: Lifecycle) {
        this.activity = activity
        this.lifecycle = lifecycle
        lifecycle.addObserver(this)
        coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    }

    /**
     * Skipped under Firebase Test Lab and once initialized. Steps run one second apart on the
     * attach scope: banner and interstitial only when shouldShowAds is true, rewarded and app-open
     * always. initialized is set when the coroutine starts, not when the call is made.
     */
    fun initAds() {
        Logger.logDebug("AdsManager-> initAds")
        if (!initialized && !utilsManager.isFirebaseTestLab()) {
            coroutineScope?.launch {
                initialized = true

                // MobileAds.initialize runs on IO so it does not block the main thread.
                withContext(Dispatchers.IO) { MobileAds.initialize(application) }

                if (dataSyncManager.shouldShowAds()) {

                    delay(1000)
                    loadBannerAd()
                    delay(1000)
                    loadInterstitialAd()
                }
                delay(1000)
                loadRewardedAd()

                delay(1000)
                loadAppOpenAd()
            }
        }
    }

    /**
     * Shows the banner container and retries banner and interstitial loads. Those loads still need
     * initialized set and their bannerReady or interstitialLoading flag cleared, as
     * onPremiumPurchased does.
     */
    fun onPremiumCancelled() {
        if (utilsManager.isFirebaseTestLab()) return

        coroutineScope?.launch {
            sendForceShowBanner(true)
            loadBannerAd()
            loadInterstitialAd()
        }
    }

    /**
     * Bound to ON_DESTROY of the lifecycle given to attach.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Logger.logDebug("AdsManager-> Destroy")
        cleanup()
    }

    /**
     * Does nothing if no reward is pending. On IO it plays the reward sound, counts and logs the
     * reward, credits rewardAmount coins, adds a lucky wheel spin for LUCKY_WHEEL_SPIN rewards,
     * and logs the virtual currency earned.
     */
    private fun rewardPlayer(adNetwork: String) {
        pendingReward?.let { rewardVideoData ->
            applicationScope.launch(Dispatchers.IO) {
                soundManager.playSound("reward")
                dataSyncManager.incrementRewardedCounter()
                val rewardedCount = dataSyncManager.getRewardedCounter()

                analyticsEventsManager.logRewarded(
                    rewardVideoData.rewardedType,
                    adNetwork
                )

                // Same milestone rule as the interstitial count: 1, 5 and 10 are logged, 2 and 15
                // are not. The count is read after incrementRewardedCounter, so it includes this
                // reward.
                if (rewardedCount == 1 || ((rewardedCount % 5) == 0) && rewardedCount <= 10) {
                    analyticsEventsManager.logRewardNum(rewardedCount)
                }

                dataSyncManager.increaseCoinsAmount(rewardVideoData.rewardAmount)

                if (rewardVideoData.eRewardedAdType == ERewardedAdType.LUCKY_WHEEL_SPIN) {
                    dataSyncManager.incrementLuckyWheelSpinAmount()
                }

                analyticsEventsManager.logEarnVirtualCurrency(
                    rewardVideoData.rewardedCoinsType,
                    rewardVideoData.rewardAmount
                )
            }
        }
    }

    /**
     * Each call restarts the waterfall from the first provider. initAds is started if needed but
     * not awaited, so the show may run before its loads do.
     */
    fun showInterstitialAd() {
        if (!initialized) initAds()

        applicationScope.launch(Dispatchers.IO) {
            if (!dataSyncManager.shouldShowAds()) return@launch

            // Interstitials are shown only when ads are enabled and the rate-us dialog has
            // appeared; the index reset and show run on Main.
            if (dataSyncManager.isRateUsDialogAppeared()) {
                withContext(Dispatchers.Main) {
                    interstitialIndex = 0
                    showNextInterstitial()
                }
            }
        }
    }

    /**
     * Records the click and stores rewardVideoData before the waterfall starts, so dismissal
     * callbacks know which reward to grant. The waterfall then runs on the caller's thread from
     * index 0.
     */
    fun showRewardedAd(rewardVideoData: RewardVideoData) {
        if (utilsManager.isFirebaseTestLab()) return

        if (!initialized) initAds()

        analyticsEventsManager.logRewardedClicked(rewardVideoData.rewardedType)
        pendingReward = rewardVideoData
        rewardedIndex = 0
        showNextRewarded()
    }

    // The event is emitted once the lifecycle is at least CREATED
    private fun sendAdsEvent(event: AdEvent) {
        // withStateAtLeast suspends until the lifecycle reaches CREATED; if lifecycle is null,
        // before attach or after cleanup, the event is dropped.
        applicationScope.launch {
            lifecycle?.withStateAtLeast(Lifecycle.State.CREATED) {
                applicationScope.launchSharedFlowEvent(_adEvents, event)
            }
        }
    }

    private fun showAdmobInterstitialAd() =
        InterstitialHelper.showAdmobAd(activity, applicationScope)

    private fun showAdmobRewardedAd() =
        RewardedHelper.showAdmobAd(activity, applicationScope)

    private fun showFacebookInterstitialAd() =
        InterstitialHelper.showFacebookAd(application, applicationScope)

    private fun showFacebookRewardedAd() =
        RewardedHelper.showFacebookAd(application, applicationScope)

    /**
     * Read-only views, so callers cannot emit into these flows.
     */
    fun getAdEvents(): SharedFlow<AdEvent> = adEvents

    fun getBannerEvents(): SharedFlow<BannerEvent> = bannerEvents

    /**
     * Banner container events: the height to reserve, the created view to attach, a forced show or
     * hide of the container, and a reset when a load leaves no view.
     */
    sealed class BannerEvent {
        data class OnBannerHeightMeasured(val bannerHeight: Int) : BannerEvent()
        data class OnBannerCreated(val adView: View) : BannerEvent()
        data class ForceShowBannerContainer(val shouldShow: Boolean) : BannerEvent()
        object BannerReset : BannerEvent()
    }

    /**
     * Closing events for shown ads. Rewarded variants carry whether the reward was earned, and
     * IdleAdEvent means the rewarded waterfall ended with no provider left.
     */
    sealed class AdEvent {
        data class OnInterstitialAdClosed(val interstitialCount: Int) : AdEvent()
        object IdleAdEvent : AdEvent()
        data class OnDoubleUpRewardedAdClosed(val isRewarded: Boolean) : AdEvent()
        data class OnBonusRewardedAdClosed(val isRewarded: Boolean, val rewardAmount: Int) : AdEvent()
        data class OnExtraCoinsRewardedAdClosed(val isRewarded: Boolean, val rewardAmount: Int) :
            AdEvent()

        data class OnSkipLevelRewardedAdClosed(val isRewarded: Boolean) : AdEvent()
        data class OnLuckyWheelSpinRewardedAdClosed(val isRewarded: Boolean) : AdEvent()
        data class OnUnlockQuestionRewardedAdClosed(val isRewarded: Boolean) : AdEvent()
    }

    /**
     * Stops banner and interstitial ads but keeps the rewarded and app-open helpers. Clearing
     * bannerReady and interstitialLoading lets onPremiumCancelled load them again, and the work
     * runs on Main, like the other changes to these flags.
     */
    suspend fun onPremiumPurchased() {
        withContext(Dispatchers.Main) {
            BannerHelper.destroy()
            InterstitialHelper.destroy()

            bannerReady = false
            interstitialLoading = false

            sendForceShowBanner(false)
        }
    }

    /**
     * Collectors of ForceShowBannerContainer decide whether the banner area stays visible; true is
     * sent on premium cancel, false on purchase.
     */
    private fun sendForceShowBanner(shouldShow: Boolean) {
        applicationScope.launchSharedFlowEvent(
            _bannerEvents,
            BannerEvent.ForceShowBannerContainer(shouldShow)
        )
    }
}
