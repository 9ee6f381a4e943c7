/*
 * Handles Facebook banner events the same way AdmobAdListener does for AdMob: errors destroy the
 * view and rebuild it through BannerHelper.initFacebookAd until facebookRetryCount reaches 5, and
 * then onAdFailed is reported.
 */
package ads

import android.content.Context
import app.utils.Logger
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener

class FacebookAdListener(private val context: Context) : AdListener {
    override fun onError(ad: Ad, adError: AdError) {
        Logger.logDebug("BannerHelper-> initFacebookAd-> onError-> Error: ${adError.errorMessage}")
        // Destroys and drops the failed view before a new one is built.
        BannerHelper.facebookView?.destroy()
        BannerHelper.facebookView = null
        // Allows up to five rebuilds after the first load, because the counter is reset only by a
        // successful load or by BannerHelper.destroy.
        if (BannerHelper.facebookRetryCount < 5) {
            BannerHelper.facebookRetryCount++
            BannerHelper.initFacebookAd(context)
        } else {
            BannerHelper.callback?.onAdFailed()
        }
    }

    override fun onAdLoaded(ad: Ad) {
        Logger.logDebug("BannerHelper-> initFacebookAd-> onAdLoaded")
        BannerHelper.facebookRetryCount = 0

        BannerHelper.callback?.onAdLoaded()
    }

    override fun onAdClicked(ad: Ad) {
        Logger.logDebug("BannerHelper-> initFacebookAd-> onAdClicked")
        BannerHelper.callback?.onAdClicked()
    }

    /**
     * Impressions are only logged here, so no ImpressionData or onImpression call comes from the
     * Facebook banner.
     */
    override fun onLoggingImpression(ad: Ad) {
        Logger.logDebug("BannerHelper-> initFacebookAd-> onLoggingImpression")
    }
}
