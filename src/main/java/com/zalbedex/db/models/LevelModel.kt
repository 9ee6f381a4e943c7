package com.zalbedex.db.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import app.extensions.scaleToMaxScore

/**
 * questionsUntilLevel counts the questions of the topic's earlier levels. score counts the correct
 * answers of a multiple-choice level.
 */
@Entity(tableName = "levels", primaryKeys = ["dbTypeCode", "topicId", "levelNum"])
class LevelModel(
    var dbTypeCode: String,
    @ColumnInfo(name = "topicId") var levelTopicId: Int,
    var levelNum: Int,
    var questionsUntilLevel: Int,
    var totalNumberOfQuestions: Int
) {
    var isStarted = false
    var purchased = false
    var lastTimeTried = 0L
    var tryCount = 0
    var score = 0

    val topicId: Int get() = levelTopicId
    @get:Ignore val isPurchased: Boolean get() = purchased
    val isTriedLevel: Boolean get() = tryCount > 0
    val scoreAsPercent: Int get() = if (totalNumberOfQuestions > 0) score.scaleToMaxScore(totalNumberOfQuestions) else 0

    @Ignore @JvmName("updateQuestionsUntilLevel") fun setQuestionsUntilLevel(count: Int) { questionsUntilLevel = count }
    @Ignore @JvmName("updateTotalNumberOfQuestions") fun setTotalNumberOfQuestions(count: Int) { totalNumberOfQuestions = count }

    /**
     * A level opens once the topic's solved questions (or multiple-choice score) reach all of its
     * earlier questions less half a first level. Level 1 and bought levels are always open.
     */
    fun getNumOfQuestionsToUnlock(totalQuestionsInFirstLevel: Int) =
        maxOf(0, questionsUntilLevel - totalQuestionsInFirstLevel / 2)

    fun isLevelUnlocked(solvedCountInTopic: Int, totalQuestionsInFirstLevel: Int) =
        levelNum == 1 || purchased || solvedCountInTopic >= getNumOfQuestionsToUnlock(totalQuestionsInFirstLevel)

    fun getScoreToUnlock(totalQuestionsInFirstLevel: Int) = getNumOfQuestionsToUnlock(totalQuestionsInFirstLevel)

    fun isLevelMcUnlocked(topicScore: Int, totalQuestionsInFirstLevel: Int) =
        levelNum == 1 || purchased || topicScore >= getScoreToUnlock(totalQuestionsInFirstLevel)

    fun resetData() {
        isStarted = false
        purchased = false
        lastTimeTried = 0L
        tryCount = 0
        score = 0
    }
}
