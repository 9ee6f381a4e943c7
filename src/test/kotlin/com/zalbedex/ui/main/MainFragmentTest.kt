/*
 * Checks where the main menu's buttons lead for a returning player. Setup resets the install and
 * stores the welcome flag as false. Each test then launches, waits until the menu shows its
 * lucky-wheel tile, and clicks buttons by their visible text. open reports the destination a click
 * reaches and pops back to the main fragment, so one test can try several buttons in turn.
 */
package com.zalbedex.ui.main

import android.app.Activity
import com.zalbedex.app.MyApplication
import com.zalbedex.findthedifference.R
import com.zalbedex.ui.GameRunner
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainFragmentTest {

    /** A player past the welcome (its flag is stored by storeShouldShowWelcome) starts on the main menu. */
    @Before
    fun returningPlayer() {
        GameRunner.freshInstall()
        runBlocking { (RuntimeEnvironment.getApplication() as MyApplication).dataSyncManager.storeShouldShowWelcome(false) }
    }

    @After
    fun end() = GameRunner.end()

    private fun mainMenu(): Activity {
        val activity = GameRunner.launch(emptyMissingScreens = true).get()
        // the buttons work once the menu has its data, when the lucky-wheel tile shows
        GameRunner.settle { "Lucky wheel" in GameRunner.texts(activity) }
        return activity
    }

    /** Clicks [text] on the main menu and tells where it led, then goes back. */
    private fun open(activity: Activity, text: String): Int? {
        GameRunner.click(activity, text)
        GameRunner.settle { GameRunner.destination(activity) != R.id.mainFragment }
        return GameRunner.destination(activity).also {
            // Waiting for the main fragment again makes the next click start from the menu.
            GameRunner.navHost(activity)!!.navController.popBackStack()
            GameRunner.settle { GameRunner.destination(activity) == R.id.mainFragment }
        }
    }

    @Test
    fun playOpensTheTopicsAndTheTilesTheMarketAndTheLuckyWheel() {
        val activity = mainMenu()
        assertEquals(R.id.topicsFragment, open(activity, "Play"))
        assertEquals(R.id.marketFragment, open(activity, "Get coins"))
        assertEquals(R.id.luckyWheelFragment, open(activity, "Lucky wheel"))
    }

    @Test
    fun withASingleTopicPlayOpensItsLevels() = GameRunner.withServerDocument("data-worldwide", { doc ->
        val data = JSONObject(doc)
        // keep returns the entries of a list whose given key equals 3, checking topics by id and
        // questions by topicId, so the rewritten document holds one topic and only its questions.
        fun keep(list: String, key: String) = JSONArray().also { kept ->
            val all = data.getJSONArray(list)
            for (i in 0 until all.length()) if (all.getJSONObject(i).getInt(key) == 3) kept.put(all.get(i))
        }
        // put replaces both arrays in the parsed document before it is turned back into text.
        data.put("topicList", keep("topicList", "id")).put("questionList", keep("questionList", "topicId")).toString()
    }) {
        assertEquals(R.id.levelsMcFragment, open(mainMenu(), "Play"))
    }
}
