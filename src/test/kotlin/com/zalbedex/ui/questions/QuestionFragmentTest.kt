/*
 * Plays word questions of topic 2 through the real activity. open resets the install, makes the
 * player a returning one with 1000 extra coins, waits for the main menu and then navigates
 * straight to the question screen with its QuestionArgs. The board helpers read the
 * blocks-keyboard layout, whose first child holds a block part and a key part, each a group of
 * rows of letter cells. Coins and question status are read back from the data store and the
 * database. Every wait goes through runUntil, which fails after 30 seconds and reports the current
 * destination and the visible texts.
 */
package com.zalbedex.ui.questions

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.navigation.fragment.NavHostFragment
import com.zalbedex.app.MyApplication
import com.zalbedex.customViews.MaskOverlayView
import com.zalbedex.customViews.ZoomLayout
import com.zalbedex.db.models.PointModel
import com.zalbedex.dataClasses.QuestionArgs
import com.zalbedex.di.AppComponent
import com.zalbedex.enums.ETopicType
import com.zalbedex.findthedifference.R
import com.zalbedex.ui.main.MainActivity
import com.zalbedex.ui.GameRunner
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The word topic "Shapes" (topic 2) of the stand-in content: level 1 CIRCLE, SQUARE, TRIANGLE; level 2 a zoom, a tap and a mask picture. */
@RunWith(RobolectricTestRunner::class)
class QuestionFragmentTest {

    private val app = RuntimeEnvironment.getApplication() as MyApplication
    private val component = app.generatedComponent() as AppComponent
    private val sync get() = component.dataSyncManager
    private lateinit var game: ActivityController<Activity>
    private lateinit var activity: MainActivity

    @After
    fun end() = GameRunner.end()

    private fun runUntil(done: () -> Boolean) {
        val reached = GameRunner.runUntil(30_000, done)
        // The message names the destination's resource entry and the texts on screen, so a timeout
        // shows where the game stopped.
        assertTrue("${GameRunner.destination(activity)?.let { activity.resources.getResourceEntryName(it) }} ${GameRunner.texts(activity)}", reached)
    }

    private val navHost get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    private val screen get() = navHost.childFragmentManager.primaryNavigationFragment as QuestionFragment
    private val board get() = screen.requireBinding().blocksKeyboardLayout
    private fun coins() = runBlocking { sync.getCoinsAmount() }
    private fun question(id: Int) = runBlocking { component.database.questionDao().loadQuestion("worldwide", 2, id) }

    /** The blocks (0) or the keys (1) of the board, row by row. */
    private fun cells(part: Int) = ((board.getChildAt(0) as ViewGroup).getChildAt(part) as ViewGroup).children
        .flatMap { (it as ViewGroup).children }.map { it as TextView }.toList()

    private fun blocks() = cells(0).joinToString("") { it.text }

    /**
     * Each letter clicks the first shown key with that text, so keys already used or hidden are
     * skipped; idling after each click lets the board update before the next letter.
     */
    private fun type(word: String) = word.forEach { letter ->
        cells(1).first { it.isShown && it.text == letter.toString() }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts the game and, from the main menu, opens question [id], number [num] of 3 in [level], as its level list does. */
    private fun open(id: Int, num: Int, level: Int = 1) {
        GameRunner.freshInstall()
        runBlocking {
            sync.storeShouldShowWelcome(false) // a returning player, who starts on the main menu
            sync.increaseCoinsAmount(1000)
        }
        game = GameRunner.launch()
        activity = game.get() as MainActivity
        GameRunner.settle { "Lucky wheel" in GameRunner.texts(activity) }
        // Navigating by id skips the topic and level lists; the arguments give topic 2, its type
        // and name, the level, 3 questions in it, the question id and its number.
        navHost.navController.navigate(
            R.id.questionFragment,
            bundleOf("questionArgs" to QuestionArgs(2, ETopicType.TYPE_NORMAL, "Shapes", level, 3, id, num))
        )
        runUntil { navHost.childFragmentManager.primaryNavigationFragment is QuestionFragment && cells(1).isNotEmpty() }
        GameRunner.settle(1000) // the screen's start checks (rating, wheel) read the unsolved state, as before a player types
    }

    /** Clicks the control that shows [text] in the top window. */
    private fun click(text: String) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)) // a pause between taps, as a player's
        runUntil { GameRunner.texts(activity).contains(text) }
        val found = ArrayList<View>().also { GameRunner.windows(activity).last().findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
        // The walk starts from the first shown match and climbs the parents to the first clickable
        // view, because the text may sit inside a clickable container.
        generateSequence(found.first { it.isShown }) { it.parent as? View }.first { it.isClickable }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens the hints dialog and picks [hint]. */
    private fun takeHint(hint: Int) {
        click(activity.getString(R.string.hints))
        click(activity.getString(hint))
    }

    @Test
    fun typingTheRightAnswerSolvesTheQuestionAddsItsPointsAndOffersTheNext() {
        open(201, 1)
        assertEquals(6, cells(0).size)
        val before = coins()
        type("CIRCLE")
        val binding = screen.requireBinding()
        // Status 2 and 20 more coins are stored after the solve, so the test waits for both and
        // for the answer text.
        runUntil { question(201).status == 2 && coins() == before + 20 && binding.tvAnswer.isShown }
        assertEquals("CIRCLE", binding.tvAnswer.text.toString())
        assertFalse(board.isShown)

        click(activity.getString(R.string.next))
        // Next reuses the screen with the arguments of question 202, number 2 of the same level;
        // the single question entry checked below shows it was not stacked.
        runUntil { screen.requireArguments().getSerializable("questionArgs") == QuestionArgs(2, ETopicType.TYPE_NORMAL, "Shapes", 1, 3, 202, 2) }
        assertEquals(1, navHost.navController.currentBackStack.value.count { it.destination.id == R.id.questionFragment })
    }

    @Test
    fun aWrongAnswerIsReportedAndCanBeErased() {
        open(202, 2)
        val before = coins()
        type("QSUARE")
        assertEquals("QSUARE", blocks())
        val wrong = activity.getColor(R.color.blocks_keyboard_wrong_text)
        // Every block turns the wrong-answer color once the whole wrong word is in, and the try
        // leaves status 1 and the coins unchanged.
        runUntil { cells(0).all { it.currentTextColor == wrong } }
        assertEquals(1, question(202).status)
        assertEquals(before, coins())

        // Trace: QSUARE; clicking the first two blocks erases Q and S, and typing S then Q refills
        // them, giving SQUARE.
        cells(0)[0].performClick()
        cells(0)[1].performClick()
        type("SQ")
        runUntil { question(202).status == 2 }
    }

    @Test
    fun theLetterHintsChangeTheBoardAndTakeTheirCoins() {
        open(203, 3)
        var before = coins()
        takeHint(R.string.reveal_one_letter_hint)
        // Revealing one letter costs 40 coins and fills only the first block, with T.
        runUntil { blocks() == "T" && coins() == before - 40 }

        before = coins()
        takeHint(R.string.remove_unnecessary_letters_hint)
        // Removing the unneeded letters costs 120 coins and leaves eight keys, which are exactly
        // the letters of TRIANGLE.
        runUntil { cells(1).size == 8 && coins() == before - 120 }
        assertEquals("TRIANGLE".toList().sorted(), cells(1).map { it.text[0] }.sorted())

        before = coins()
        takeHint(R.string.reveal_answer_hint)
        runUntil { blocks() == "TRIANGLE" && question(203).status == 2 }
        assertEquals(before - 300, coins())
        // The three hint counters of topic 2 add up to one use for each hint taken, and revealing
        // the answer cost 300.
        assertEquals(3, runBlocking { component.database.topicDao().getRevealLetterHintCount(2)!! +
            component.database.topicDao().getRemoveUnnecessaryLettersHintCount(2)!! + component.database.topicDao().getRevealAnswerHintCount(2)!! })
    }

    /** The round window of the mask over question [view]'s picture: its width, from the path the mask draws. */
    private fun maskWindow(view: View): Float {
        var xs = listOf<Float>()
        // view.draw runs on a Canvas with no bitmap whose drawPath is overridden.
        // approximate(0.5f) returns triples of fraction, x and y, so indexes 1, 4, 7 and so on are
        // the x values. Points on or beyond the view's edges are dropped, and each later path
        // replaces the points of the one before.
        view.draw(object : Canvas() {
            override fun drawPath(path: Path, paint: Paint) {
                val p = path.approximate(0.5f)
                xs = (1 until p.size step 3).map { p[it] }.filter { it > 0f && it < view.width }
            }
        })
        return xs.max() - xs.min()
    }

    @Test
    fun thePictureHintsShowMoreOfThePictureAndTakeTheirCoins() {
        open(204, 1, level = 2)
        val zoom = screen.requireBinding().layoutQuestionImage.getChildAt(0) as ZoomLayout
        runUntil { zoom.smoothZoom == 3f }
        var before = coins()
        takeHint(R.string.image_zoom_out_hint)
        // The zoom picture starts at a zoom of 3, and the zoom-out hint halves it to 1.5 for 100
        // coins.
        runUntil { zoom.smoothZoom == 1.5f && coins() == before - 100 }

        // The game is ended first because open launches a fresh one for the mask question.
        GameRunner.end()
        open(206, 3, level = 2)
        val mask = screen.requireBinding().layoutQuestionImage.let { it.getChildAt(it.childCount - 1) }
        runUntil { maskWindow(mask) > 0f }
        val window = maskWindow(mask)
        before = coins()
        takeHint(R.string.reveal_more_of_the_pic)
        // Revealing more of the picture costs 100 coins and doubles the width of the window in the
        // mask, which is the last child over the picture.
        runUntil { maskWindow(mask) == window * 2 && coins() == before - 100 }
    }

    @Test
    fun theTapPictureOpensFourHolesThenOffersFreeCoins() {
        open(205, 2, level = 2)
        val mask = screen.requireBinding().layoutQuestionImage.children.first { it is MaskOverlayView }
        // The mask's private points field holds the holes tapped so far.
        @Suppress("UNCHECKED_CAST")
        val holes = MaskOverlayView::class.java.getDeclaredField("points").apply { isAccessible = true }.get(mask) as List<PointModel>
        val before = coins()
        for (n in 1..5) {
            val time = SystemClock.uptimeMillis()
            // Five taps along a middle line: for a width of 600 the x values are 100, 200, 300,
            // 400 and 500, each at y 300.
            mask.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, mask.width * n / 6f, mask.width / 2f, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            // The count grows with each tap and stops at four, so the fifth tap adds nothing.
            assertEquals(minOf(n, 4), holes.size)
        }
        // After the fourth hole a free-coins video is offered, and no coins have been taken.
        runUntil { "Watch a short video and get 60 coins." in GameRunner.texts(activity) }
        assertEquals(before, coins())
    }

    @Test
    fun theFeaturedGameShowsOnceTheSolvedQuestionsReachItsCountAndItsDownloadPaysItsReward() {
        open(201, 1)
        // The featured-game dialog is expected after this solve, starting from a stored solved
        // count of 69.
        runBlocking { component.dataStoreManager.setSolvedQuestionsCount(69) }
        type("CIRCLE")
        click(activity.getString(R.string.next))
        runUntil { "Download our game and get 300 coins!" in GameRunner.texts(activity) }
        val picture = GameRunner.windows(activity).last().findViewById<ImageView>(R.id.iv_game_icon)
        // The game icon loads after the dialog shows, so the download tap waits for it.
        runUntil { picture.drawable != null }
        val before = coins()
        GameRunner.click(activity, activity.getString(R.string.download))
        // The download pays 300 coins and starts an activity, the store page checked on the next
        // line.
        runUntil { coins() == before + 300 && shadowOf(app).peekNextStartedActivity() != null }
        assertEquals("market://details?id=com.example.featuredgame", shadowOf(app).nextStartedActivity.dataString)
        GameRunner.click(activity, activity.getString(R.string.download)) // a second tap pays nothing
        GameRunner.settle(2000)
        assertEquals(before + 300, coins())
        game.pause().resume() // back from the store page: the dialog closes

        runUntil { "Download our game and get 300 coins!" !in GameRunner.texts(activity) }
        // The screen now shows question 202, where next led, so SQUARE solves it.
        type("SQUARE")
        click("Collect") // level 2 opened
        click(activity.getString(R.string.next))
        // Next after the level dialog leads to question 203, number 3, and the featured-game
        // dialog stays away.
        runUntil { screen.requireArguments().getSerializable("questionArgs") == QuestionArgs(2, ETopicType.TYPE_NORMAL, "Shapes", 1, 3, 203, 3) }
        GameRunner.settle(2000)
        assertFalse("Download our game and get 300 coins!" in GameRunner.texts(activity))
    }
}
