/*
 * Starts the Robolectric application and checks its wiring and start-up work: each manager the
 * application exposes is the instance its AppComponent provides, start-up counts a session,
 * billing stays unconnected, and sounds play only while sound is enabled. Private fields are read
 * by reflection.
 */
package com.zalbedex.app

import android.media.SoundPool
import app.analytics.PurchaseManager
import app.analytics.SoundManager
import com.android.billingclient.api.BillingClient
import com.zalbedex.di.AppComponent
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSoundPool

@RunWith(RobolectricTestRunner::class)
class MyApplicationTest {

    private val app = RuntimeEnvironment.getApplication() as MyApplication

    /** Waits for the work the start-up launched on the application scope. */
    private fun awaitStartWork() = runBlocking {
        // Joins only the children present when called; a job launched afterwards is not awaited.
        app.applicationScope.coroutineContext[Job]!!.children.toList().joinAll()
    }

    @Test
    fun startsThroughTheComponentsAndCountsTheSession() {
        // The application's generated component is cast to AppComponent to reach its provision
        // methods.
        val component = app.generatedComponent() as AppComponent
        assertSame(component.dataSyncManager, app.dataSyncManager)
        assertSame(component.deviceHelper, app.utilsManager)
        assertSame(component.soundManager, app.soundManager)
        assertSame(component.analyticsEventsManager, app.analyticsEventsManager)
        assertSame(component.remoteConfigManager, app.remoteConfigManager)
        assertSame(component.applicationScope, app.applicationScope)
        assertSame(component.purchaseManager, app.purchaseManager)

        awaitStartWork()
        // At least one session, since start-up increments the count.
        runBlocking { assertTrue(app.dataSyncManager.getSessionCount() >= 1) }
        assertEquals(5, app.dataSyncManager.ftdMaxLives)

        // Billing started; with no Play Store it never connects and nothing is bought.
        val billing = PurchaseManager::class.java.getDeclaredField("billingClient")
            .apply { isAccessible = true }.get(app.purchaseManager) as BillingClient
        assertFalse(billing.isReady)
        runBlocking { assertFalse(app.dataSyncManager.isAdsRemoved()) }
    }

    /**
     * Reads a private field declared on the owner's own class; a field declared in a superclass is
     * not found.
     */
    private fun field(owner: Any, name: String) =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    @Test
    fun soundsAreLoadedAndPlayOnlyWhileSoundIsOn() {
        awaitStartWork()
        val loaded = field(app.soundManager, "loadedSounds") as Map<*, *>
        assertEquals(15, loaded.size)
        // soundPool is held as a Lazy, so its value is taken to reach the pool.
        val pool = (field(app.soundManager, "soundPool") as Lazy<*>).value as SoundPool
        // The pool's record of plays (read directly: the shadow's resource map is not thread-safe).
        val played = field(shadowOf(pool), "playedSounds") as List<*>

        runBlocking { app.dataSyncManager.storeSoundEnabled(false) }
        // With sound off, CLICK must leave the pool's play record empty.
        app.soundManager.playSound(SoundManager.SoundNames.CLICK)
        awaitStartWork()
        assertTrue(played.isEmpty())

        runBlocking { app.dataSyncManager.storeSoundEnabled(true) }
        app.soundManager.playSound(SoundManager.SoundNames.CLICK)
        awaitStartWork()
        // With sound on, exactly one play, with the sound id loadedSounds maps CLICK to.
        assertEquals(listOf(loaded[SoundManager.SoundNames.CLICK]), played.map { (it as ShadowSoundPool.Playback).soundId })
    }
}
