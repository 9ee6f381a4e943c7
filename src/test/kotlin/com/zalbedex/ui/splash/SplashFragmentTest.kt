package com.zalbedex.ui.splash

import com.zalbedex.app.MyApplication
import com.zalbedex.di.AppComponent
import com.zalbedex.enums.ETopicType
import com.zalbedex.findthedifference.R
import com.zalbedex.ui.GameRunner
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class SplashFragmentTest {

    private val app = RuntimeEnvironment.getApplication() as MyApplication
    private val db = (app.generatedComponent() as AppComponent).database
    private val code = "worldwide"
    private val noInternet = "An internet connection is needed to download the game data."

    @Before
    fun firstInstall() {
        GameRunner.freshInstall()
    }

    @After
    fun end() = GameRunner.end()

    private fun backStack(activity: android.app.Activity) =
        GameRunner.navHost(activity)!!.navController.currentBackStack.value.map { it.destination.id }

    private fun leftSplash(activity: android.app.Activity) =
        GameRunner.destination(activity).let { it != null && it != R.id.splashFragment }

    @Test
    fun firstStartStoresTheServerContentAndTakesTheNewPlayerOnWithTheWelcomeBonus() = runBlocking {
        val coins = app.dataSyncManager.getCoinsAmount()
        val activity = GameRunner.launch().get()
        GameRunner.settle { GameRunner.destination(activity) == R.id.welcomeDialogFragment }

        val topics = db.topicDao().getTopics(code)
        assertEquals(listOf(ETopicType.TYPE_FTD, ETopicType.TYPE_NORMAL, ETopicType.TYPE_MC, ETopicType.TYPE_NORMAL), topics.map { it.topicType })
        assertEquals(listOf(6, 6, 6, 4), topics.map { it.totalQuestionsInTopic })
        assertEquals(6, topics[3].minSolvedToUnlock)
        assertEquals(22, db.questionDao().getTotalCount(code))
        assertEquals(3, db.questionDao().loadQuestion(code, 1, 101).ftdPointsCount)
        assertEquals("Red", db.questionDao().loadQuestion(code, 3, 301).getCurrentMcAnswers()[1])
        // levels: (topic, level, questions before it in the topic, questions in it)
        val levels = db.levelDao().getLevels(code).map { listOf(it.topicId, it.levelNum, it.questionsUntilLevel, it.totalNumberOfQuestions) }
        assertEquals((1..3).flatMap { listOf(listOf(it, 1, 0, 3), listOf(it, 2, 3, 3)) } + listOf(listOf(4, 1, 0, 2), listOf(4, 2, 2, 2)),
            levels.sortedBy { it[0] * 10 + it[1] })
        assertEquals(1, app.dataSyncManager.getDbTypeVersion(code))

        // splash -> main -> the first topic's screens; then the welcome bonus, once
        assertTrue(R.id.mainFragment in backStack(activity))
        assertFalse(R.id.splashFragment in backStack(activity))
        assertEquals(coins + 1000, app.dataSyncManager.getCoinsAmount())
        assertFalse(app.dataSyncManager.isPremiumUser())
    }

    @Test
    fun noInternetAsksToRetryAndTheRetryDownloads() = runBlocking {
        val activity = GameRunner.launch(online = false).get()
        GameRunner.settle { noInternet in GameRunner.texts(activity) }
        assertEquals(R.id.splashFragment, GameRunner.destination(activity))
        assertTrue(noInternet in GameRunner.texts(activity))
        assertFalse(db.questionDao().hasQuestions())

        GameRunner.setInternet(true)
        GameRunner.click(activity, "Retry")
        GameRunner.settle { leftSplash(activity) }
        assertTrue(db.questionDao().hasQuestions())
        assertTrue(R.id.mainFragment in backStack(activity))
    }

    @Test
    fun aServerMinimumAboveTheAppVersionAsksToUpdateAndDownloadsNothing() = runBlocking {
        val dir = Files.createTempDirectory("firestore").toFile()
        File("stubs/firestore").copyRecursively(dir)
        val general = File(dir, "General/generalData.json")
        general.writeText(general.readText().replace("\"androidMinAppVersion\": 18", "\"androidMinAppVersion\": 19"))
        System.setProperty("firestore.dir", dir.path)
        try {
            val activity = GameRunner.launch().get()
            val update = "A new version of the game is available. Please update to keep playing."
            GameRunner.settle { update in GameRunner.texts(activity) }
            assertTrue(update in GameRunner.texts(activity))
            assertEquals(R.id.splashFragment, GameRunner.destination(activity))
            assertFalse(db.questionDao().hasQuestions())
        } finally {
            System.clearProperty("firestore.dir")
            dir.deleteRecursively()
        }
    }

    @Test
    fun aReturningPlayerWithDataAndNoInternetReachesTheMainMenu() {
        val first = GameRunner.launch()
        GameRunner.settle { leftSplash(first.get()) }
        GameRunner.end()

        val activity = GameRunner.launch(online = false).get()
        GameRunner.settle { leftSplash(activity) }
        assertEquals(R.id.mainFragment, GameRunner.destination(activity))
        assertFalse(noInternet in GameRunner.texts(activity))
    }
}
