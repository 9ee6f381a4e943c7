/*
 * One row per topicId, with nine counters that TopicDao increments in SQL. resetData zeroes all
 * nine only in memory; the table changes only when the row is written back, for example with
 * TopicDao.update.
 */
package com.zalbedex.db.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Hint and strike counters of one topic, kept by topicId only.
 */
@Entity(tableName = "statistics")
class StatisticsModel(@PrimaryKey var topicId: Int) {
    var revealAnswerHintCount = 0
    var removeUnnecessaryLettersHintCount = 0
    var zoomOutHintCount = 0
    var revealMoreOfThePicCount = 0
    var revealLetterHintCount = 0
    var tapHintCount = 0
    var removeOneAnswerHintCount = 0
    /**
     * Increased by TopicDao.addWrongAnswer.
     */
    var strikes = 0
    var revealOneDifferenceCount = 0

    fun resetData() {
        revealAnswerHintCount = 0
        removeUnnecessaryLettersHintCount = 0
        zoomOutHintCount = 0
        revealMoreOfThePicCount = 0
        revealLetterHintCount = 0
        tapHintCount = 0
        removeOneAnswerHintCount = 0
        strikes = 0
        revealOneDifferenceCount = 0
    }
}
