/*
 * Drives the launcher activity under Robolectric and checks three things: its start screen, how an
 * alert dialog's answer gets back to the fragment that showed it, and when a closed interstitial
 * offers premium. Each test first calls startGame, which builds the ActivityController that the
 * @After teardown stops, so every test has to call it. runUntil alternates main-looper idling with
 * short real sleeps, so background coroutines and the work they post can both progress. It gives
 * up after 40 seconds, and the assertions that follow report the failure.
 */
package com.zalbedex.ui.main

import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.navigation.fragment.NavHostFragment
import androidx.viewbinding.ViewBinding
import ads.InterstitialHelper
import app.analytics.PurchaseManager
import com.zalbedex.app.MyApplication
import com.zalbedex.base.BaseFragment
import com.zalbedex.dataClasses.HeaderItem
import com.zalbedex.di.AppComponent
import com.zalbedex.enums.EAlertDialogType
import com.zalbedex.findthedifference.R
import com.zalbedex.ui.dialogs.AlertDialogFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** A screen on the base fragment that records the alert answers it gets. */
class RecordingScreen : BaseFragment<ViewBinding>() {
    /**
     * Each callback appends true for a positive answer or false for a negative one, with its
     * dialog type, so the whole sequence of answers can be compared as one list.
     */
    val answers = mutableListOf<Pair<Boolean, EAlertDialogType>>()
    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> ViewBinding =
        { inflater, _, _ -> FrameLayout(inflater.context).let { root -> ViewBinding { root } } }
    override fun getFragmentId() = R.id.mainFragment
    override fun getHeaderItem(): HeaderItem? = null
    override fun onAlertDialogPositiveClicked(dialogType: EAlertDialogType) { answers += true to dialogType }
    override fun onNegativeDialogResult(dialogType: EAlertDialogType) { answers += false to dialogType }
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * These casts hold only when Robolectric builds the application as MyApplication and its
     * generated component is the AppComponent.
     */
    private val app = RuntimeEnvironment.getApplication() as MyApplication
    private val component = app.generatedComponent() as AppComponent

    private lateinit var controller: ActivityController<MainActivity>

    /** Runs the main looper (its clock too, unless not [advanceClock]) while background work goes on, until [done]. */
    private fun runUntil(advanceClock: Boolean = true, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 40_000
        while (!done() && System.currentTimeMillis() < end) {
            // idleFor moves the paused looper's clock 100 ms and runs whatever falls due, so
            // delayed posts fire; idle runs only what is already due; the 5 ms sleep gives other
            // threads real time.
            if (advanceClock) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            else shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** Ends the activity, and with it the ads (their helpers are process-wide). */
    @After
    fun endGame() {
        controller.pause().stop().destroy()
        com.zalbedex.ui.GameRunner.drain()
    }

    /** Starts the launcher activity; a destination whose screen is not written yet opens empty. */
    private fun startGame(): MainActivity {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Checking the launch intent's class shows that the manifest makes MainActivity the
        // launcher, not only that the test can build it.
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        controller = Robolectric.buildActivity(MainActivity::class.java, launch)
        // The factory must be in place before setup, when the nav host creates its first
        // destination; a class that throws Fragment.InstantiationException becomes a plain empty
        // Fragment instead of failing the launch.
        controller.get().supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                try { super.instantiate(classLoader, className) } catch (e: Fragment.InstantiationException) { Fragment() }
        }
        val activity = controller.setup().get()
        runUntil { navController(activity).currentDestination != null }
        return activity
    }

    private fun navController(activity: MainActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    private fun showScreen(activity: MainActivity) = RecordingScreen().also {
        // The screen goes into the activity's content root, over the nav host; commitNow attaches
        // it before returning, and the idle runs the work its start posted.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aNewPlayerStartsOnTheSplashOfTheGraphWithNoHeaderOrBanner() {
        val activity = startGame()
        val navController = navController(activity)
        assertEquals(R.id.nav_main, navController.graph.id)
        assertEquals(R.id.splashFragment, navController.currentDestination!!.id)
        // The header's visibility may be set by posted work, so the test waits for it before
        // asserting.
        runUntil { activity.findViewById<View>(R.id.header_view)!!.visibility == View.GONE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.header_view)!!.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.container_collapsible)!!.visibility)
        assertEquals("worldwide", component.dataSyncManager.dbTypeCode)
    }

    @Test
    fun theAlertAnswerReachesTheScreenThatAsked() {
        val screen = showScreen(startGame())
        fun answer(buttonId: Int) {
            // The dialog is looked up in the screen's child fragment manager under RESULT_KEY, so
            // showAlertDialog has to add it there with that tag.
            val dialog = screen.childFragmentManager.findFragmentByTag(AlertDialogFragment.RESULT_KEY) as AlertDialogFragment
            dialog.requireView().findViewById<Button>(buttonId)!!.performClick()
            // Idling after the click lets the result reach the screen before the next dialog is
            // shown.
            shadowOf(Looper.getMainLooper()).idle()
        }
        screen.showAlertDialog(message = "Reset?", positiveText = "Yes", negativeText = "No", dialogType = EAlertDialogType.RESET_GAME)
        shadowOf(Looper.getMainLooper()).idle()
        answer(R.id.btn_positive)
        screen.showAlertDialog(message = "Unlock?", positiveText = "Yes", negativeText = "No", dialogType = EAlertDialogType.UNLOCK_TOPIC)
        shadowOf(Looper.getMainLooper()).idle()
        answer(R.id.btn_negative)
        assertEquals(listOf(true to EAlertDialogType.RESET_GAME, false to EAlertDialogType.UNLOCK_TOPIC), screen.answers)
        // No dialog is left under the tag after the second answer, so answering dismisses it.
        assertNull(screen.childFragmentManager.findFragmentByTag(AlertDialogFragment.RESULT_KEY))

        // Without a negative text there is one button, and a dialog made not cancelable stays.
        screen.showAlertDialog(message = "Update", positiveText = "OK", dialogType = EAlertDialogType.APP_MUST_UPDATE, cancelable = false)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = screen.childFragmentManager.findFragmentByTag(AlertDialogFragment.RESULT_KEY) as AlertDialogFragment
        assertEquals(View.GONE, dialog.requireView().findViewById<View>(R.id.btn_negative)!!.visibility)
        assertFalse(dialog.isCancelable)
    }

    @Test
    fun anInterstitialClosedAtThePremiumFrequencyOffersPremium() {
        val activity = startGame()
        showScreen(activity)
        val sync = component.dataSyncManager
        val frequency = component.remoteConfigManager.premiumDialogFrequency.toInt()
        // Example with a frequency of 3: a counter of 2 gives 3 % 3 = 0, so it is raised to 3, and
        // then 4 % 3 = 1 ends the loop; a counter of 0 ends it at once.
        runBlocking {
            sync.setRateUsDialogAppeared(true) // interstitials are on for this session
            // The closed interstitial is counted first; premium is due when that count % frequency == 1.
            while ((sync.getInterstitialCounter() + 1) % frequency != 1) sync.incrementInterstitialCounter()
        }
        val adsManager = component.adsManager
        adsManager.initAds()
        // The helper's ad field is static, hence get(null); a non-null value means an interstitial
        // is loaded for showInterstitialAd to show.
        val loaded = InterstitialHelper::class.java.getDeclaredField("admobAd").apply { isAccessible = true }
        runUntil { loaded.get(null) != null }
        // PurchaseManager's private premiumType is read reflectively; the test expects it to stay
        // null until premium is offered and then to name what offered it.
        val premiumType = PurchaseManager::class.java.getDeclaredField("premiumType").apply { isAccessible = true }

        adsManager.showInterstitialAd()
        runUntil(advanceClock = false) { premiumType.get(component.purchaseManager) != null }
        assertEquals("interstitial", premiumType.get(component.purchaseManager))
        // The flag set at the start is cleared again, turning interstitials back off.
        runBlocking { sync.setRateUsDialogAppeared(false) }
    }
}
