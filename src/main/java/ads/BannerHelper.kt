/*
 * Holds one shared banner state for AdMob and Facebook: the current views, a retry counter per
 * network and the caller's callback. initAdmobAd and initFacebookAd each build a view, report its
 * pixel height through onHeightMeasured before loading, and attach a listener that calls back into
 * this object to retry or report the result. AdMob paid events are turned into ImpressionData and
 * passed to onImpression. The callback must be set before an init call for any height or result to
 * reach the caller.
 */
package ads

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import app.extensions.dpToPx
import app.utils.Logger
import app.utils.TutorialViews
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.zalbedex.dataClasses.ImpressionData
import com.zalbedex.findthedifference.R

object BannerHelper {
    interface BannerCallback {
        fun onAdLoaded()
        fun onAdFailed()
        fun onAdClicked()
        fun onHeightMeasured(height: Int)
        fun onImpression(impressionData: ImpressionData)
    }

    internal var admobView: AdView? = null

    internal var facebookView: com.facebook.ads.AdView? = null

    var admobRetryCount = 0

    var facebookRetryCount = 0

    var callback: BannerCallback? = null

    /**
     * Prefers the AdMob view, so the Facebook view is returned only while admobView is null.
     */
    val adView: View?
        get() = admobView ?: facebookView

    private fun onAdmobPaidEvent(value: AdValue) {
        Logger.logDebug("BannerHelper-> initAdmobAd-> setOnPaidEventListener")

        // Both fall back to empty text when the view or its response info is null.
        val adSource = admobView?.responseInfo?.mediationAdapterClassName ?: ""
        val adUnitId = admobView?.adUnitId.orEmpty()
        // Converts micros to currency units, e.g. 2500000 micros gives 2.5.
        val ecpmRevenue = value.valueMicros.div(1000000.0)
        // valueMicrosString carries the raw micros as text, while precisionType carries the
        // precision type.
        val valueMicrosString = value.valueMicros.toString()
        val currencyType = value.currencyCode
        val precisionType = value.precisionType.toString()

        val impressionData =
            ImpressionData(
                adPlatform = "AdMob",
                adSource = adSource,
                valueMicrosDouble = ecpmRevenue,
                currency = currencyType,
                precision = precisionType,
                adUnitId = adUnitId,
                valueMicrosString = valueMicrosString,
                adFormat = "banner"
            )

        callback?.onImpression(impressionData)

        Logger.logDebug("BannerHelper-> initAdmobAd-> setOnPaidEventListener-> impressionData: $impressionData")
    }

    /**
     * Destroys both views and resets both counters, but leaves the view fields and callback
     * assigned.
     */
    fun destroy() {
        Logger.logDebug("BannerHelper-> Destroy")
        admobView?.destroy()
        facebookView?.destroy()
        admobRetryCount = 0
        facebookRetryCount = 0
    }

    fun createAdSize(activity: Activity): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = activity.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = TutorialViews.getScreenWidth().toFloat()
        // A zero width from TutorialViews falls back to the display's full pixel width.
        if (adWidthPixels == 0.0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        // The adaptive size API takes dp, e.g. 1080 px at density 2.75 gives 392 dp after
        // truncation.
        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
    }

    fun initAdmobAd(activity: Activity?) {
        Logger.logDebug("AdsManager-> initAdmobAd")
        try {
            if (activity == null) {
                Logger.logDebug("AdsManager-> initAdmobAd-> activity == null")
                return
            }

            // Assigns a new view without destroying an earlier one; on the retry path
            // AdmobAdListener has already destroyed and cleared it.
            admobView = AdView(activity)
            admobView?.adUnitId = activity.getString(R.string.admob_banner_ad_unit_id)

            val adRequest = AdRequest.Builder().build()

            val adSize = createAdSize(activity)
            val height = adSize.getHeightInPixels(activity)
            Logger.logDebug("AdsManager-> initAdmobAd-> Banner Height: $height")
            // Height comes from the computed adaptive size, so it is known before the ad loads and
            // is reported even if the load later fails.
            callback?.onHeightMeasured(height)


            admobView?.adSize = adSize
            // Keeps focus from moving into the ad's child views.
            admobView?.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            admobView?.setOnPaidEventListener { onAdmobPaidEvent(it) }
            admobView?.adListener = AdmobAdListener(activity)
            admobView?.loadAd(adRequest)
        } catch (e: Exception) {
            Logger.logError(e, "BannerHelper-> initAdmobAd-> Exception")
            callback?.onAdFailed()
        }
    }

    fun initFacebookAd(context: Context) {
        Logger.logDebug("BannerHelper-> initFacebookAd")
        try {
            // Facebook uses a fixed 50 dp height, converted to pixels with dpToPx for
            // onHeightMeasured.
            val adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50
            facebookView =
                com.facebook.ads.AdView(context, context.getString(R.string.facebook_banner_ad_unit_id), adSize)
            val height = adSize.height.dpToPx()
            Logger.logDebug("BannerHelper-> initFacebookAd-> Banner Height: $height")
            callback?.onHeightMeasured(height)

            val loadAdConfig =
                facebookView?.buildLoadAdConfig()?.withAdListener(FacebookAdListener(context))?.build()
            facebookView?.loadAd(loadAdConfig)
        } catch (e: Exception) {
            Logger.logError(e, "BannerHelper-> initFacebookAd-> Exception")
            callback?.onAdFailed()
        }
    }
}
