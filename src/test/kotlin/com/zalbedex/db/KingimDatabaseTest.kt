/*
 * Runs the Room DAOs against an in-memory KingimDatabase and checks that queries filter by db type
 * code, topic, level and status; the fixtures set only the fields under test.
 */
package com.zalbedex.db

import androidx.room.Room
import com.zalbedex.db.models.LevelModel
import com.zalbedex.db.models.PointModel
import com.zalbedex.db.models.QuestionModel
import com.zalbedex.db.models.StatisticsModel
import com.zalbedex.db.models.TopicModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KingimDatabaseTest {

    /**
     * Each test gets a fresh in-memory database, closed after it, so no rows carry over.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), KingimDatabase::class.java).build()

    @After
    fun close() = db.close()

    private fun question(code: String, topicId: Int, levelNum: Int, id: Int, status: Int = 1, time: Long = 0) =
        QuestionModel(code, id, levelNum, topicId, "folder", "en", "", "", "$id.png", 0, "", "", "", listOf("a", "b"), 0, 2, 0, "", PointModel(), PointModel())
            .also { it.status = status; it.solvingTime = time }

    private fun level(code: String, topicId: Int, levelNum: Int, total: Int, score: Int = 0) =
        LevelModel(code, topicId, levelNum, 0, total).also { it.score = score }

    @Test
    fun questionCountsAndAveragesFollowDbTypeTopicLevelAndStatus() = runBlocking {
        val dao = db.questionDao()
        assertFalse(dao.hasQuestions())
        dao.insertAll(listOf(
            question("en", 1, 1, 2, status = 2, time = 10), question("en", 1, 1, 1, status = 2, time = 20),
            question("en", 1, 2, 3), question("en", 2, 1, 1, status = 3, time = 7), question("iw", 1, 1, 1, status = 2, time = 99)
        ))
        assertTrue(dao.hasQuestions())
        // Only status 2 counts as solved: en has two such rows, while the status-3 row and the iw
        // row are left out.
        assertEquals(2, dao.getSolvedCount("en"))
        assertEquals(4, dao.getTotalCount("en"))
        assertEquals(1, dao.getTotalCount("iw"))
        assertEquals(2, dao.getSolvedCount("en", 1))
        assertEquals(2, dao.getLevelProgress("en", 1, 1))
        assertEquals(0, dao.getLevelProgress("en", 1, 2))
        assertEquals(3, dao.getTotalQuestions("en", 1))
        assertEquals(1, dao.getTotalUnsolvedQuestions("en", 1))
        // Topic 1 averages its two solved rows, (10 + 20) / 2 = 15; topic 2 holds only a status-3
        // row, so this average is null while the Mc one yields 7.
        assertEquals(15f, dao.getAvgSolvingTime("en", 1))
        assertNull(dao.getAvgSolvingTime("en", 2))
        assertEquals(7f, dao.getMcAvgSolvingTime("en", 2))
        // Rows come back ordered by question id though inserted as 2, 1.
        assertEquals(listOf(1, 2), dao.loadQuestions("en", 1, 1).map { it.questionId })
        assertEquals(listOf(1, 2, 3), dao.getQuestions("en", 1).map { it.questionId })

        // Arguments run code, topic, level, question id, then the time or status; loadQuestion
        // takes code, topic and question id.
        dao.updateQuestionSolved("en", 1, 2, 3, 42L)
        dao.updateQuestionStatus("en", 1, 2, 3, 3)
        val updated = dao.loadQuestion("en", 1, 3)
        assertEquals(42L, updated.solvingTime)
        assertEquals(3, updated.status)
    }

    @Test
    fun levelScoresUnlockAndTimeUpdatesHitTheRightLevel() = runBlocking {
        val dao = db.levelDao()
        dao.insertAll(listOf(level("en", 1, 2, 4, score = 3), level("en", 1, 1, 5, score = 4), level("en", 2, 1, 5, score = 5), level("iw", 1, 1, 5, score = 9)))
        assertEquals(listOf(1, 2), dao.getLevels("en", 1).map { it.levelNum })
        // Topic 1 sums 3 + 4 = 7; the game score 3 + 4 + 5 = 12 leaves out the iw level.
        assertEquals(7, dao.getScore("en", 1))
        assertEquals(7, dao.getTopicScore("en", 1))
        assertEquals(12, dao.getGameScore("en"))
        assertNull(dao.getScore("en", 3))
        // Takes code, level, then topic: level 2 of topic 1 scores 3 of 4, 75%, and level 1 of
        // topic 1 scores 4 of 5, 80%.
        assertEquals(75, dao.getLevelScore("en", 2, 1))
        assertEquals(80, dao.getLevelScore("en", 1, 1))

        // These three take code, level, topic, so they change level 2 of topic 1, which getLevel
        // reads as code, topic, level.
        dao.unlockLevel("en", 2, 1)
        dao.openLevel("en", 2, 1)
        dao.updateLevelTime("en", 2, 1)
        var level = dao.getLevel("en", 1, 2)!!
        assertTrue(level.isPurchased && level.isStarted && level.isTriedLevel)
        assertFalse(dao.getLevel("en", 2, 1)!!.purchased)

        // Also level, then topic; the four-argument updateLevelTime below takes topic, then level.
        dao.updateLevelLastTry("en", 2, 1, 1234L)
        assertEquals(1234L, dao.getLevel("en", 1, 2)!!.lastTimeTried)
        dao.updateLevelTime("en", 1, 2, 0L)
        level = dao.getLevel("en", 1, 2)!!
        assertEquals(0L, level.lastTimeTried)
        assertEquals(75, level.scoreAsPercent)
    }

    @Test
    fun topicRowsAndStatisticsCountersAreKeptApart() = runBlocking {
        val dao = db.topicDao()
        val topic = TopicModel("en", 1, "Animals", null, "url", 3, 0, true)
        topic.initTopicTitles(mapOf("iw" to "Hayot"))
        dao.insertTopic(topic)
        dao.unlockTopic("en", 1)
        val stored = db.topicDao().getTopics("en").single()
        assertTrue(stored.isPurchased && stored.isLocked)
        assertEquals("Hayot", stored.topicTitles.single().name)
        // Topic 1 exists only under en, so the iw lookup is null.
        assertNull(dao.getTopicById(1, "iw"))

        db.statisticsDao().insert(StatisticsModel(1))
        dao.addTapHint(1)
        dao.addTapHint(1)
        dao.revealAnswer(1)
        dao.addRevealAnswerHint(1)
        dao.addWrongAnswer(1)
        db.statisticsDao().insert(StatisticsModel(1))
        // The second insert of the same id leaves the counts in place; revealAnswer and
        // addRevealAnswerHint each add to the reveal count, giving 2.
        assertEquals(2, dao.getTapHintCount(1))
        assertEquals(2, dao.getRevealAnswerHintCount(1))
        assertEquals(1, dao.getStrikes(1))
        assertEquals(0, dao.getZoomOutHintCount(1))
        assertNull(dao.getStrikes(2))

        val statistics = dao.getAll().single()
        statistics.resetData()
        // resetData changes only the object; update writes the zeroed counters back.
        dao.update(statistics)
        assertEquals(0, dao.getTapHintCount(1))
    }
}
