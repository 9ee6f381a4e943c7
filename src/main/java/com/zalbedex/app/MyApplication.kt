/*
 * Sets up the app's process-wide services at launch. It starts Firebase and the remote-config
 * defaults, then blocks for the database type code, then starts the ad and attribution SDKs, crash
 * logging, an analytics session, billing and sounds. Last come a process foreground/background
 * observer and a daily notification. Hilt fills the injected fields during super.onCreate(), so
 * every setup step has to follow that call. Storage and analytics work runs on the injected
 * applicationScope with Dispatchers.Default and may finish after onCreate returns; initDbTypeCode
 * is the only step awaited.
 */
package com.zalbedex.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.ProcessLifecycleOwner
import app.analytics.AnalyticsEventsManager
import app.analytics.DataSyncManager
import app.analytics.DeviceHelper
import app.analytics.PurchaseManager
import app.analytics.RemoteConfigManager
import app.analytics.SoundManager
import database.DatabaseManager
import app.di.BaseApplication
import app.utils.Logger
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.google.firebase.FirebaseApp
import com.zalbedex.utils.BackgroundListener
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

@HiltAndroidApp
class MyApplication : BaseApplication() {
    @Inject
    lateinit var utilsManager: DeviceHelper

    @Inject
    lateinit var purchaseManager: PurchaseManager

    @Inject
    lateinit var soundManager: SoundManager

    @Inject
    lateinit var analyticsEventsManager: AnalyticsEventsManager

    @Inject
    lateinit var applicationScope: CoroutineScope

    @Inject
    lateinit var dataSyncManager: DataSyncManager

    @Inject
    lateinit var remoteConfigManager: RemoteConfigManager

    override fun onCreate() {
        super.onCreate()
        Logger.logDebug(MyApplication::class.java.simpleName + "-> onCreate")

        initFirebase()

        // runBlocking holds the main thread until this suspend call completes, so every later step
        // starts only after the type code is initialised.
        runBlocking {
            dataSyncManager.initDbTypeCode()
        }

        initAudienceNetwork()
        initAdjust()

        // The default handler current at this point is captured and wrapped, so it still runs
        // after our logging.
        installUncaughtExceptionHandler()
        initAnalyticsSession()

        startPurchaseManager()

        startSoundManager()

        // BackgroundListener observes the whole process's lifecycle rather than a single activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(BackgroundListener)
        utilsManager.scheduleDailyNotification()
    }

    override fun onTerminate() {
        super.onTerminate()
        Logger.logDebug(MyApplication::class.java.simpleName + "-> onTerminate")

        soundManager.release()
        purchaseManager.endConnection()
    }

    /**
     * Chooses the sandbox or production environment from DatabaseManager.isDebug() and starts
     * Adjust on a background coroutine. The callbacks registered synchronously below then forward
     * each activity's resume and pause to Adjust.
     */
    private fun initAdjust() {
        applicationScope.launch(Dispatchers.Default) {
            val environment =
                if (DatabaseManager.isDebug()) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION
            Adjust.onCreate(
                AdjustConfig(
                    applicationContext,
                    "YOUR_ADJUST_APP_TOKEN",
                    environment
                )
            )
        }
        registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
    }

    private fun initFirebase() {
        FirebaseApp.initializeApp(applicationContext)
        remoteConfigManager.initDefaults()
    }

    /**
     * A Firebase Test Lab run, as reported by DeviceHelper, starts no ad SDK at all. Debug builds
     * also turn on the ad SDK debugger and debug-build flag.
     */
    private fun initAudienceNetwork() {
        if (utilsManager.isFirebaseTestLab()) {
            return
        }

        AudienceNetworkAds.initialize(applicationContext)

        if (DatabaseManager.isDebug()) {
            AdSettings.turnOnSDKDebugger(applicationContext)
            AdSettings.setDebugBuild(true)
        }
    }

    private fun installUncaughtExceptionHandler() {
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

        Thread.setDefaultUncaughtExceptionHandler { thread, ex ->
            handleUncaughtException(defaultHandler, thread, ex)
        }
    }

    /**
     * Logs the thread name and the full stack trace, each with true passed to Logger, then hands
     * the exception to the handler captured at install time. When that handler is null, the
     * exception is only logged.
     */
    private fun handleUncaughtException(
		defaultHandler: Thread.UncaughtExceptionHandler?,
        thread: Thread,
        ex: Throwable
    ) {
        if (DatabaseManager.isDebug())
            ex.printStackTrace()

        Logger.logDebug("Uncaught exception: " + thread.name + ": " + ex, true)
        Logger.logDebug("Uncaught exception stacktrace: " + ex.stackTraceToString(), true)

        defaultHandler?.uncaughtException(thread, ex)
    }

    /**
     * Stores the launch time and counts the session. sessionNum is read before the increment, so a
     * stored count of 0 makes this launch session 1. The generic "session" event is logged on
     * every launch.
     */
    private fun initAnalyticsSession() {
        applicationScope.launch(Dispatchers.Default) {
            dataSyncManager.storeLastRun(System.currentTimeMillis())

            val sessionNum = dataSyncManager.getSessionCount() + 1
            dataSyncManager.incrementSessionCount()

            analyticsEventsManager.logEvent("session")

            // Only sessions 1 to 5 get a per-number event: a stored count of 4 gives 5 and is
            // logged, while a count of 5 gives 6 and is skipped.
            if (sessionNum <= 5) {
                analyticsEventsManager.logSessionNum(sessionNum)
            }

            analyticsEventsManager.setCustomKeys()
            analyticsEventsManager.setUserId(dataSyncManager.getUserUDID())
        }
    }

    private fun startPurchaseManager() {
        purchaseManager.initializeBilling()
    }

    private fun startSoundManager() {
        soundManager.initAndLoadSounds()
    }

    /**
     * Only resume and pause reach Adjust; the other callbacks are empty because the interface
     * requires them.
     */
    private class AdjustLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        override fun onActivityStopped(activity: Activity) {}
        override fun onActivityDestroyed(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
    }
}
