/*
 * Robolectric tests of the app's start from a fresh install, driven through GameRunner. They cover
 * storing the served content in the database, where a new player is taken and the welcome bonus,
 * the no-internet retry, the minimum-version gate, and an offline returning player. Some tests
 * edit a served JSON document with GameRunner.withServerDocument before launching, and then read
 * the navigation back stack to see the path taken. GameRunner.end runs after each test.
 */
package com.zalbedex.ui.splash

import androidx.navigation.NavGraph
import com.zalbedex.app.MyApplication
import com.zalbedex.dataClasses.QuestionArgs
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

@RunWith(RobolectricTestRunner::class)
class SplashFragmentTest {

    private val app = RuntimeEnvironment.getApplication() as MyApplication
    private val db = (app.generatedComponent() as AppComponent).database
    /**
     * The content type code whose topics, levels and questions the tests read back.
     */
    private val code = "worldwide"
    /**
     * Compared word for word against the visible texts.
     */
    private val noInternet = "An internet connection is needed to download the game data."

    @Before
    fun firstInstall() {
        GameRunner.freshInstall()
    }

    @After
    fun end() = GameRunner.end()

    /**
     * Lists every back-stack entry's destination id, graphs included.
     */
    private fun backStack(activity: android.app.Activity) =
        GameRunner.navHost(activity)!!.navController.currentBackStack.value.map { it.destination.id }

    /**
     * A null destination does not count as having left the splash.
     */
    private fun leftSplash(activity: android.app.Activity) =
        GameRunner.destination(activity).let { it != null && it != R.id.splashFragment }

    /** The screens (not graphs, not the welcome dialog) a new player was taken to, and the args of the last. */
    private fun newPlayerPath(activity: android.app.Activity): Pair<List<Int>, QuestionArgs> {
        // Graph entries and the welcome dialog are dropped, so only screens remain and the last
        // one is the question or list the player landed on.
        val entries = GameRunner.navHost(activity)!!.navController.currentBackStack.value
            .filter { it.destination !is NavGraph && it.destination.id != R.id.welcomeDialogFragment }
        // getSerializable(String) is deprecated on newer Android levels, hence the suppression.
        @Suppress("DEPRECATION")
        return entries.map { it.destination.id } to entries.last().arguments!!.getSerializable("questionArgs") as QuestionArgs
    }

    @Test
    fun firstStartStoresTheServerContentAndTakesTheNewPlayerToTheFirstQuestionWithTheWelcomeBonus() = runBlocking {
        val coins = app.dataSyncManager.getCoinsAmount()
        // emptyMissingScreens lets navigation reach screens that have no content of their own.
        val activity = GameRunner.launch(emptyMissingScreens = true).get()
        // The welcome dialog comes last in the first start, so waiting for it waits for the
        // download and the navigation.
        GameRunner.settle { GameRunner.destination(activity) == R.id.welcomeDialogFragment }

        val topics = db.topicDao().getTopics(code)
        assertEquals(listOf(ETopicType.TYPE_FTD, ETopicType.TYPE_NORMAL, ETopicType.TYPE_MC, ETopicType.TYPE_NORMAL), topics.map { it.topicType })
        // The counts add up to 22 (6 + 6 + 6 + 4), the total checked two lines below.
        assertEquals(listOf(6, 6, 6, 4), topics.map { it.totalQuestionsInTopic })
        assertEquals(6, topics[3].minSolvedToUnlock)
        assertEquals(22, db.questionDao().getTotalCount(code))
        assertEquals(3, db.questionDao().loadQuestion(code, 1, 1).ftdPointsCount)
        assertEquals("Red", db.questionDao().loadQuestion(code, 3, 301).getCurrentMcAnswers()[1])
        // levels: (topic, level, questions before it in the topic, questions in it)
        val levels = db.levelDao().getLevels(code).map { listOf(it.topicId, it.levelNum, it.questionsUntilLevel, it.totalNumberOfQuestions) }
        // Topics 1 to 3 each have two levels of 3 questions, the second starting after 3; topic 4
        // has two levels of 2. The sort key topic * 10 + level, for example 21 for topic 2 level
        // 1, orders them this way while level numbers stay below 10.
        assertEquals((1..3).flatMap { listOf(listOf(it, 1, 0, 3), listOf(it, 2, 3, 3)) } + listOf(listOf(4, 1, 0, 2), listOf(4, 2, 2, 2)),
            levels.sortedBy { it[0] * 10 + it[1] })
        assertEquals(1, app.dataSyncManager.getDbTypeVersion(code))

        // the first topic finds differences: splash -> main -> its questions -> the first one; then the bonus, once
        val (path, args) = newPlayerPath(activity)
        assertEquals(listOf(R.id.mainFragment, R.id.allQuestionsFtdFragment, R.id.questionFtdFragment), path)
        assertEquals(listOf(1, 1, 1), listOf(args.topicId, args.levelNum, args.questionNum))
        // The welcome bonus of 1000 coins is paid once, and the welcome flag is then stored as
        // false.
        assertEquals(coins + 1000, app.dataSyncManager.getCoinsAmount())
        assertFalse(app.dataSyncManager.shouldShowWelcome())
    }

    @Test
    fun noInternetAsksToRetryAndTheRetryDownloads() = runBlocking {
        // With online = false the download cannot start, and the splash must offer a retry.
        val activity = GameRunner.launch(online = false).get()
        GameRunner.settle { noInternet in GameRunner.texts(activity) }
        assertEquals(R.id.splashFragment, GameRunner.destination(activity))
        assertTrue(noInternet in GameRunner.texts(activity))
        // Nothing may be stored before a successful download.
        assertFalse(db.questionDao().hasQuestions())

        // The internet is turned back on before Retry is clicked, so the retry can reach the
        // server.
        GameRunner.setInternet(true)
        GameRunner.click(activity, "Retry")
        GameRunner.settle { leftSplash(activity) }
        assertTrue(db.questionDao().hasQuestions())
        // The main menu only has to be on the back stack, since a new player is taken past it.
        assertTrue(R.id.mainFragment in backStack(activity))
    }

    /**
     * The served generalData document gets androidMinAppVersion raised from 18 to 19; the replace
     * changes nothing unless the document has exactly that text.
     */
    @Test
    fun aServerMinimumAboveTheAppVersionAsksToUpdateAndDownloadsNothing() = GameRunner.withServerDocument("generalData",
        { it.replace("\"androidMinAppVersion\": 18", "\"androidMinAppVersion\": 19") }) {
        val activity = GameRunner.launch().get()
        val update = "A new version of the game is available. Please update to keep playing."
        GameRunner.settle { update in GameRunner.texts(activity) }
        assertTrue(update in GameRunner.texts(activity))
        assertEquals(R.id.splashFragment, GameRunner.destination(activity))
        assertFalse(runBlocking { db.questionDao().hasQuestions() })
    }

    /** The path of a new player when the first topic is the one of id [first] in the content (ids 1 and [first] swapped). */
    private fun pathWithFirstTopic(first: Int) = GameRunner.withServerDocument("data-worldwide", { doc ->
        doc.replace(Regex("(\"(?:id|topicId)\": )([1$first])([,}])")) {
            it.groupValues[1] + (if (it.groupValues[2] == "1") first else 1) + it.groupValues[3]
        }
    }) {
        val activity = GameRunner.launch(emptyMissingScreens = true).get()
        GameRunner.settle { GameRunner.destination(activity) == R.id.welcomeDialogFragment }
        // Only the topic and level of the last screen's args are returned with the path.
        newPlayerPath(activity).let { (path, args) -> path to listOf(args.topicId, args.levelNum) }
    }

    @Test
    fun aNewPlayerWhoseFirstTopicHasWordAnswersIsTakenThroughTheTopicsToItsFirstLevel() {
        // After the swap, content topic 2 carries id 1, so the player lands on topic 1, level 1
        // through the topics and levels screens.
        assertEquals(listOf(R.id.mainFragment, R.id.topicsFragment, R.id.levelsFragment, R.id.allQuestionsFragment) to listOf(1, 1),
            pathWithFirstTopic(2))
    }

    @Test
    fun aNewPlayerWhoseFirstTopicIsMultipleChoiceIsTakenToItsFirstQuestion() {
        // The multiple-choice topic as topic 1 leads through its own levels screen to a question
        // screen.
        assertEquals(listOf(R.id.mainFragment, R.id.topicsFragment, R.id.levelsMcFragment, R.id.questionMcFragment) to listOf(1, 1),
            pathWithFirstTopic(3))
    }

    @Test
    fun aReturningPlayerWithDataAndNoInternetReachesTheMainMenu() {
        // The first launch runs online, so the content is stored before the app is ended.
        val first = GameRunner.launch()
        GameRunner.settle { leftSplash(first.get()) }
        GameRunner.end()

        val activity = GameRunner.launch(online = false).get()
        GameRunner.settle { leftSplash(activity) }
        assertEquals(R.id.mainFragment, GameRunner.destination(activity))
        // With content stored, the offline start goes to the main menu without asking for the
        // internet.
        assertFalse(noInternet in GameRunner.texts(activity))
    }
}
