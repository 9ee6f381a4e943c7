// Stand-in for Google Mobile Ads (play-services-ads is not served here): the members the app calls, serving plain
// blank ads with no network. Loads and shows answer on the main looper; a blank ad is never paid, so no paid event.
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

internal fun onMain(block: () -> Unit) { Handler(Looper.getMainLooper()).post(block) }

object MobileAds {
    /** Nothing to set up: the blank ads are made here. */
    @JvmStatic fun initialize(context: Context) {}
}

class AdRequest private constructor() {
    class Builder { fun build() = AdRequest() }
}

class AdSize(val width: Int, val height: Int) {
    fun getHeightInPixels(context: Context) = (height * context.resources.displayMetrics.density + 0.5f).toInt()

    companion object {
        @JvmStatic fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize(width, 50)
    }
}

class AdValue(val precisionType: Int, val currencyCode: String, val valueMicros: Long)

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

class ResponseInfo(val mediationAdapterClassName: String?)

fun interface OnPaidEventListener { fun onPaidEvent(value: AdValue) }

fun interface OnUserEarnedRewardListener { fun onUserEarnedReward(item: com.google.android.gms.ads.rewarded.RewardItem) }

open class AdListener {
    open fun onAdClicked() {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
    open fun onAdLoaded() {}
}

open class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdShowedFullScreenContent() {}
}

/** A blank banner: loads when it has an ad unit id and a size, and then takes the size's height. */
class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null
    var adSize: AdSize? = null
    var adListener: AdListener? = null
    val responseInfo: ResponseInfo? = null
    private var destroyed = false

    fun setOnPaidEventListener(listener: OnPaidEventListener?) {}
    fun destroy() { destroyed = true }

    fun loadAd(request: AdRequest) = onMain {
        val size = adSize
        if (destroyed) return@onMain
        if (adUnitId.isNullOrBlank() || size == null) adListener?.onAdFailedToLoad(LoadAdError(1, "Ad unit id or ad size not set"))
        else { minimumHeight = size.getHeightInPixels(context); adListener?.onAdLoaded() }
    }
}

/** What the full-screen formats share: a blank ad is shown once, then dismissed at once. */
abstract class FullScreenAd internal constructor(val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    val responseInfo: ResponseInfo? = null
    private var shown = false

    fun setOnPaidEventListener(listener: OnPaidEventListener?) {}

    protected fun present(reward: (() -> Unit)?) = onMain {
        val callback = fullScreenContentCallback
        if (shown) {
            callback?.onAdFailedToShowFullScreenContent(AdError(2, "The ad has already been shown"))
            return@onMain
        }
        shown = true
        callback?.onAdShowedFullScreenContent()
        reward?.invoke()
        callback?.onAdDismissedFullScreenContent()
    }

    internal companion object {
        /** Answers a load on the main looper: a blank ad for any non-blank ad unit id. */
        fun <T> answerLoad(adUnitId: String, make: (String) -> T, loaded: (T) -> Unit, failed: (LoadAdError) -> Unit) = onMain {
            if (adUnitId.isBlank()) failed(LoadAdError(1, "Ad unit id not set")) else loaded(make(adUnitId))
        }
    }
}
