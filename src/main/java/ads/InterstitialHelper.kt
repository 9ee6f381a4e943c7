/*
 * Loads and shows full-screen interstitial ads from two networks, AdMob and Facebook Audience
 * Network, as one process-wide singleton. initialize stores the load and show listeners and starts
 * a load on each network. Each network's listener then reports results to LoadCallback, retries a
 * failed load after 300 ms up to five times, and starts a fresh load after an ad is dismissed.
 * showAdmobAd and showFacebookAd display the held ad, or, if none is ready, start a load and
 * report onAdFailedToShow at once. All state lives in the object's fields, so initialize must run
 * before showing for any callback to be heard, and destroy cancels pending retries and drops both
 * ads.
 */
package ads

import android.app.Activity
import android.content.Context
import app.utils.Logger
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.zalbedex.dataClasses.ImpressionData
import com.zalbedex.findthedifference.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object InterstitialHelper {
    /**
     * Created only when null and then reused for every later load until destroy clears it.
     */
    private var facebookAd: InterstitialAd? = null
    /**
     * Set only by a successful load. It is cleared on load failure, on display, on show failure
     * and by destroy, so non-null means an unshown ad is ready.
     */
    private var admobAd: com.google.android.gms.ads.interstitial.InterstitialAd? = null
    private var loadCallback: LoadCallback? = null
    private var showCallback: ShowCallback? = null
    /**
     * Counts retries since the last successful load or destroy. It is checked before each retry,
     * so values 0 to 4 allow another attempt.
     */
    private var admobRetries = 0
    private var facebookRetries = 0
    /**
     * Holds only the most recently launched retry, which destroy cancels.
     */
    private var admobRetryJob: Job? = null
    private var facebookRetryJob: Job? = null

    /**
     * Both loads start right away and run independently. LoadCallback may therefore get onAdLoaded
     * twice, once per network, or get onLoadFailed from one network while the other succeeds.
     */
    fun initialize(
        context: Context, applicationScope: CoroutineScope, loadCallback: LoadCallback,
        showCallback: ShowCallback
    ) {
        this.loadCallback = loadCallback
        this.showCallback = showCallback
        loadAdmobAd(context, applicationScope)
        loadFacebookAd(context, applicationScope)
    }

    /**
     * Each call builds a new request, and the result arrives later on a new AdmobLoadListener that
     * keeps the context and scope so it can retry. A synchronous exception skips the retry path
     * and reports onLoadFailed directly.
     */
    private fun loadAdmobAd(context: Context, applicationScope: CoroutineScope) {
        Logger.logDebug("InterstitialHelper-> createAndLoadAdmobAd")
        try {
            val adRequest = AdRequest.Builder().build()
            com.google.android.gms.ads.interstitial.InterstitialAd.load(
                context,
                context.getString(R.string.admob_interstitial_ad_unit_id),
                adRequest,
                AdmobLoadListener(applicationScope, context)
            )
        } catch (e: Exception) {
            Logger.logError(e, "InterstitialHelper-> createAndLoadAdmobAd-> Exception")
            loadCallback?.onLoadFailed()
        }
    }

    private fun loadFacebookAd(context: Context, applicationScope: CoroutineScope) {
        Logger.logDebug("InterstitialHelper-> createAndLoadFacebookAd")
        try {
            if (facebookAd == null)
                facebookAd = InterstitialAd(
                    context,
                    context.getString(R.string.facebook_interstitial_ad_unit_id)
                )

            // The listener is attached per load through the load config, so each load gets a fresh
            // listener bound to the given context and scope.
            facebookAd!!.loadAd(
                facebookAd!!.buildLoadAdConfig()
                    .withAdListener(FacebookInterstitialListener(context, applicationScope))
                    .build()
            )
        } catch (e: Exception) {
            Logger.logError(e, "InterstitialHelper-> createAndLoadFacebookAd-> Exception")
            loadCallback?.onLoadFailed()
        }
    }

    /**
     * Resetting the counters gives a later load its full five retries. The callbacks are not
     * cleared, so loads already in flight can still report to them.
     */
    fun destroy() {
        Logger.logDebug("InterstitialHelper-> Destroy")
        admobRetryJob?.cancel()
        facebookRetryJob?.cancel()
        admobRetries = 0
        facebookRetries = 0
        facebookAd?.destroy()
        // A destroyed ad cannot load again, so the next load creates a new one.
        facebookAd = null
        admobAd = null
    }

    fun showAdmobAd(activity: Activity?, applicationScope: CoroutineScope) {
        Logger.logDebug("InterstitialHelper-> showAdmobAd")
        // A null activity returns without starting a load or firing any show callback.
        if (activity == null) {
            Logger.logDebug("InterstitialHelper-> showAdmobAd-> activity == null")
            return
        }

        if (admobAd != null) {
            // The full-screen listener is set before show so the display, dismissal and failure
            // events reach it.
            admobAd!!.fullScreenContentCallback = AdmobFullScreenListener(activity, applicationScope)
            admobAd!!.show(activity)
        } else {
            Logger.logDebug("InterstitialHelper-> showAdmobAd-> admobAd == null")
            // The caller hears onAdFailedToShow at once; this load only prepares an ad for a later
            // call.
            loadAdmobAd(activity, applicationScope)
            showCallback?.onAdFailedToShow()
        }
    }

    fun showFacebookAd(context: Context, applicationScope: CoroutineScope) {
        Logger.logDebug("InterstitialHelper-> showFacebookAd")
        // Shows only an ad that has finished loading and has not been invalidated by the network.
        // A loaded but invalidated ad takes the reload path.
        if (facebookAd?.isAdLoaded == true && !facebookAd!!.isAdInvalidated) {
            facebookAd!!.show()
        } else {
            Logger.logDebug("InterstitialHelper-> showFacebookAd-> onAdFailedToShow")
            loadFacebookAd(context, applicationScope)
            showCallback?.onAdFailedToShow()
        }
    }

    /**
     * Receives one AdMob load result. On success it stores the ad in the shared field; on failure
     * it schedules a retry on the main dispatcher.
     */
    class AdmobLoadListener(
        private val applicationScope: CoroutineScope,
        private val context: Context
    ) : InterstitialAdLoadCallback() {

        companion object {
            /**
             * Converts revenue from micros to currency units, for example 2500 micros gives
             * 0.0025, and also passes the raw micros as a string.
             */
            private fun reportAdmobPaidEvent(ad: com.google.android.gms.ads.interstitial.InterstitialAd, adValue: AdValue) {
                Logger.logDebug("InterstitialHelper-> createAndLoadAdmobAd-> setOnPaidEventListener")
                val impressionData = ImpressionData(
                    "AdMob",
                    ad.responseInfo?.mediationAdapterClassName ?: "", "interstitial",
                    ad.adUnitId,
                    adValue.valueMicros / 1000000.0, adValue.valueMicros.toString(),
                    adValue.currencyCode,
                    adValue.precisionType.toString()
                )
                showCallback?.onImpressionData(impressionData)
                Logger.logDebug("InterstitialHelper-> createAndLoadAdmobAd-> setOnPaidEventListener-> impressionData: $impressionData")
            }
        }

        override fun onAdLoaded(interstitialAd: com.google.android.gms.ads.interstitial.InterstitialAd) {
            Logger.logDebug("InterstitialHelper-> createAndLoadAdmobAd-> onAdLoaded")
            // Stored for showAdmobAd. The paid-event report reads the ad unit and adapter name from
            // this ad itself, as the stored one is cleared once it shows.
            admobAd = interstitialAd

            admobAd!!.setOnPaidEventListener { adValue -> reportAdmobPaidEvent(interstitialAd, adValue) }

            admobRetries = 0
            loadCallback?.onAdLoaded()
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            Logger.logDebug("InterstitialHelper-> createAndLoadAdmobAd-> onAdFailedToLoad-> Error: ${loadAdError.message}")
            admobAd = null

            // The counter rises only after the 300 ms delay, and failures at counts 0 through 4
            // each retry. That gives five retries after the first failure, six attempts in all,
            // before onLoadFailed.
            if (admobRetries < 5) {
                admobRetryJob = applicationScope.launch(Dispatchers.Main) {
                    delay(300)
                    admobRetries++
                    loadAdmobAd(context, applicationScope)
                }
            } else {
                loadCallback?.onLoadFailed()
            }
        }
    }

    /**
     * One listener per load request handles both that load's result and the later display events,
     * since Facebook reports them on the same listener.
     */
    class FacebookInterstitialListener(
        private val context: Context,
        private val applicationScope: CoroutineScope
    ) : InterstitialAdListener {
        override fun onInterstitialDisplayed(ad: Ad) {
            Logger.logDebug("InterstitialHelper-> createAndLoadFacebookAd-> onInterstitialDisplayed")
            showCallback?.onAdShowed()
        }

        override fun onInterstitialDismissed(ad: Ad) {
            Logger.logDebug("InterstitialHelper-> createAndLoadFacebookAd-> onInterstitialDismissed")
            // The same facebookAd instance is loaded again so an ad is ready for the next
            // showFacebookAd.
            loadFacebookAd(context, applicationScope)
            showCallback?.onAdDismissed()
        }

        override fun onError(ad: Ad, adError: AdError) {
            Logger.logDebug("InterstitialHelper-> createAndLoadFacebookAd-> onError-> Error: ${adError.errorMessage}")

            // Same retry rule as AdmobLoadListener: retries at counts 0 to 4, and the counter is
            // raised after the 300 ms delay.
            if (facebookRetries < 5) {
                facebookRetryJob = applicationScope.launch(Dispatchers.Main) {
                    delay(300)
                    facebookRetries++
                    loadFacebookAd(context, applicationScope)
                }
            } else {
                loadCallback?.onLoadFailed()
            }
        }

        override fun onAdLoaded(ad: Ad) {
            Logger.logDebug("InterstitialHelper-> createAndLoadFacebookAd-> onAdLoaded")
            facebookRetries = 0
            loadCallback?.onAdLoaded()
        }

        override fun onAdClicked(ad: Ad) {
            Logger.logDebug("InterstitialHelper-> createAndLoadFacebookAd-> onAdClicked")
            showCallback?.onAdClicked()
        }

        override fun onLoggingImpression(ad: Ad) {
            Logger.logDebug("InterstitialHelper-> createAndLoadFacebookAd-> onLoggingImpression")
        }
    }

    /**
     * Bound to the activity that showed the ad, which also serves as the context for the follow-up
     * load.
     */
    class AdmobFullScreenListener(
        private val activity: Activity,
        private val applicationScope: CoroutineScope
    ) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            Logger.logDebug("InterstitialHelper-> showAdmobAd-> onAdDismissedFullScreenContent")
            loadAdmobAd(activity, applicationScope)
            showCallback?.onAdDismissed()
        }

        override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
            Logger.logDebug("InterstitialHelper-> showAdmobAd-> onAdFailedToShowFullScreenContent-> Error: ${adError.message}")
            // The failed ad is dropped before reloading, so showAdmobAd cannot retry the same
            // instance.
            admobAd = null
            loadAdmobAd(activity, applicationScope)
            showCallback?.onAdFailedToShow()
        }

        override fun onAdShowedFullScreenContent() {
            Logger.logDebug("InterstitialHelper-> showAdmobAd-> onAdShowedFullScreenContent")
            // The ad is cleared at display, so a second showAdmobAd during display takes the
            // not-ready path. The replacement load starts only at dismissal or failure.
            admobAd = null
            showCallback?.onAdShowed()
        }
    }

    /**
     * onImpressionData fires only for AdMob paid events; Facebook impressions are only logged.
     */
    interface ShowCallback {

        fun onAdShowed()

        fun onAdClicked()

        fun onAdDismissed()

        fun onAdFailedToShow()

        fun onImpressionData(impressionData: ImpressionData)
    }

    interface LoadCallback {

        fun onAdLoaded()

        fun onLoadFailed()
    }
}
