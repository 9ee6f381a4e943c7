/*
 * Forwards AdMob banner events to BannerHelper's shared callback and retries failed loads by
 * rebuilding the banner through BannerHelper.initAdmobAd, using the retry counter kept on
 * BannerHelper.
 */
package ads

import android.app.Activity
import app.utils.Logger
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

class AdmobAdListener(private val activity: Activity) : AdListener() {
    override fun onAdClicked() {
        super.onAdClicked()
        Logger.logDebug("BannerHelper-> initAdmobAd-> onAdClicked")
        BannerHelper.callback?.onAdClicked()
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        Logger.logDebug("BannerHelper-> initAdmobAd-> onAdFailedToLoad")
        // Destroys and drops the failed view before a new one is built.
        BannerHelper.admobView?.destroy()
        BannerHelper.admobView = null
        // One first load plus up to five rebuilds: counts 0 to 4 each trigger a rebuild, so
        // onAdFailed fires on the sixth failure in a row.
        if (BannerHelper.admobRetryCount < 5) {
            BannerHelper.admobRetryCount++
            BannerHelper.initAdmobAd(activity)
        } else {
            BannerHelper.callback?.onAdFailed()
        }
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        Logger.logDebug("BannerHelper-> initAdmobAd-> onAdLoaded")
        // Resetting here lets a later failure streak get its full five rebuilds again.
        BannerHelper.admobRetryCount = 0

        BannerHelper.callback?.onAdLoaded()
    }
}
