/*
 * Robolectric tests run at a fixed w400dp-h1000dp screen, starting from the main menu of a freshly
 * installed app with the welcome already seen. They walk from Play through topics and levels to
 * the question lists by clicking visible texts, and check what locks, unlock offers, coin prices
 * and a solved level do to the database and to the coins. Each wait is a GameRunner.settle on a
 * destination or a text, so a step that never happens shows up as a failed assertion after it.
 */
package com.zalbedex.ui.topics

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.zalbedex.app.MyApplication
import com.zalbedex.di.AppComponent
import com.zalbedex.findthedifference.R
import com.zalbedex.ui.GameRunner
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** From the main menu through topics and levels to the question lists, and what progress opens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class TopicsAndLevelsTest {

    /**
     * The application is taken from GameRunner, and the database from its DI component.
     */
    private val app = GameRunner.app as MyApplication
    private val db = (app.generatedComponent() as AppComponent).database

    @After
    fun end() = GameRunner.end()

    /** A returning player (past the welcome) on the main menu; screens not written yet open empty. */
    private fun startOnMainMenu(): FragmentActivity {
        GameRunner.freshInstall()
        runBlocking { app.dataSyncManager.storeShouldShowWelcome(false) }
        val activity = GameRunner.launch(emptyMissingScreens = true).get() as FragmentActivity
        // A 90 s budget covers the first content download after freshInstall.
        GameRunner.settle(90_000) { "Lucky wheel" in GameRunner.texts(activity) }
        return activity
    }

    private fun settleOn(activity: Activity, destination: Int) = GameRunner.settle { GameRunner.destination(activity) == destination }

    /**
     * This waits and then answers, so a missing text returns false instead of failing; the callers
     * decide whether to assert.
     */
    private fun shows(activity: Activity, text: String): Boolean {
        GameRunner.settle { text in GameRunner.texts(activity) }
        return text in GameRunner.texts(activity)
    }

    /** Clicks the row (or button) showing [text], once it shows. */
    private fun click(activity: Activity, text: String) {
        // The text itself is the failure message, naming the row that never showed.
        assertTrue(text, shows(activity, text))
        GameRunner.click(activity, text)
    }

    private fun back(activity: Activity, destination: Int) {
        activity.onBackPressed()
        settleOn(activity, destination)
    }

    /**
     * Uses the adapter's item count, which counts rows not laid out too, unlike the view's child
     * count.
     */
    private fun listSize(activity: Activity, id: Int) = activity.findViewById<RecyclerView>(id).adapter!!.itemCount

    /**
     * Each topic type opens its own screens: word questions go to levels and then a question list,
     * multiple choice goes to its levels, and find the difference goes straight to its questions.
     */
    @Test
    fun eachKindOfTopicLeadsToItsQuestions() {
        val activity = startOnMainMenu()
        click(activity, "Play")
        settleOn(activity, R.id.topicsFragment)
        listOf("Find the Differences", "Shapes", "Colours", "More Shapes").forEach { assertTrue(it, shows(activity, it)) }

        // word questions: the topic's levels, then a level's questions
        click(activity, "Shapes")
        settleOn(activity, R.id.levelsFragment)
        click(activity, "Level 1")
        settleOn(activity, R.id.allQuestionsFragment)
        // Level 1 of Shapes holds 3 questions, the same count the splash test finds in the stored
        // levels.
        GameRunner.settle { listSize(activity, R.id.recycler_view) == 3 }
        assertEquals(3, listSize(activity, R.id.recycler_view))
        back(activity, R.id.levelsFragment)
        back(activity, R.id.topicsFragment)

        // multiple choice: its levels
        click(activity, "Colours")
        settleOn(activity, R.id.levelsMcFragment)
        assertEquals(R.id.levelsMcFragment, GameRunner.destination(activity))
        back(activity, R.id.topicsFragment)

        // find the difference: the topic's questions, one leads to its question screen
        click(activity, "Find the Differences")
        settleOn(activity, R.id.allQuestionsFtdFragment)
        // The find-the-difference topic lists its 6 questions directly.
        GameRunner.settle { listSize(activity, R.id.recycler_view) == 6 }
        assertEquals(6, listSize(activity, R.id.recycler_view))
        click(activity, "1")
        settleOn(activity, R.id.questionFtdFragment)
        assertEquals(R.id.questionFtdFragment, GameRunner.destination(activity))
    }

    /**
     * Choosing Open on a locked topic or level does not purchase it: the lock text stays and the
     * level is not marked purchased.
     */
    @Test
    fun aLockedTopicOrLevelStaysLockedUnpaidAndOffersItsUnlock() {
        val activity = startOnMainMenu()
        click(activity, "Play")
        settleOn(activity, R.id.topicsFragment)
        // The topic-lock text shows the count still needed, 6 here for More Shapes.
        assertTrue(shows(activity, "Solve 6 more questions to open"))
        click(activity, "More Shapes")
        assertTrue(shows(activity, "Open More Shapes now for 2.49USD?"))
        click(activity, "Open")
        // Settling 3 s gives any purchase answer time to arrive before the screen and texts are
        // checked.
        GameRunner.settle(3000)
        assertEquals(R.id.topicsFragment, GameRunner.destination(activity))
        assertTrue("Solve 6 more questions to open" in GameRunner.texts(activity))

        click(activity, "Shapes")
        settleOn(activity, R.id.levelsFragment)
        assertTrue(shows(activity, "Solve 2 more questions to open"))
        click(activity, "Level 2")
        assertTrue(shows(activity, "Open level 2 now for 0.99USD?"))
        click(activity, "Open")
        GameRunner.settle(3000)
        assertEquals(R.id.levelsFragment, GameRunner.destination(activity))
        assertTrue("Solve 2 more questions to open" in GameRunner.texts(activity))
        // Level 2 of topic 2 must not be stored as purchased after the unanswered purchase.
        runBlocking { assertFalse(db.levelDao().getLevel("worldwide", 2, 2)!!.purchased) }
    }

    @Test
    fun aFindTheDifferenceQuestionLockedByCoinsOpensForItsCoins() {
        val activity = startOnMainMenu()
        val sync = app.dataSyncManager
        // Subtracting all but 60 leaves exactly 60 coins, whatever the start amount.
        runBlocking { sync.decreaseCoinsAmount(sync.getCoinsAmount() - 60) }
        click(activity, "Play")
        click(activity, "Find the Differences")
        settleOn(activity, R.id.allQuestionsFtdFragment)
        // Reads the lock of question 6 in topic 1 straight from the database.
        fun locked() = runBlocking { db.questionDao().loadQuestion("worldwide", 1, 6).isQuestionFtdLocked }

        // too few coins: free coins are offered, the question stays locked
        click(activity, "100")
        assertTrue(shows(activity, "Free coins"))
        click(activity, "Not now")
        assertTrue(locked())

        // 60 + 50 = 110 coins, enough for the price of 100, leaving 10 as checked below.
        runBlocking { sync.increaseCoinsAmount(50) }
        click(activity, "100")
        GameRunner.settle { !locked() }
        assertFalse(locked())
        assertEquals(10, runBlocking { sync.getCoinsAmount() })
        // Once unlocked, the price label no longer shows.
        GameRunner.settle { "100" !in GameRunner.texts(activity) }
        assertFalse("100" in GameRunner.texts(activity))
    }

    /**
     * Solving the last open question of Shapes finishes level 1 and shows a reward dialog for each
     * thing it finished or opened; each Collect pays, and Double up pays the first reward again.
     */
    @Test
    fun solvingALevelsLastQuestionShowsWhatItFinishedAndOpenedAndCollectPaysEach() {
        val activity = startOnMainMenu()
        // the rest of Shapes was solved since the game started
        runBlocking { for (id in listOf(201, 202, 204, 205, 206)) db.questionDao().let { it.saveQuestion(it.loadQuestion("worldwide", 2, id).apply { status = 2 }) } }
        val coins = runBlocking { app.dataSyncManager.getCoinsAmount() }
        click(activity, "Play")
        click(activity, "Shapes")
        click(activity, "Level 1")
        GameRunner.settle { listSize(activity, R.id.recycler_view) == 3 }
        // The third row of Level 1 is opened through its view holder, and the answer is then typed
        // one letter button at a time.
        activity.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        "TRIANGLE".forEach { click(activity, it.toString()) }

        // The dialogs are expected in this order, each after the previous one's Collect.
        val messages = listOf("You finished level 1!", "You finished level 2!", "Level 2 unlocked!", "You finished Shapes!", "More Shapes is now open!")
        for (message in messages) {
            assertTrue(message, shows(activity, message))
            if (message == messages[0]) { // a rewarded ad pays the reward again
                click(activity, "Double up")
                // "+160" is shown after Double up, twice the reward of 80.
                assertTrue(shows(activity, "+160"))
            }
            click(activity, "Collect")
        }
        GameRunner.settle(2000)
        // The expected gain is 20 + 320 + 400 = 740 coins over the amount before the question was
        // solved.
        assertEquals(coins + 20 + 4 * 80 + 2 * 200, runBlocking { app.dataSyncManager.getCoinsAmount() })
    }
}
