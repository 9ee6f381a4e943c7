/*
 * Loads and shows rewarded ads from AdMob and Facebook through one shared object that holds at
 * most one ad from each network. A caller first passes its load and show listeners to
 * loadRewardedAd, which stores them and starts both loads. Later show calls, network callbacks and
 * delayed retries all report through those stored listeners. A failed load is retried on the given
 * coroutine scope, up to five times per network, and a success resets that network's counter. A
 * reward flag shared by both networks is set when the user earns the reward, then reported and
 * cleared when the ad closes, and that network's ad is then loaded again.
 */
package ads

import android.app.Activity
import android.content.Context
import app.utils.Logger.logDebug
import app.utils.Logger.logError
import com.facebook.ads.Ad
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.zalbedex.dataClasses.ImpressionData
import com.zalbedex.findthedifference.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object RewardedHelper {
    /**
     * Held only from a successful load until the ad shows. When it is null, showAdmobAd reloads
     * and reports a failure to show.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Replaced by a new instance on every load call, including the reload after a close.
     * showFacebookAd checks isAdLoaded on it, not just null.
     */
    private var facebookRewardedAd: RewardedVideoAd? = null

    /**
     * Counts retries since the last success. After the counter reaches 5, the next failure is
     * reported instead of retried, so a run has six load attempts at most: the first plus five
     * retries.
     */
    private var admobRetryCount = 0
    private var facebookRetryCount = 0

    private var admobRetryJob: Job? = null
    private var facebookRetryJob: Job? = null

    /**
     * One listener serves both networks, so it can get onAdLoaded once from each. The latest
     * loadRewardedAd call replaces it for all pending loads and retries.
     */
    private var loadCallback: LoadCallback? = null
    private var showCallback: ShowCallback? = null

    /**
     * Shared by both networks. The AdMob reward callback or the Facebook video completion sets it,
     * and the dismissal handler reads it and then resets it, so the next show starts unrewarded.
     */
    private var rewardGranted = false


    // Call this method to load the ads of both networks
    fun loadRewardedAd(context: Context, applicationScope: CoroutineScope, loadCB: LoadCallback, showCB: ShowCallback) {
        loadCallback = loadCB
        showCallback = showCB

        // The two loads run independently, and neither waits for the other.
        createAndLoadAdmobAd(context, applicationScope)
        createAndLoadFacebookAd(context, applicationScope)
    }

    fun createAndLoadAdmobAd(context: Context, applicationScope: CoroutineScope) {
        logDebug("RewardedHelper-> createAndLoadAdmobAd")
        try {
            val adUnitId = context.getString(R.string.admob_reward_ad_unit_id)

            // The result arrives later in this callback object, not as a return value.
            RewardedAd.load(context, adUnitId, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    logDebug("RewardedHelper-> createAndLoadAdmobAd-> onAdLoaded")
                    rewardedAd = ad

                    ad.setOnPaidEventListener { value ->
                        logDebug("RewardedHelper-> createAndLoadAdmobAd-> setOnPaidEventListener")

                        // Read from the ad that was paid for: the held field is cleared once it shows.
                        val adNetworkAdapterClassName = ad.responseInfo?.mediationAdapterClassName ?: ""
                        val adUnitId = ad.adUnitId

                        // Converts micros to currency units, so 2500000 micros becomes 2.5.
                        val valuePaid = value.valueMicros/1000000.0

                        val impressionData = ImpressionData("AdMob", adNetworkAdapterClassName, "rewarded",
                            adUnitId, valuePaid, value.valueMicros.toString(),
                            value.currencyCode, value.precisionType.toString()
                        )

                        showCallback?.onPaidEvent(impressionData)
                        logDebug("RewardedHelper-> createAndLoadAdmobAd-> setOnPaidEventListener-> impressionData: $impressionData")
                    }
                    // A success restores the full retry budget, so a later failure gets five
                    // retries again.
                    admobRetryCount = 0; loadCallback?.onAdLoaded()
                }
                override fun onAdFailedToLoad(error: LoadAdError) {
                    logDebug("RewardedHelper-> createAndLoadAdmobAd-> onAdFailedToLoad-> Error: ${error.message}")
                    rewardedAd = null
                    // Trace: the first failure runs with the counter at 0 and schedules a retry
                    // that raises it to 1. The failure at 4 schedules the last retry, and the
                    // failure at 5 is reported.
                    if (admobRetryCount < 5) {
                        // The AdMob retry job is kept here, the Facebook one in its own field.
                        admobRetryJob = applicationScope.launch(Dispatchers.Main) {
                            // The counter rises inside the delayed job, so a job cancelled by
                            // destroy during its 500 ms wait neither counts nor reloads.
                            delay(500); admobRetryCount += 1
                            createAndLoadAdmobAd(context, applicationScope)
                        }
                    } else loadCallback?.onAdFailedToLoad()
                }
            })
        } catch (e: Exception) {
            // Failures thrown during setup, such as a missing string resource, are reported at
            // once and never retried.
            logError(e, "RewardedHelper-> createAndLoadAdmobAd-> Exception")
            loadCallback?.onAdFailedToLoad()
        }
    }

    private fun onAdmobRewarded(rewardItem: RewardItem) {
        logDebug("RewardedHelper-> showAdmobAd-> onRewarded")
        // Only records the reward. The caller learns of it through onAdDismissed.
        rewardGranted = true
    }

    fun createAndLoadFacebookAd(context: Context, applicationScope: CoroutineScope) {
        logDebug("RewardedHelper-> createAndLoadFacebookAd")

        try {
            val adUnitId = context.getString(R.string.facebook_reward_ad_unit_id)
            // Each call creates a fresh ad object, so the listener below belongs to this instance
            // only.
            facebookRewardedAd = RewardedVideoAd(context, adUnitId)

            val listener = object : RewardedVideoAdListener {
                override fun onError(ad: Ad, adError: com.facebook.ads.AdError) {
                    logDebug("RewardedHelper-> createAndLoadFacebookAd-> onError-> Error: ${adError.errorMessage}")
                    // Uses the same budget and 500 ms delay as the AdMob retry, with its own
                    // counter.
                    if (facebookRetryCount < 5) {
                        facebookRetryJob = applicationScope.launch(Dispatchers.Main) {
                            delay(500); facebookRetryCount += 1
                            createAndLoadFacebookAd(context, applicationScope)
                        }
                    } else loadCallback?.onAdFailedToLoad()
                }
                override fun onAdLoaded(ad: Ad) {
                    logDebug("RewardedHelper-> createAndLoadFacebookAd-> onAdLoaded"); facebookRetryCount = 0
                    loadCallback?.onAdLoaded()
                }
                override fun onAdClicked(ad: Ad) {
                    logDebug("RewardedHelper-> createAndLoadFacebookAd-> onAdClicked")
                    showCallback?.onAdClicked()
                }
                override fun onLoggingImpression(ad: Ad) {
                    logDebug("RewardedHelper-> createAndLoadFacebookAd-> onLoggingImpression")
                }
                override fun onRewardedVideoCompleted() {
                    logDebug("RewardedHelper-> createAndLoadFacebookAd-> onRewardedVideoCompleted")
                    rewardGranted = true
                }
                override fun onRewardedVideoClosed() {
                    logDebug("RewardedHelper-> createAndLoadFacebookAd-> onAdDismissed")
                    // Reloads before reporting, so the next ad is already requested while the
                    // caller handles the close. The flag is passed to the caller before it is
                    // reset.
                    createAndLoadFacebookAd(context, applicationScope)
                    showCallback?.onAdDismissed(rewardGranted, "facebook")
                    rewardGranted = false
                }
            }

            // The listener is attached through the load config. The non-null assertion holds
            // because the field was assigned just above.
            facebookRewardedAd!!.loadAd(facebookRewardedAd!!.buildLoadAdConfig().withAdListener(listener).build())
        } catch (e: Exception) {
            logError(e, "RewardedHelper-> createAndLoadFacebookAd-> Exception")
            loadCallback?.onAdFailedToLoad()
        }
    }

    fun destroy() {
        logDebug("RewardedHelper-> Destroy")
        // Cancels the retry jobs of both networks; both retry counters are then reset.
        admobRetryJob?.cancel()
        facebookRetryJob?.cancel()
        facebookRewardedAd?.destroy()

        admobRetryCount = 0
        facebookRetryCount = 0
    }

    fun showAdmobAd(activity: Activity?, applicationScope: CoroutineScope) {
        logDebug("RewardedHelper-> showAdmobAd")

        // A null activity returns without calling any listener, so the caller gets no show result.
        if (activity == null) { logDebug("RewardedHelper-> showAdmobAd-> activity == null"); return }
        if (rewardedAd == null) {
            logDebug("RewardedHelper-> showAdmobAd-> admobAd == null")
            // Starts a new load for a later try and tells the caller this show failed.
            createAndLoadAdmobAd(activity, applicationScope); showCallback?.onAdFailedToShow(); return
        }

        // Set before show so that this ad's display events reach the handlers below.
        rewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                logDebug("RewardedHelper-> showAdmobAd-> onAdFailedToShowFullScreenContent")
                createAndLoadAdmobAd(activity, applicationScope); showCallback?.onAdFailedToShow()
            }
            override fun onAdShowedFullScreenContent() {
                logDebug("RewardedHelper-> showAdmobAd-> onAdShowedFullScreenContent")
                // Cleared as soon as the ad shows, so a second showAdmobAd call reloads instead of
                // reusing this ad.
                rewardedAd = null; showCallback?.onAdShowed()
            }
            override fun onAdDismissedFullScreenContent() {
                logDebug("RewardedHelper-> showAdmobAd-> onAdDismissedFullScreenContent")
                // Reloads first, then reports whether the reward was earned during this showing.
                createAndLoadAdmobAd(activity, applicationScope); showCallback?.onAdDismissed(rewardGranted, "admob")
                rewardGranted = false
            }
        }

        // The reward lambda only sets the shared flag. Delivery to the caller waits for the
        // dismissal.
        rewardedAd?.show(activity) { rewardItem -> onAdmobRewarded(rewardItem) }
    }

    // Call this method to show the Facebook ad
    fun showFacebookAd(context: Context, applicationScope: CoroutineScope) {
        logDebug("RewardedHelper--> showFacebookAd")

        // Requires both an ad object and a finished load. Otherwise it reloads and reports that
        // the show failed.
        if (facebookRewardedAd == null || !facebookRewardedAd!!.isAdLoaded) {
            logDebug("RewardedHelper--> showFacebookAd-> onAdFailedToShow")
            createAndLoadFacebookAd(context, applicationScope); showCallback?.onAdFailedToShow()
        } else {
            logDebug("RewardedHelper--> showFacebookAd-> onAdShowed")
            // onAdShowed is sent right after show() is called, not from a display event of the
            // Facebook listener.
            facebookRewardedAd!!.show(); showCallback?.onAdShowed()
        }
    }

    interface LoadCallback {
        fun onAdLoaded()
        fun onAdFailedToLoad()
    }

    interface ShowCallback {
        fun onAdShowed()
        fun onAdFailedToShow()
        /**
         * network is "admob" or "facebook", the strings passed by the two dismissal handlers.
         */
        fun onAdDismissed(rewarded: Boolean, network: String)
        /**
         * Only the Facebook listener calls this.
         */
        fun onAdClicked()
        /**
         * Only the AdMob paid listener calls this. Facebook ads send no impression data here.
         */
        fun onPaidEvent(data: ImpressionData)
    }
}
