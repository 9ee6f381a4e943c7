/*
 * Checks that a premium purchase attempted while billing is not connected emits no purchase event
 * and changes neither the ads flag nor the coins.
 */
package app.analytics

import android.os.Looper
import androidx.activity.ComponentActivity
import com.zalbedex.app.MyApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PurchaseManagerTest {

    private val app = RuntimeEnvironment.getApplication() as MyApplication

    /**
     * Drains the main looper, joins the application scope's current child jobs, then drains again
     * for work those jobs posted.
     */
    private fun awaitAppWork() {
        shadowOf(Looper.getMainLooper()).idle()
        runBlocking { app.applicationScope.coroutineContext[Job]!!.children.toList().joinAll() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun purchaseAnswersUnpaidAndAddsNothing() {
        awaitAppWork()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).create().get()
        val events = mutableListOf<PurchaseManager.PurchaseEvent>()
        // UNDISPATCHED starts the collection at once, so the collector is subscribed before
        // purchasePremium runs.
        val collector = CoroutineScope(Dispatchers.Main).launch(start = CoroutineStart.UNDISPATCHED) {
            app.purchaseManager.events.collect { events += it }
        }
        // Coins are read before the purchase so the check holds whatever earlier tests stored.
        val coins = runBlocking { app.dataSyncManager.getCoinsAmount() }

        app.purchaseManager.purchasePremium(activity, "main_screen")
        awaitAppWork()

        assertTrue(events.isEmpty())
        runBlocking {
            assertFalse(app.dataSyncManager.isAdsRemoved())
            assertEquals(coins, app.dataSyncManager.getCoinsAmount())
        }
        // Cancelled so the collector does not outlive the test on the main dispatcher.
        collector.cancel()
    }
}
