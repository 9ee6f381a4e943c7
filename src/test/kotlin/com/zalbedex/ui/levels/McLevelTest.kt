/*
 * Plays the multiple-choice Colours level through the real UI, launched by GameRunner with the
 * server document data-worldwide narrowed to topic 3. Each test starts from a fresh install set up
 * as a returning player and reaches the level list through the main menu's Play. It then clicks
 * shown texts and waits for what appears, and reads coins and level rows from the data sync
 * manager and the Room database. The tests cover the full score and its prize, doubled by the ad,
 * a wrong answer, the stored score and opened level, the remove-one-answer hint and the wait
 * before a retry. In @After, GameRunner.end ends the activities and runs the main looper.
 */
package com.zalbedex.ui.levels

import android.app.Activity
import com.zalbedex.app.MyApplication
import com.zalbedex.di.AppComponent
import com.zalbedex.findthedifference.R
import com.zalbedex.ui.GameRunner
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A multiple-choice level played from the main menu: the content's only topic, Colours (level 1: Red, Blue, Green). */
@RunWith(RobolectricTestRunner::class)
class McLevelTest {
    /**
     * Getters, so every read sees the current application and its latest coin amount.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MyApplication
    private val coins get() = runBlocking { app.dataSyncManager.getCoinsAmount() }
    private val code get() = app.dataSyncManager.dbTypeCode
    private val db get() = (app.generatedComponent() as AppComponent).database

    @Before
    fun returningPlayer() {
        // Empties the preferences and then stores the flags of a player who has seen the welcome
        // and had today's free spin.
        GameRunner.freshInstall()
        // past the welcome, with today's free spin had (a question's start would offer the wheel otherwise)
        runBlocking {
            app.dataSyncManager.storeShouldShowWelcome(false)
            app.dataSyncManager.storeReceivedFirstFreeSpin(true)
            app.dataSyncManager.setLastFreeSpinDate(System.currentTimeMillis())
        }
    }

    @After
    fun end() = GameRunner.end()

    /** Runs [block] with the Colours topic the only one, its levels shown (from the main menu's Play). */
    private fun <T> onColoursLevels(block: (Activity) -> T): T = GameRunner.withServerDocument("data-worldwide", { doc ->
        val data = JSONObject(doc)
        // Copies the entries whose key is 3: topicList keeps topic id 3 and questionList keeps the
        // questions of topic 3.
        fun keep(list: String, key: String) = JSONArray().also { kept ->
            val all = data.getJSONArray(list)
            for (i in 0 until all.length()) if (all.getJSONObject(i).getInt(key) == 3) kept.put(all.get(i))
        }
        data.put("topicList", keep("topicList", "id")).put("questionList", keep("questionList", "topicId")).toString()
    }) {
        val activity = GameRunner.launch().get()
        // "Lucky wheel" showing means the main menu has been reached.
        GameRunner.settle { "Lucky wheel" in GameRunner.texts(activity) }
        GameRunner.click(activity, "Play")
        GameRunner.settle { "Level 1" in GameRunner.texts(activity) }
        block(activity)
    }

    private fun startLevel(activity: Activity, action: String = "Play") {
        GameRunner.click(activity, action)
        // "Hints" together with "1/3" means the first of three questions is open.
        GameRunner.settle { "Hints" in GameRunner.texts(activity) && "1/3" in GameRunner.texts(activity) }
    }

    /** Answers the open question with [answer]; the next question ([next] "i/3") or the result then shows. */
    private fun answer(activity: Activity, answer: String, next: String?) {
        GameRunner.click(activity, answer)
        GameRunner.settle { if (next != null) next in GameRunner.texts(activity) else "Collect" in GameRunner.texts(activity) }
    }

    private fun playLevel1(activity: Activity, vararg answers: String) {
        startLevel(activity)
        // Worked steps: answers 0 and 1 wait for "2/3" and "3/3". The third answer passes null and
        // waits for "Collect" on the result.
        answers.forEachIndexed { i, a -> answer(activity, a, if (i < 2) "${i + 2}/3" else null) }
    }

    @Test
    fun answeringEveryQuestionRightGivesTheFullScoreAndItsPrizeWhichAnAdDoubles() = onColoursLevels { activity ->
        val before = coins
        playLevel1(activity, "Red", "Blue", "Green")
        GameRunner.settle { "60" in GameRunner.texts(activity) }
        val texts = GameRunner.texts(activity)
        assertTrue(listOf("Level 1", "100%", "3/3", "60").all { it in texts })
        // Three right answers pay 60 coins.
        assertEquals(before + 60, coins)

        GameRunner.click(activity, "Double up")
        GameRunner.settle { "+120" in GameRunner.texts(activity) }
        // The ad pays the 60 again, so the total is 120 above the start.
        assertEquals(before + 120, coins)
    }

    @Test
    fun aWrongAnswerLowersTheScore() = onColoursLevels { activity ->
        playLevel1(activity, "Red", "Purple", "Green")
        // One wrong answer of three shows 66%, because 2/3 is 66.67 and the shown percentage drops
        // the fraction.
        GameRunner.settle { "66%" in GameRunner.texts(activity) }
        assertTrue(listOf("66%", "2/3").all { it in GameRunner.texts(activity) })
    }

    @Test
    fun theLevelsShowTheNewScoreAndTheLevelItOpened() = onColoursLevels { activity ->
        assertFalse("Result: 100%" in GameRunner.texts(activity))
        playLevel1(activity, "Red", "Blue", "Green")
        GameRunner.click(activity, "Collect")
        GameRunner.settle { "Result: 100%" in GameRunner.texts(activity) }
        assertTrue("Result: 100%" in GameRunner.texts(activity))
        // Topic 3, level 1 is stored with a score of 3.
        assertEquals(3, runBlocking { db.levelDao().getLevel(code, 3, 1)!!.score })
        // level 2 opens at a topic score of 2: its Play shows
        assertTrue("Play" in GameRunner.texts(activity))
    }

    @Test
    fun removeOneAnswerHidesAWrongAnswerForFortyCoins() = onColoursLevels { activity ->
        runBlocking { app.dataSyncManager.increaseCoinsAmount(100) }
        startLevel(activity)
        val before = coins
        GameRunner.click(activity, "Hints")
        GameRunner.settle { "Remove one answer" in GameRunner.texts(activity) }
        GameRunner.click(activity, "Remove one answer")
        val wrong = listOf("Green", "Yellow", "Purple")
        // Waits until exactly two of the three wrong answers remain shown. Red, the right answer,
        // stays.
        GameRunner.settle { wrong.count { it in GameRunner.texts(activity) } == 2 }
        assertEquals(2, wrong.count { it in GameRunner.texts(activity) })
        assertTrue("Red" in GameRunner.texts(activity))
        assertEquals(before - 40, coins)
    }

    @Test
    fun theWaitingTimeBlocksARetryUntilItPasses() {
        // Stores a result for level 1 and a last try the given number of minutes ago.
        fun triedLevel1(minutesAgo: Long) = runBlocking {
            db.levelDao().updateLevelResult(code, 3, 1, 1, 1)
            db.levelDao().updateLevelTime(code, 3, 1, System.currentTimeMillis() - minutesAgo * 60_000)
        }
        onColoursLevels { activity ->
            triedLevel1(1)
            // Going back to the main menu and in again makes the level list read the stored try.
            GameRunner.navHost(activity)!!.navController.popBackStack()
            GameRunner.settle { GameRunner.destination(activity) == R.id.mainFragment }
            GameRunner.click(activity, "Play")
            GameRunner.settle { "Retry" in GameRunner.texts(activity) }
            GameRunner.click(activity, "Retry")
            GameRunner.settle { GameRunner.destination(activity) == R.id.levelsMcRetryDialogFragment }
            assertEquals(R.id.levelsMcRetryDialogFragment, GameRunner.destination(activity))
            // A try one minute ago is still inside the wait, so the retry opens the resting
            // dialog.
            assertTrue("Level 1 is resting" in GameRunner.texts(activity))

            // the five minutes since the last try are over
            triedLevel1(6)
            // Pops back to the main menu while keeping the main menu itself.
            GameRunner.navHost(activity)!!.navController.popBackStack(R.id.mainFragment, false)
            GameRunner.settle { GameRunner.destination(activity) == R.id.mainFragment }
            GameRunner.click(activity, "Play")
            GameRunner.settle { "Retry" in GameRunner.texts(activity) }
            startLevel(activity, "Retry")
            // With the wait over, Retry opens the question screen.
            assertEquals(R.id.questionMcFragment, GameRunner.destination(activity))
        }
    }
}
