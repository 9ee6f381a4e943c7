/*
 * Checks how MainActivity handles the "type" and "data" extras it is started with. A coins type
 * adds the amount given as data to the stored balance, and a web type opens the given address and
 * finishes the activity. tap builds and sets up the activity with those extras and keeps the
 * controller for teardown. waitFor polls for up to 20 seconds, sleeping and idling the main looper
 * each round, because the effects arrive after setup returns.
 */
package com.zalbedex.ui.main

import android.content.Intent
import android.net.Uri
import com.zalbedex.app.MyApplication
import com.zalbedex.enums.ENotificationType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class NotificationTapTest {

    private val app = RuntimeEnvironment.getApplication() as MyApplication

    private lateinit var controller: ActivityController<MainActivity>

    private fun tap(type: ENotificationType, data: String): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra("type", type.value).putExtra("data", data)).setup()
        return controller.get()
    }

    /** Ends the activity, and with it the ads (their helpers are process-wide). */
    @After
    fun close() {
        controller.pause().stop().destroy()
        com.zalbedex.ui.GameRunner.drain()
    }

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) { Thread.sleep(20); ShadowLooper.idleMainLooper() }
    }

    /**
     * Each read blocks on the data store, so every comparison sees the current balance.
     */
    private val coins get() = runBlocking { app.dataSyncManager.getCoinsAmount() }

    @Test
    fun aCoinsTapAddsItsCoins() {
        val before = coins
        tap(ENotificationType.COINS, "150")
        // Comparing with the balance read before the tap lets the test pass whatever coins were
        // there already.
        waitFor { coins == before + 150 }
        assertEquals(before + 150, coins)
    }

    @Test
    fun aWebTapOpensTheAddressAndClosesTheApp() {
        val activity = tap(ENotificationType.WEB, "https://example.org/news")
        waitFor { activity.isFinishing }
        assertTrue(activity.isFinishing)
        // The view intent may be started from the application or from the activity, so both
        // shadows are checked.
        val opened = shadowOf(app).nextStartedActivity ?: shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://example.org/news"), opened.data)
    }
}
