/*
 * Keeps one AdMob app-open ad cached for the process and tries to show it on every
 * ProcessLifecycleOwner ON_START, that is, each time the app returns to the foreground. init must
 * run first: it stores the Application, registers this object for activity and process lifecycle
 * events and starts the first load. Activity callbacks keep a weak reference to the latest started
 * or resumed activity, which the ad is shown on. Load results go to LoadCallback and show results
 * to ShowCallback; a dismissal or failed show clears the cached ad and starts a reload.
 */
package com.zalbedex.managers.adsManager

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.utils.Logger
import app.utils.TutorialViews
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.zalbedex.dataClasses.ImpressionData
import com.zalbedex.findthedifference.R
import kotlinx.coroutines.Job
import java.lang.ref.WeakReference
import java.util.Date

object AppOpenHelper: Application.ActivityLifecycleCallbacks, LifecycleObserver{

    /**
     * Weak so this singleton does not keep an activity alive; lateinit until the first
     * onActivityStarted or onActivityResumed, which showAdmobAd checks before reading it.
     */
    private lateinit var currentActivity: WeakReference<Activity>

    private lateinit var application: Application

    /**
     * Set true only once the SDK reports the ad on screen and false on dismissal; while true,
     * showAdmobAd refuses a second show.
     */
    private var isShowingAd = false
    private var loadTime: Long = 0

    private var job: Job? = null

    /**
     * The loaded ad waiting to be shown; null means none is loaded or the last one was used up.
     */
    private var appOpenAd: AppOpenAd? = null

    private var loadCallback: LoadCallback? = null
    private var showCallback: ShowCallback? = null

    /**
     * Must come before anything else: createAndLoadAdmobAd returns early until application is set,
     * and both callbacks stay null until here.
     */
    fun init(application: Application, loadCallback: LoadCallback, showCallback: ShowCallback){
        this.application = application
        application.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        this.loadCallback = loadCallback
        this.showCallback = showCallback

        createAndLoadAdmobAd()
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart(){
        Logger.logDebug("AppOpenHelper-> onStart")
        showAdmobAd()
    }

    /**
     * With the cached ad dropped, the next show attempt finds none and requests a new load.
     */
    fun destroy(){
        Logger.logDebug("AppOpenHelper-> Destroy")
        appOpenAd = null
        job?.cancel()
    }

    /**
     * Three guards run in order, each ending in onAdShowFailed: no live activity, an ad already on
     * screen, and no fresh ad; the last also starts a load so a later foreground can succeed.
     */
    private fun showAdmobAd() {

        Logger.logDebug("AppOpenHelper-> showAdmobAd")
        if(!::currentActivity.isInitialized || currentActivity.get() == null){
            Logger.logDebug("AppOpenHelper-> showAdmobAd-> Activity is null")
            showCallback?.onAdShowFailed()
            return
        }

        val activity = currentActivity.get()!!

        // If the application is already showing an app open ad, do not request another.
        if (isShowingAd) {
            Logger.logDebug("AppOpenHelper-> showAdmobAd-> isShowingAd == true")
            showCallback?.onAdShowFailed()
            return
        }


        if(!isAdAvailable()){
            Logger.logDebug("AppOpenHelper-> showAdmobAd-> Ad is not available")
            createAndLoadAdmobAd()
            showCallback?.onAdShowFailed()
            return
        }

        val fullScreenContentCallback: FullScreenContentCallback =
            object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Set the reference to null so isAdAvailable() returns false.
                    Logger.logDebug("AppOpenHelper-> showAdmobAd-> onAdDismissedFullScreenContent")
                    appOpenAd = null
                    isShowingAd = false

                    // Reload only after clearing appOpenAd, because createAndLoadAdmobAd returns
                    // early while isAdAvailable is still true.
                    createAndLoadAdmobAd()
                    showCallback?.onAdDismissed()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    Logger.logDebug("AppOpenHelper-> showAdmobAd-> onAdFailedToShowFullScreenContent")
                    // The ad that failed is dropped, so this reload replaces it.
                    appOpenAd = null
                    createAndLoadAdmobAd()
                    showCallback?.onAdShowFailed()
                }

                override fun onAdShowedFullScreenContent() {
                    Logger.logDebug("AppOpenHelper-> showAdmobAd-> onAdShowedFullScreenContent")
                    isShowingAd = true
                    showCallback?.onAdShowed()
                }
            }
        appOpenAd?.fullScreenContentCallback = fullScreenContentCallback
        appOpenAd?.show(activity)
    }

    /**
     * Does nothing while a fresh ad is cached or before init; exceptions thrown while starting the
     * load are only logged, not passed to loadCallback.
     */
    fun createAndLoadAdmobAd(){
        Logger.logDebug("AppOpenHelper-> createAndLoadAdmobAd")
        try {

            if(isAdAvailable() || !::application.isInitialized){
                Logger.logDebug("AppOpenHelper-> createAndLoadAdmobAd-> Ad is available")
                return
            }

            val adLoadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {

                override fun onAdLoaded(appOpenAd: AppOpenAd) {
                    Logger.logDebug("AppOpenHelper-> createAndLoadAdmobAd-> onAdLoaded")

                    // Reads the ad that earned the revenue, not the cached field, which a dismissal
                    // clears and a newer ad replaces.
                    appOpenAd.setOnPaidEventListener { adValue ->
                        Logger.logDebug("AppOpenHelper-> createAndLoadAdmobAd-> setOnPaidEventListener")
                        // valueMicros / 1E6 turns micros into currency units, e.g. 25000 becomes
                        // 0.025, while the string keeps the exact integer; adSource falls back to
                        // an empty string when no adapter name is reported.
                        val impressionData = ImpressionData(
                            adPlatform = "AdMob",
                            adSource = appOpenAd.responseInfo?.mediationAdapterClassName ?: "",
                            adFormat = "app_open",
                            adUnitId = appOpenAd.adUnitId,
                            valueMicrosDouble = adValue.valueMicros / 1E6,
                            valueMicrosString = adValue.valueMicros.toString(),
                            currency = adValue.currencyCode,
                            precision = adValue.precisionType.toString(),
                        )
                        showCallback?.onImpressionRecorded(impressionData)
                        Logger.logDebug("AppOpenHelper-> createAndLoadAdmobAd-> setOnPaidEventListener-> impressionData: $impressionData")
                    }

                    // Qualified because the parameter of the same name shadows the field.
                    AppOpenHelper.appOpenAd = appOpenAd
                    loadTime = Date().time
                    loadCallback?.onAdLoaded()
                }

                // No retry here; the next load starts only when a show attempt or a dismissal
                // calls createAndLoadAdmobAd.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Logger.logDebug("AppOpenHelper-> createAndLoadAdmobAd-> onAdFailedToLoad-> Error: ${loadAdError.message}")
                    loadCallback?.onAdLoadFailed()
                }

            }
            val request: AdRequest = AdRequest.Builder().build()
            AppOpenAd.load(
                application, application.getString(R.string.admob_app_open_ad_unit_id), request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, adLoadCallback
            )
        }catch (e: Exception){
            Logger.logError(e, "AppOpenHelper-> createAndLoadAdmobAd-> onAdFailedToLoad-> Exception")
        }
    }

    /**
     * True only when an ad is cached and TutorialViews.isWithinHours accepts loadTime with 4
     * hours.
     */
    private fun isAdAvailable (): Boolean {
        return (appOpenAd != null) && TutorialViews.isWithinHours(loadTime, 4)
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    /**
     * Any activity's destruction clears the reference, so showAdmobAd reports a failure until
     * another activity starts or resumes.
     */
    override fun onActivityDestroyed(activity: Activity) {
        currentActivity = WeakReference(null)
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = WeakReference(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    /**
     * Both started and resumed store the activity, so the reference follows whichever activity
     * came to the front last.
     */
    override fun onActivityStarted(activity: Activity) {
        currentActivity = WeakReference(activity)
    }

    override fun onActivityStopped(activity: Activity) {

    }


    interface LoadCallback{
        fun onAdLoaded()
        fun onAdLoadFailed()
    }

    interface ShowCallback{
        fun onAdShowed()
        fun onAdDismissed()
        fun onAdShowFailed()
        /**
         * Has an empty default body, so implementers override it only when they need the
         * paid-event data.
         */
        fun onImpressionRecorded(impressionData: ImpressionData){}
    }
}
