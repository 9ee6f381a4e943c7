/*
 * Plays find-the-difference questions of topic 1 from a fresh install, as a player reaches them.
 * startToFirstQuestion launches, collects the welcome bonus and waits until question 1 is open
 * with its pictures loaded. Taps are mapped from the edited picture's pixels to the layout's
 * coordinates. Results are read from the question and topic rows, the stored coins, the back stack
 * and the texts on screen. Private fields of the layout and of the ad helpers are read
 * reflectively to tell when pictures and ads are ready.
 */
package com.zalbedex.ui.questions

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import android.os.SystemClock
import android.view.MotionEvent
import com.zalbedex.app.MyApplication
import com.zalbedex.customViews.ftd.FtdLayout
import com.zalbedex.dataClasses.QuestionArgs
import com.zalbedex.db.models.PointModel
import com.zalbedex.db.models.QuestionModel
import com.zalbedex.di.AppComponent
import com.zalbedex.findthedifference.R
import com.zalbedex.ui.GameRunner
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import app.utils.TimeUtils
import ads.InterstitialHelper
import ads.RewardedHelper
import vectorparts.PartsDrawable

/** A player's find-the-difference question, from the start of the game as it leads there. */
@RunWith(RobolectricTestRunner::class)
class QuestionFtdTest {
    private val app = RuntimeEnvironment.getApplication() as MyApplication
    private val component = app.generatedComponent() as AppComponent
    /**
     * Unlike a getter, sync is read only once, when the test instance is built.
     */
    private val sync = component.dataSyncManager
    private lateinit var game: ActivityController<Activity>
    private lateinit var activity: Activity

    @Before
    fun newPlayer() = GameRunner.freshInstall()

    @After
    fun endGame() = GameRunner.end()

    /** Starts the game; a screen on the way that is not written yet (another issue's) opens empty. */
    private fun startToFirstQuestion() {
        game = GameRunner.launch(emptyMissingScreens = true)
        activity = game.get()
        GameRunner.settle { destination() == R.id.welcomeDialogFragment }
        GameRunner.click(activity, "Collect") // the welcome bonus, over the first question
        awaitQuestion(1)
    }

    private fun destination() = GameRunner.destination(activity)

    /** Back to the topic's questions and into the first again, which then reads the progress stored meanwhile. */
    private fun reopenFirstQuestion() {
        activity.onBackPressed()
        GameRunner.settle { destination() == R.id.allQuestionsFtdFragment }
        GameRunner.click(activity, "1")
        awaitQuestion(1)
    }

    private fun backStack() = GameRunner.navHost(activity)!!.navController.currentBackStack.value.map { it.destination.id }

    /** The arguments of the question screen on the back stack. */
    private fun args() = GameRunner.navHost(activity)!!.navController.currentBackStack.value
        .last { it.destination.id == R.id.questionFtdFragment }.arguments!!.getSerializable("questionArgs") as QuestionArgs

    private fun ftdLayout() = activity.findViewById<FtdLayout>(R.id.layout_ftd)!!

    /**
     * Index 1 is the edited picture that tap aims at; awaitQuestion waits until no entry is null.
     */
    @Suppress("UNCHECKED_CAST")
    private fun pictures() = FtdLayout::class.java.getDeclaredField("pictures").apply { isAccessible = true }
        .get(ftdLayout()) as Array<Bitmap?>

    private fun awaitQuestion(id: Int) = GameRunner.settle {
        // All three checks are needed, since the destination and arguments can change before the
        // new question's pictures load.
        destination() == R.id.questionFtdFragment && args().questionId == id && pictures().all { it != null }
    }

    private fun question(id: Int) = runBlocking { component.database.questionDao().loadQuestion("worldwide", 1, id) }

    private fun click(id: Int) {
        // Windows are searched from the top, so a view in a dialog wins over one with the same id
        // beneath it.
        GameRunner.windows(activity).reversed().firstNotNullOf { it.findViewById<View>(id) }.performClick()
        GameRunner.settle(1500)
    }

    /** Taps the edited picture at (x, y) of its own pixels. */
    private fun tap(x: Float, y: Float) {
        val layout = ftdLayout()
        val picture = pictures()[1]!!
        // The picture is fitted into the layout's width and lower half. Example: a 1080 by 1920
        // layout and a 540 by 480 picture give scale min(2, 960 / 480) = 2, left (1080 − 1080) / 2
        // = 0 and top 960 + (960 − 960) / 2 = 960, so pixel (10, 20) is tapped at (20, 980).
        val scale = minOf(layout.width / picture.width.toFloat(), layout.height / 2f / picture.height)
        val left = (layout.width - picture.width * scale) / 2
        val top = layout.height / 2f + (layout.height / 2f - picture.height * scale) / 2
        val time = SystemClock.uptimeMillis()
        // A down and an up at the same point and time make one tap.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time, action, left + x * scale, top + y * scale, 0))
        GameRunner.settle(1500)
    }

    private fun tap(point: PointModel) = tap(point.x, point.y)

    /** A corner of the picture, away from every difference. */
    private fun miss() = tap(2f, 2f)

    /**
     * The star's numbered parts show progress; the reveal test expects a found part in the star
     * color and the others black.
     */
    private fun starPart(n: Int) = (activity.findViewById<View>(R.id.iv_star) as ImageView).drawable
        .let { it as PartsDrawable }.getPart("part_$n")!!.color

    @Test
    fun findingEveryDifferenceLeadsToTheFinishScreenWithItsMedalAnd20Coins() = runBlocking {
        startToFirstQuestion()
        val coins = sync.getCoinsAmount()
        miss() // the first question is the tutorial: a miss costs nothing
        question(1).ftdPoints.forEach { tap(it) }
        GameRunner.settle { destination() == R.id.questionFtdFinishFragment }
        assertEquals(R.id.questionFtdFinishFragment, destination())
        // Finding every stored difference pays 20 coins.
        assertEquals(coins + 20, sync.getCoinsAmount())
        val solved = question(1)
        assertEquals(2, solved.status)
        // No strike is stored, so the tutorial miss was not counted.
        assertEquals(0, solved.ftdStrikesCount)
        assertTrue(solved.solvingTime > 0)
        val medal = activity.findViewById<ImageView>(R.id.iv_medal)!!
        assertEquals(QuestionModel.getMedal(solved.solvingTime, 0).imageRes, shadowOf(medal.drawable).createdFromResId)
        // The stored time is multiplied by 1000 before formatting, and the result must be on the
        // finish screen.
        assertTrue(TimeUtils.formatDuration(solved.solvingTime * 1000) in GameRunner.texts(activity))

        // Next opens the level's next question; the first solve earns a free spin: the lucky wheel opens over it
        click(R.id.cv_next_question)
        // The wait looks for the wheel on the back stack; beneath it, the question screen already
        // holds question 2 of level 1.
        GameRunner.settle { R.id.luckyWheelFragment in backStack() }
        assertEquals(2, args().questionId)
        assertEquals(1, args().levelNum)
        assertEquals(listOf(R.id.questionFtdFragment, R.id.luckyWheelFragment), backStack().takeLast(2))
    }

    @Test
    fun solvingALevelsLastQuestionShowsItsDialogWhoseCollectPaysThenTheFinishScreen() = runBlocking {
        startToFirstQuestion()
        // With questions 2 and 3 solved, question 1 is the last open one of level 1, so solving it
        // shows the level dialog.
        for (id in 2..3) component.database.questionDao().saveQuestion(question(id).apply { status = 2 })
        val coins = sync.getCoinsAmount()
        question(1).ftdPoints.forEach { tap(it) }
        GameRunner.settle { "You finished level 1!" in GameRunner.texts(activity) }
        // the player leaves and comes back, then reads the dialog a while
        game.pause().resume()
        GameRunner.settle(3000)
        GameRunner.click(activity, "Collect")
        GameRunner.settle { destination() == R.id.questionFtdFinishFragment }
        assertEquals(R.id.questionFtdFinishFragment, destination())
        // 20 coins come from the question and 80 from the level dialog's Collect.
        assertEquals(coins + 20 + 80, sync.getCoinsAmount())
        // the time stored is the one the question was solved in, as the finish screen shows it
        assertTrue(TimeUtils.formatDuration(question(1).solvingTime * 1000) in GameRunner.texts(activity))
    }

    @Test
    fun nextWhenTheTopicsOtherQuestionsAreLockedOrSolvedLeavesTheFinishScreen() = runBlocking {
        startToFirstQuestion()
        val dao = component.database.questionDao()
        // With question 2 solved, 3 locked and 4 solved, no question is left to open, so next
        // returns to the topic's list.
        dao.saveQuestion(question(2).apply { status = 2 })
        dao.saveQuestion(question(3).apply { isQuestionFtdLocked = true })
        dao.saveQuestion(question(4).apply { status = 2 }) // level 2's other two are locked
        question(1).ftdPoints.forEach { tap(it) }
        GameRunner.settle { destination() == R.id.questionFtdFinishFragment }
        click(R.id.cv_next_question)
        GameRunner.settle { destination() != R.id.questionFtdFinishFragment }
        assertEquals(R.id.allQuestionsFtdFragment, destination())
    }

    @Test
    fun theBonusVideoAfterALevelsLastQuestionPaysItsCoinsAndLeavesWithNoInterstitial() = runBlocking {
        startToFirstQuestion()
        for (id in 2..3) component.database.questionDao().saveQuestion(question(id).apply { status = 2 })
        // Reopening makes the screen read the two solved questions stored just above.
        reopenFirstQuestion()
        component.dataStoreManager.setAdCounter(3) // the ad cycle offers the bonus video
        sync.setRateUsDialogAppeared(true) // interstitials are on for this session
        question(1).ftdPoints.forEach { tap(it) }
        GameRunner.settle { "You finished level 1!" in GameRunner.texts(activity) }
        GameRunner.click(activity, "Collect")
        GameRunner.settle { destination() == R.id.questionFtdFinishFragment && "+120" in GameRunner.texts(activity) }
        val ad = { helper: Class<*>, field: String -> helper.getDeclaredField(field).apply { isAccessible = true }.get(null) }
        // Both static ad fields must hold a loaded ad before next is tapped.
        GameRunner.settle { ad(InterstitialHelper::class.java, "admobAd") != null && ad(RewardedHelper::class.java, "rewardedAd") != null }
        val coins = sync.getCoinsAmount()
        val interstitials = component.dataStoreManager.getInterstitialCount()
        click(R.id.cv_next_question)
        GameRunner.settle { destination() != R.id.questionFtdFinishFragment }
        GameRunner.settle(2000)
        // Next plays the bonus video and pays its 120 coins, and the unchanged interstitial count
        // shows no interstitial was shown.
        assertEquals(coins + 120, sync.getCoinsAmount())
        assertEquals(interstitials, component.dataStoreManager.getInterstitialCount())
        sync.setRateUsDialogAppeared(false)
    }

    @Test
    fun missesUseUpTheHeartsAndLeadToTheFailScreenWhoseRetryAndSkipOpenTheirQuestions() = runBlocking {
        component.dataStoreManager.setSolvedQuestionsCount(5) // past the tutorial and its prompts
        startToFirstQuestion()
        // Four misses keep the question open; the fifth leads to the fail screen.
        repeat(4) { miss() }
        assertEquals(R.id.questionFtdFragment, destination())
        miss()
        GameRunner.settle { destination() == R.id.questionFtdFailFragment }
        assertEquals(R.id.questionFtdFailFragment, destination())
        // The five strikes are stored both on the question and for topic 1.
        assertEquals(5, question(1).ftdStrikesCount)
        assertEquals(5, component.database.topicDao().getStrikes(1))

        click(R.id.cv_retry) // the same question, with every heart back
        awaitQuestion(1)
        repeat(4) { miss() }
        assertEquals(R.id.questionFtdFragment, destination())
        miss()
        GameRunner.settle { destination() == R.id.questionFtdFailFragment }
        // Skip opens question 2 in place of the failed one.
        click(R.id.cv_skip)
        awaitQuestion(2)
        assertEquals(2, args().questionId)
        // The back stack then ends with the list, the nested graph and a single question screen.
        assertEquals(listOf(R.id.allQuestionsFtdFragment, R.id.nav_ftd, R.id.questionFtdFragment), backStack().takeLast(3))
    }

    @Test
    fun revealOneDifferenceTakes40CoinsAndFindsOne() = runBlocking {
        startToFirstQuestion()
        val coins = sync.getCoinsAmount()
        click(R.id.layout_question) // asked once
        assertTrue("Reveal one difference for 40 coins?" in GameRunner.texts(activity))
        GameRunner.click(activity, "Reveal")
        GameRunner.settle(2000)
        // Confirming the reveal takes 40 coins, counts one use for topic 1 and colors the first
        // star part.
        assertEquals(coins - 40, sync.getCoinsAmount())
        assertEquals(1, component.database.topicDao().getRevealOneDifferenceCount(1))
        val star = ContextCompat.getColor(activity, R.color.ftd_star_color)
        assertEquals(listOf(star, Color.BLACK, Color.BLACK), (1..3).map { starPart(it) })

        click(R.id.layout_question) // then straight away
        GameRunner.settle(2000)
        // The second reveal colors the second part and brings the cost to 80, and the question
        // stays open.
        assertEquals(coins - 80, sync.getCoinsAmount())
        assertEquals(listOf(star, star, Color.BLACK), (1..3).map { starPart(it) })
        assertEquals(R.id.questionFtdFragment, destination())
    }
}
