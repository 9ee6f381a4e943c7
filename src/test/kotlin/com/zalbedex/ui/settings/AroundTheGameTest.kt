/*
 * Robolectric tests that launch the whole app through GameRunner and drive the settings,
 * statistics, about, reset, lucky-wheel and market screens by tapping views and visible texts.
 * They then check what was stored through the DI component's data sync manager and database. Each
 * test begins from GameRunner.freshInstall with the welcome flag stored as false, and
 * GameRunner.end runs after it. Waiting goes through runUntil, which fails the test, naming the
 * current destination, when its condition does not hold within 40 s. Where the screens show
 * nothing to check, the tests read private fields by reflection: the sound pool, its played sounds
 * and the rewarded ad.
 */
package com.zalbedex.ui.settings

import android.app.Activity
import android.media.SoundPool
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ads.RewardedHelper
import app.analytics.PurchaseManager
import com.zalbedex.app.MyApplication
import com.zalbedex.di.AppComponent
import com.zalbedex.enums.ELuckyItem
import com.zalbedex.findthedifference.R
import com.zalbedex.ui.GameRunner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rubikstudio.library.LuckyWheelView

/** The screens around the game (settings, statistics, lucky wheel, market), driven from the running app. */
@RunWith(RobolectricTestRunner::class)
class AroundTheGameTest {

    private val app = RuntimeEnvironment.getApplication() as MyApplication
    private val component = app.generatedComponent() as AppComponent
    private val data = component.dataSyncManager
    /**
     * Set by startAtMainMenu or directly by a test; runUntil reads it for its failure message, so
     * runUntil can only be called after a launch.
     */
    private lateinit var activity: Activity

    /** A returning player (the welcome is behind them, its flag is stored by storeShouldShowWelcome). */
    @Before
    fun returningPlayer() {
        GameRunner.freshInstall()
        // Run inside runBlocking so the flag is written before any test body launches the app.
        runBlocking { data.storeShouldShowWelcome(false) }
    }

    @After
    fun end() = GameRunner.end()

    /** Runs the main looper and its clock while the background work goes on, until [done] (40 s at most). */
    private fun runUntil(done: () -> Boolean) {
        // GameRunner.runUntil gets a 40 000 ms budget and answers whether done held within it.
        val reached = GameRunner.runUntil(40_000, done)
        // The message template is built on every call, even when reached is true, so the current
        // destination is looked up each time.
        assertTrue("timed out at ${GameRunner.destination(activity)?.let { activity.resources.getResourceEntryName(it) }}", reached)
    }

    /**
     * Compares the navigation destination id; a null destination never matches.
     */
    private fun at(destination: Int) = GameRunner.destination(activity) == destination
    private fun shown(text: String) = text in GameRunner.texts(activity)
    private fun tap(text: String) = GameRunner.click(activity, text)
    /**
     * Blocks the calling thread on the suspend read, so it can be used inside runUntil conditions.
     */
    private fun coins() = runBlocking { data.getCoinsAmount() }

    /** Starts the app; the main menu's buttons work once it has its data, when the lucky-wheel tile shows. */
    private fun startAtMainMenu() {
        // launch() yields a holder whose get() gives the started activity.
        activity = GameRunner.launch().get()
        // The destination alone is not enough: the test waits until the lucky-wheel tile is shown,
        // which is when the menu's buttons respond.
        runUntil { at(R.id.mainFragment) && shown("Lucky wheel") }
    }

    private fun openSettings() {
        // The !! makes a missing settings button fail here, not later inside a timeout.
        activity.findViewById<View>(R.id.iv_settings)!!.performClick()
        runUntil { at(R.id.settingsFragment) && shown("Sounds") }
    }

    /** The icon of the settings' first row, Sounds. */
    private fun soundIcon() = shadowOf(activity.findViewById<RecyclerView>(R.id.rv_settings).getChildAt(0)
        .findViewById<ImageView>(R.id.iv_icon).drawable).createdFromResId

    /**
     * Sounds start on, are toggled off, stay silent across a navigation, and stay off after the
     * app restarts.
     */
    @Test
    fun theSoundSettingPersistsAndSilencesSounds() {
        startAtMainMenu()
        openSettings()
        // The sound manager keeps its pool in a Lazy, so reading .value here also creates the pool
        // if nothing has played yet.
        val pool = app.soundManager.javaClass.getDeclaredField("soundPool").apply { isAccessible = true }
            .get(app.soundManager).let { (it as Lazy<*>).value as SoundPool }
        // This is the list object held by Robolectric's SoundPool shadow; the reference is kept,
        // so later reads of size see sounds added after this line.
        val played = shadowOf(pool).javaClass.getDeclaredField("playedSounds").apply { isAccessible = true }
            .get(shadowOf(pool)) as List<*>
        // sound on (MyApplicationTest hears it play: the pool's shadow is not thread-safe, so a count here is not sure)
        tap("Statistics")
        // Going to Statistics with sound on: the test waits for the screen and for the stored
        // sound flag to still be true.
        runUntil { at(R.id.statisticsFragment) && runBlocking { data.isSoundEnabled() } }
        activity.onBackPressed()
        // The Sounds row must be visible again before it can be tapped.
        runUntil { at(R.id.settingsFragment) && shown("Sounds") }

        // A tap on the Sounds row toggles the stored setting.
        tap("Sounds")
        // Both the stored flag and the row's icon must change; the icon is read from the
        // drawable's resource id through its shadow.
        runUntil { runBlocking { !data.isSoundEnabled() } && soundIcon() == R.drawable.ic_sound_off }
        // Settling first lets any sound queued before the toggle land, so heard holds the count
        // from before the muted navigation.
        GameRunner.settle(2000)
        val heard = played.size
        tap("Statistics")
        runUntil { at(R.id.statisticsFragment) }
        GameRunner.settle(2000)
        // The navigation to Statistics after muting must add no played sound.
        assertEquals(heard, played.size)

        // the next start still has the sounds off
        GameRunner.end()
        // A second launch in the same test: GameRunner.end above tears the first one down, and the
        // stored setting must survive it.
        startAtMainMenu()
        openSettings()
        assertEquals(R.drawable.ic_sound_off, soundIcon())
    }

    /** Here the messaging token cannot be had: About still shows its rows, and the failure reaches no thread's end. */
    @Test
    fun aboutShowsItsRowsWithoutAToken() {
        // Collects every throwable that reaches the default handler, meaning any thread that dies
        // from an uncaught exception.
        val uncaught = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            startAtMainMenu()
            openSettings()
            tap("About")
            runUntil { at(R.id.aboutFragment) && shown("Token") && shown("Write us") }
            // The 3 s settle gives the failing token lookup time to finish before the list is
            // checked.
            GameRunner.settle(3000)
            assertEquals(emptyList<Throwable>(), uncaught)
        } finally {
            // Restored in finally so later tests keep the previous handler even if an assertion
            // above fails.
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    /**
     * Progress is seeded straight into the database, then Settings' Reset game must clear every
     * kind of it.
     */
    @Test
    fun resetGameZeroesProgressAndStatistics() {
        startAtMainMenu()
        val db = component.database
        val code = data.dbTypeCode
        runBlocking {
            // Marks the first question of topic 1 with status 2, the status that counts as solved
            // for getTotalSolvedQuestions.
            db.questionDao().getQuestions(code, 1).first().let { db.questionDao().updateQuestionStatus(code, 1, it.levelNum, it.questionId, 2) }
            db.levelDao().openLevel(code, 1, 1)
            db.topicDao().unlockTopic(code, 4)
            db.topicDao().addWrongAnswer(1)
            // The stored game time becomes 600, so waiting for 0 later shows that the reset ran.
            data.storeGameTime(600)
            // These preconditions make sure the zeros checked after the reset come from the reset
            // and not from a fresh database.
            assertTrue(db.questionDao().getTotalSolvedQuestionsInGame(code)!! > 0)
            assertTrue(db.topicDao().getStrikes(1)!! > 0)
        }
        openSettings()
        tap("Reset game")
        // The first tap only opens a confirmation that shows a "Reset" button.
        runUntil { shown("Reset") }
        tap("Reset")
        // Waits for the game time to be zero and for one window only, that is, the confirmation
        // has closed.
        runUntil { runBlocking { data.getGameTime() == 0L } && GameRunner.windows(activity).size == 1 }
        runBlocking {
            assertEquals(0, db.questionDao().getTotalSolvedQuestionsInGame(code))
            // After the reset, no level may be started or purchased and no topic purchased.
            assertTrue(db.levelDao().getAll(code).none { it.isStarted || it.purchased })
            assertTrue(db.topicDao().getAll(code).none { it.purchased })
            assertEquals(0, db.topicDao().getStrikes(1))
        }
    }

    /**
     * A question solved in the database shows up as the Solved count on the Statistics screen.
     */
    @Test
    fun statisticsCountASolvedQuestion() {
        startAtMainMenu()
        val code = data.dbTypeCode
        val dao = component.database.questionDao()
        val solved = runBlocking {
            val before = dao.getTotalSolvedQuestions(code, 1)!!
            // Picks the first question not yet solved, so the count rises by exactly one; if all
            // were solved, first would throw NoSuchElementException.
            dao.getQuestions(code, 1).first { it.status != 2 }.let { dao.updateQuestionStatus(code, 1, it.levelNum, it.questionId, 2) }
            dao.getTotalSolvedQuestions(code, 1)!!.also { assertEquals(before + 1, it) }
        }
        openSettings()
        tap("Statistics")
        runUntil { at(R.id.statisticsFragment) && shown("Find the Differences") }
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)!!
        // Pairs each laid-out row's title and progress texts; a row lacking one of the views gives
        // the string "null" for it.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
            .map { it.findViewById<TextView>(R.id.tv_txt)?.text.toString() to it.findViewById<TextView>(R.id.tv_progress)?.text.toString() }
        assertEquals("Find the Differences", rows[0].first)
        // The third row carries the solved count, for example ("Solved", "1") when nothing was
        // solved before.
        assertEquals("Solved" to "$solved", rows[2])
    }

    /** The first solved question grants a free spin: the main menu offers the wheel, whose first spin lands on COINS_5. */
    @Test
    fun aWheelSpinAddsItsCoins() {
        // One solved question is counted before launch, which grants the free spin; this test
        // launches by itself instead of using startAtMainMenu.
        runBlocking { data.incrementSolvedQuestionsCounter() }
        activity = GameRunner.launch().get()
        runUntil { shown("Spin now") }
        val before = coins()
        tap("Spin now")
        // The spin counter must read "1" before the wheel is touched.
        runUntil { at(R.id.luckyWheelFragment) && activity.findViewById<TextView>(R.id.selected_text)?.text == "1" }
        val wheel = activity.findViewById<LuckyWheelView>(R.id.lucky_wheel)!!
        // The touch point is computed from the width, so layout must have run first.
        runUntil { wheel.width > 0 }
        // a tap on the wheel's centre spins it
        val x = wheel.width / 2f
        // The point is horizontally centred and 15% of the wheel's height below its top margin;
        // for a 1000-pixel wheel with a 100-pixel margin, y is 250.
        val y = wheel.luckyWheelTopMargin + wheel.luckyWheelHeight * 0.15f
        // A down and an up at the same point and time form a tap for the wheel's touch handling.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            wheel.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), it, x, y, 0))
        }
        // Waiting for the spin to stop as well as for the coins to rise keeps the checks below
        // from running mid-spin.
        runUntil { coins() > before && !wheel.isSpinning }
        assertEquals(before + ELuckyItem.COINS_5.coinsAmount, coins())
        // The single free spin is used up, and the label shows the same zero.
        assertEquals(0, runBlocking { data.getLuckyWheelSpinAmount() })
        assertEquals("0", activity.findViewById<TextView>(R.id.selected_text).text)
    }

    /** The header's coins open the market. */
    private fun openMarket() {
        activity.findViewById<View>(R.id.layout_get_coins)!!.performClick()
        // The market is ready once the "600 coins" row is shown.
        runUntil { at(R.id.marketFragment) && shown("600 coins") }
    }

    /**
     * Watching the market's video row adds 60 coins once the rewarded ad has loaded.
     */
    @Test
    fun theMarketVideoRowAddsItsCoins() {
        // the ad helper is process-wide: an ad an earlier test left loaded would report to that test's manager
        RewardedHelper::class.java.getDeclaredField("rewardedAd").apply { isAccessible = true }.set(null, null)
        // The cleared field must reload for this test's screens, which the wait below checks after
        // the market opens.
        startAtMainMenu()
        openMarket()
        val before = coins()
        // The row is only tapped once an ad is loaded, so the tap has something to show.
        runUntil { RewardedHelper::class.java.getDeclaredField("rewardedAd").apply { isAccessible = true }.get(null) != null }
        // Scrolling to position 8 makes the RecyclerView bind the video row so its text can be
        // found and tapped.
        activity.findViewById<RecyclerView>(R.id.recycler_view)!!.scrollToPosition(8)
        runUntil { shown("Watch a video: +60") }
        tap("Watch a video: +60")
        // No assertion follows: if the coins never reach exactly before + 60, runUntil fails on
        // its timeout.
        runUntil { coins() == before + 60 }
    }

    /**
     * A coin-pack purchase here reports no purchase event and changes neither the coins nor the
     * ads flag.
     */
    @Test
    fun aCoinPackPurchaseAnswersUnpaidAndAddsNothing() {
        startAtMainMenu()
        openMarket()
        val events = mutableListOf<PurchaseManager.PurchaseEvent>()
        // UNDISPATCHED starts the collection at once on this thread, so it is already subscribed
        // when the price button is clicked.
        val collector = CoroutineScope(Dispatchers.Main).launch(start = CoroutineStart.UNDISPATCHED) {
            component.purchaseManager.events.collect { events += it }
        }
        val before = coins()
        // Despite its name, this is the whole list; the row is the first child whose title reads
        // "600 coins".
        val row = activity.findViewById<RecyclerView>(R.id.recycler_view)
        (0 until row.childCount).map { row.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_title)?.text == "600 coins" }
            .findViewById<View>(R.id.btn_price).performClick()
        GameRunner.settle(2000)
        // Cancelled before the checks, so the collector stops adding events while they are read.
        collector.cancel()
        assertTrue(events.isEmpty())
        assertEquals(before, coins())
        assertFalse(runBlocking { data.isAdsRemoved() })
        // The market must still be on screen: the failed purchase does not navigate away.
        assertTrue(at(R.id.marketFragment))
    }
}
