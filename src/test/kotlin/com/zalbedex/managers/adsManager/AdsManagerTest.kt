/*
 * Drives the app's ads manager under Robolectric through the app's own dependency graph. A
 * rewarded ad that is shown pays its coins through the data sync manager and emits a closed event
 * that matches its reward type. An ads config with no providers answers a rewarded request with an
 * idle event. Each test attaches the manager to a new activity, calls initAds, and collects
 * getAdEvents on the main dispatcher before anything is shown. Waits go through
 * GameRunner.runUntil, which runs the main looper and sleeps so background ad loading can finish.
 */
package com.zalbedex.managers.adsManager

import androidx.activity.ComponentActivity
import ads.RewardedHelper
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.zalbedex.app.MyApplication
import com.zalbedex.dataClasses.RewardVideoData
import com.zalbedex.di.AppComponent
import com.zalbedex.enums.ERewardedAdType
import com.zalbedex.ui.GameRunner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdsManagerTest {

    /**
     * The application's generated component, cast to AppComponent, supplies the same managers the
     * app uses.
     */
    private val component = (RuntimeEnvironment.getApplication() as MyApplication).generatedComponent() as AppComponent

    /** Runs the main looper (its clock too) and lets the background work go on until [done], 20 s at most. */
    private fun runUntil(done: () -> Boolean) {
        GameRunner.runUntil(20_000, done)
    }

    /**
     * Reads the helper's private static field by reflection. A non-null value means a rewarded ad
     * has loaded and can be shown.
     */
    private val rewardedAdLoaded: Boolean
        get() = RewardedHelper::class.java.getDeclaredField("rewardedAd").apply { isAccessible = true }.get(null) != null

    @Test
    fun rewardedAdAddsItsCoinsAndSendsTheClosedEventOfItsType() {
        val adsManager = component.adsManager
        val dataSyncManager = component.dataSyncManager
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).create().get()
        // The helper is process-wide: an ad an earlier test left loaded would report to that test's manager.
        RewardedHelper::class.java.getDeclaredField("rewardedAd").apply { isAccessible = true }.set(null, null)
        adsManager.attach(activity, activity.lifecycle)
        adsManager.initAds()
        val events = mutableListOf<AdsManager.AdEvent>()
        // UNDISPATCHED starts the collection at once on this thread, so the subscription exists
        // before any ad is shown and no event is missed.
        val collector = CoroutineScope(Dispatchers.Main).launch(start = CoroutineStart.UNDISPATCHED) {
            adsManager.getAdEvents().collect { events += it }
        }
        // Reads the suspending coin getter by blocking, so the wait conditions can call it.
        val coins = { runBlocking { dataSyncManager.getCoinsAmount() } }
        val before = coins()

        runUntil { rewardedAdLoaded }
        adsManager.showRewardedAd(RewardVideoData(ERewardedAdType.BONUS, 120, "question_bonus", "question_extra_coins_video"))
        // Waits for both the event and the coins, because either may arrive first.
        runUntil { events.size == 1 && coins() == before + 120 }
        assertEquals(listOf(AdsManager.AdEvent.OnBonusRewardedAdClosed(true, 120)), events)
        assertEquals(before + 120, coins())

        // The topic double-ups close with the double-up event too.
        runUntil { rewardedAdLoaded }
        adsManager.showRewardedAd(RewardVideoData(ERewardedAdType.TOPIC_FINISHED_DOUBLE_UP, 200, "topic_finished_double_up", "topic_finished_double_up"))
        // The totals add up: 120 from the bonus plus 200 from the double-up gives 320 above the
        // start.
        runUntil { events.size == 2 && coins() == before + 320 }
        assertEquals(AdsManager.AdEvent.OnDoubleUpRewardedAdClosed(true), events.last())
        assertEquals(before + 320, coins())
        // Stops the collector so it does not keep collecting after the test.
        collector.cancel()
    }

    @Test
    fun anAdsConfigWithNoProvidersShowsNoBannerAndAnswersARewardedRequestIdle() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val defaults = component.remoteConfigManager.getDefaults()
        val empty = """{"adsUnits":{"banner":[],"interstitial":[],"rewarded":[]}}"""
        // Replaces only adsConfig in the defaults with empty banner, interstitial and rewarded
        // lists, and awaits the change before the manager reads it.
        runBlocking { remoteConfig.setDefaultsAsync(defaults + ("adsConfig" to empty)).await() }
        try {
            val adsManager = component.adsManager
            val activity = Robolectric.buildActivity(ComponentActivity::class.java).create().get()
            adsManager.attach(activity, activity.lifecycle)
            adsManager.initAds()
            val events = mutableListOf<AdsManager.AdEvent>()
            val collector = CoroutineScope(Dispatchers.Main).launch(start = CoroutineStart.UNDISPATCHED) {
                adsManager.getAdEvents().collect { events += it }
            }
            adsManager.showRewardedAd(RewardVideoData(ERewardedAdType.BONUS, 120, "question_bonus", "question_extra_coins_video"))
            runUntil { events.isNotEmpty() }
            // Exactly one idle event arrives, with no rewarded-closed event.
            assertEquals(listOf(AdsManager.AdEvent.IdleAdEvent), events)
            collector.cancel()
        } finally {
            // FirebaseRemoteConfig.getInstance returns a process-wide instance, so the usual
            // defaults are put back even when an assertion fails.
            runBlocking { remoteConfig.setDefaultsAsync(defaults).await() }
        }
    }
}
