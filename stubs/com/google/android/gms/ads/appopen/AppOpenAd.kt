// Stand-in for Google Mobile Ads' app-open ad (play-services-ads is not served here): a blank ad, see ../Ads.kt.
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.LoadAdError

class AppOpenAd private constructor(adUnitId: String) : FullScreenAd(adUnitId) {
    fun show(activity: Activity) = present(null)

    abstract class AppOpenAdLoadCallback {
        open fun onAdLoaded(appOpenAd: AppOpenAd) {}
        open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
    }

    companion object {
        const val APP_OPEN_AD_ORIENTATION_PORTRAIT = 1

        /**
         * Unlike the SDK, this fetches nothing: any non-blank ad unit id loads, and the other
         * arguments are ignored.
         */
        @JvmStatic fun load(context: Context, adUnitId: String, request: AdRequest, orientation: Int, callback: AppOpenAdLoadCallback) =
            FullScreenAd.answerLoad(adUnitId, ::AppOpenAd, callback::onAdLoaded, callback::onAdFailedToLoad)
    }
}
