package com.zalbedex.app

import android.media.SoundPool
import app.analytics.SoundManager
import com.zalbedex.di.AppComponent
import com.zalbedex.findthedifference.R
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

@RunWith(RobolectricTestRunner::class)
class MyApplicationTest {

    private val app = RuntimeEnvironment.getApplication() as MyApplication

    /** Waits for the work the start-up launched on the application scope. */
    private fun awaitStartWork() = runBlocking {
        app.applicationScope.coroutineContext[Job]!!.children.toList().joinAll()
    }

    @Test
    fun startsThroughTheComponentsAndCountsTheSession() {
        val component = app.generatedComponent() as AppComponent
        assertSame(component.dataSyncManager, app.dataSyncManager)
        assertSame(component.deviceHelper, app.utilsManager)
        assertSame(component.soundManager, app.soundManager)
        assertSame(component.analyticsEventsManager, app.analyticsEventsManager)
        assertSame(component.remoteConfigManager, app.remoteConfigManager)
        assertSame(component.applicationScope, app.applicationScope)
        assertSame(component.purchaseManager, app.purchaseManager)

        awaitStartWork()
        runBlocking {
            assertTrue(app.dataSyncManager.getLuckyWheelSpinAmount() >= 1)
            assertEquals(36, app.dataSyncManager.getUserUDID().length)
        }
        assertEquals(5, app.dataSyncManager.maxAdCycle)
    }

    @Test
    fun soundsAreLoadedAndPlayOnlyWhileSoundIsOn() {
        awaitStartWork()
        val pool = SoundManager::class.java.getDeclaredField("soundPool")
            .apply { isAccessible = true }.get(app.soundManager) as Lazy<*>
        val shadowPool = shadowOf(pool.value as SoundPool)

        runBlocking { app.dataSyncManager.storeTrackingConsent(false) }
        app.soundManager.playSound(SoundManager.SoundNames.CLICK)
        awaitStartWork()
        assertFalse(shadowPool.wasResourcePlayed(R.raw.sound_tap))

        runBlocking { app.dataSyncManager.storeTrackingConsent(true) }
        app.soundManager.playSound(SoundManager.SoundNames.CLICK)
        app.soundManager.playSound(SoundManager.SoundNames.COINS_DECREASE)
        awaitStartWork()
        assertTrue(shadowPool.wasResourcePlayed(R.raw.sound_tap))
        assertTrue(shadowPool.wasResourcePlayed(R.raw.sound_coins_decrease))
    }
}
