/*
 * Checks the rules that the question and level models keep, using plain JUnit on the JVM with
 * models built directly: medal limits from time and strikes, level unlocking by topic progress or
 * purchase, which multiple-choice answers a question shows, and how a server update and the two
 * resets treat a question's progress. The update test also checks that the local key and the
 * server key of one question agree, so an update finds its row.
 */
package com.zalbedex.db

import com.zalbedex.db.models.LevelModel
import com.zalbedex.db.models.PointModel
import com.zalbedex.db.models.QuestionModel
import com.zalbedex.enums.EQuestionFtdMedal
import com.zalbedex.enums.EQuestionUnlockType
import com.zalbedex.network.model.firebase.FSPoint
import com.zalbedex.network.model.firebase.FSQuestion
import keys.DbKeys
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ModelRulesTest {

    /**
     * Fixes the ids and texts, and lets a test set only the answers, the correct index, the answer
     * count and the unlock type. The fixed ids make the FSQuestion built in the update test (id 4,
     * topic 2) map to this question's key.
     */
    private fun question(answers: List<String> = emptyList(), correct: Int = 0, count: Int = 0, unlockType: Int = 0) =
        QuestionModel("en", 4, 1, 2, "f", "en", "", "", "", unlockType, "", "", "", answers, correct, count, 0, "", PointModel(), PointModel())

    @Test
    fun medalFollowsTimeAndStrikeLimits() {
        // A zero time with no strikes has no medal yet. Gold holds up to a time of 30 with no
        // strike. A time of 31 or a single strike drops to silver, which holds up to 45 and 5
        // strikes. A time of 46 or 6 strikes gives bronze.
        assertEquals(EQuestionFtdMedal.PLACE_HOLDER, QuestionModel.getMedal(0, 0))
        assertEquals(EQuestionFtdMedal.GOLD, QuestionModel.getMedal(30, 0))
        assertEquals(EQuestionFtdMedal.SILVER, QuestionModel.getMedal(31, 0))
        assertEquals(EQuestionFtdMedal.SILVER, QuestionModel.getMedal(10, 1))
        assertEquals(EQuestionFtdMedal.SILVER, QuestionModel.getMedal(45, 5))
        assertEquals(EQuestionFtdMedal.BRONZE, QuestionModel.getMedal(46, 0))
        assertEquals(EQuestionFtdMedal.BRONZE, QuestionModel.getMedal(10, 6))
    }

    @Test
    fun levelsOpenByTopicProgressOrPurchase() {
        // With these counts level 3 asks for 30. At 29 the regular unlock and the multiple-choice
        // unlock both stay shut, and at 30 both open. Level 1 opens even at zero progress.
        val level3 = LevelModel("en", 1, 3, 40, 20)
        assertEquals(30, level3.getNumOfQuestionsToUnlock(20))
        assertFalse(level3.isLevelUnlocked(29, 20))
        assertTrue(level3.isLevelUnlocked(30, 20))
        assertFalse(level3.isLevelMcUnlocked(29, 20))
        assertTrue(level3.isLevelMcUnlocked(30, 20))
        assertTrue(LevelModel("en", 1, 1, 0, 20).isLevelUnlocked(0, 0))
        // A purchase opens both unlocks at zero progress, and resetData takes the purchase away
        // again.
        level3.purchased = true
        assertTrue(level3.isLevelUnlocked(0, 20) && level3.isLevelMcUnlocked(0, 20))
        level3.resetData()
        assertFalse(level3.isLevelUnlocked(0, 20))
    }

    @Test
    fun currentMcAnswersKeepTheCorrectOneWithinTheCount() {
        // Worked case with five answers, correct index 4 and count 3. The first two answers are
        // kept, then the correct one: a, b, e. The correct index becomes 2. With a count of 0, the
        // two answers are kept as they are.
        val q = question(listOf("a", "b", "c", "d", "e"), correct = 4, count = 3)
        assertEquals(listOf("a", "b", "e"), q.getCurrentMcAnswers())
        assertEquals(3, q.getAnswersCount())
        assertEquals(2, q.getCurrentCorrectAnswerIndex())
        assertEquals(2, q.currentCorrectAnswerIndex)
        assertEquals(listOf("a", "b"), question(listOf("a", "b"), correct = 1).getCurrentMcAnswers())
    }

    @Test
    fun serverUpdateKeepsProgressAndResetClearsIt() {
        // A video unlock type makes the question start locked.
        val q = question(unlockType = EQuestionUnlockType.VIDEO.ordinal)
        assertTrue(q.isQuestionFtdLocked)
        // Builds up local progress that the update must keep: two points with one found, unlocked,
        // status 2, and a time of 20 + 5 = 25.
        q.initFtdPoints(listOf(FSPoint(1f, 2f, 3f), FSPoint(4f, 5f, 6f)))
        q.ftdPoints[0].isFound = true
        q.isQuestionFtdLocked = false
        q.status = 2
        q.addTime(20)
        q.addTime(5)
        // The backtick in the server answer text comes back as an apostrophe after the update.
        val fs = FSQuestion(id = 4, topicId = 2, levelNum = 3, answerTxt = "it`s", answers = listOf("x"), image = "new.png", unlockType = 1, ftdPoints = listOf(FSPoint()))
        assertEquals(DbKeys.questionKey(q.topicId, q.questionId), DbKeys.fsQuestionKey(fs))
        // The folder argument replaces the question's folder, and the server image name is taken
        // over.
        q.updateData(fs, 1, "folder2")
        assertEquals("it's", q.questionAnswer)
        assertEquals(emptyList<String>(), q.answers)
        assertEquals("folder2/new.png", "${q.folder}/${q.image}")
        assertEquals(25L, q.solvingTime)
        assertEquals(1, q.solvedFtdPointsCount)
        // The count stays at the two local points even though the server sends one point.
        assertEquals(2, q.ftdPointsCount)
        assertFalse(q.isFoundAllFtdPoints)
        assertTrue(q.isQuestionSolved())

        // resetData(true) clears found points, the solved state and the lock. resetData(false)
        // brings the lock back from the video unlock type.
        q.resetData(true)
        assertEquals(0, q.solvedFtdPointsCount)
        assertFalse(q.isQuestionSolved || q.isQuestionFtdLocked)
        q.resetData(false)
        assertTrue(q.isQuestionFtdLocked)
    }
}
