/*
 * Serves two tables through one Room DAO: topics, keyed by db type and topicId, and statistics,
 * keyed by topicId alone. Topic methods fetch one topic or list a db type's topics in topicId
 * order, insert with REPLACE, rewrite whole rows or set purchased. Statistics methods insert a row
 * with IGNORE, and each hint or wrong answer then adds one to a single counter in SQL. The getters
 * read a counter back. Increments change nothing until a statistics row for that topicId exists,
 * so insert has to run before them.
 */
package com.zalbedex.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.zalbedex.db.models.StatisticsModel
import com.zalbedex.db.models.TopicModel

/**
 * Topic rows of a db type, and the per-topic hint and strike counters of the statistics table,
 * which are kept by topicId only.
 */
@Dao
interface TopicDao {
    /**
     * Takes topicId first, then dbTypeCode. Returns null when no such topic exists. getTopicById
     * runs the same query.
     */
    @Query("SELECT * FROM topics WHERE topicId = :topicId AND dbTypeCode = :dbTypeCode")
    suspend fun getTopic(topicId: Int, dbTypeCode: String): TopicModel?

    @Query("SELECT * FROM topics WHERE topicId = :topicId AND dbTypeCode = :dbTypeCode")
    suspend fun getTopicById(topicId: Int, dbTypeCode: String): TopicModel?

    @Query("SELECT * FROM topics WHERE dbTypeCode = :dbTypeCode ORDER BY topicId")
    suspend fun getTopics(dbTypeCode: String): List<TopicModel>

    /**
     * getTopics, getTopicsByDbType and getAll(dbTypeCode) return the same rows in topicId order.
     */
    @Query("SELECT * FROM topics WHERE dbTypeCode = :dbTypeCode ORDER BY topicId")
    suspend fun getTopicsByDbType(dbTypeCode: String): List<TopicModel>

    /**
     * The parameter separates this overload from getAll() below: with a dbTypeCode the topics
     * table is read, without one the statistics table.
     */
    @Query("SELECT * FROM topics WHERE dbTypeCode = :dbTypeCode ORDER BY topicId")
    suspend fun getAll(dbTypeCode: String): List<TopicModel>

    /**
     * REPLACE deletes a stored topic with the same key first. Its purchased flag and
     * totalQuestionsInTopic then come from the object.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTopic(topic: TopicModel)

    /**
     * Same REPLACE rule as insertTopic, applied to every element.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(topics: List<TopicModel>)

    /**
     * Writes every column of the row with the same (dbTypeCode, topicId). A key with no stored row
     * changes nothing.
     */
    @Update
    suspend fun update(topic: TopicModel)

    /**
     * purchased makes isTopicUnlocked return true even when isLocked is set or too few questions
     * are solved.
     */
    @Query("UPDATE topics SET purchased = 1 WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId")
    suspend fun unlockTopic(dbTypeCode: String, topicId: Int)

    // Statistics rows
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(statistics: StatisticsModel)

    /**
     * Returns the rows for all topics. The table has no db type column, so db types that share a
     * topicId share one row of counters.
     */
    @Query("SELECT * FROM statistics")
    suspend fun getAll(): List<StatisticsModel>

    /**
     * Told apart from update(topic) by parameter type. Writes all counters of the row with this
     * topicId.
     */
    @Update
    suspend fun update(statistics: StatisticsModel)

    /**
     * Each increment is done in SQL, so it needs no prior read. A topic without a statistics row
     * is left unchanged.
     */
    @Query("UPDATE statistics SET tapHintCount = tapHintCount + 1 WHERE topicId = :topicId")
    suspend fun addTapHint(topicId: Int)

    @Query("UPDATE statistics SET removeUnnecessaryLettersHintCount = removeUnnecessaryLettersHintCount + 1 WHERE topicId = :topicId")
    suspend fun addRemoveLettersHint(topicId: Int)

    /**
     * addRevealAnswerHint and revealAnswer run the same statement, so both add to
     * revealAnswerHintCount.
     */
    @Query("UPDATE statistics SET revealAnswerHintCount = revealAnswerHintCount + 1 WHERE topicId = :topicId")
    suspend fun addRevealAnswerHint(topicId: Int)

    @Query("UPDATE statistics SET revealAnswerHintCount = revealAnswerHintCount + 1 WHERE topicId = :topicId")
    suspend fun revealAnswer(topicId: Int)

    /**
     * Adds to revealMoreOfThePicCount, which getRevealMoreOfThePicCount reads.
     */
    @Query("UPDATE statistics SET revealMoreOfThePicCount = revealMoreOfThePicCount + 1 WHERE topicId = :topicId")
    suspend fun addRevealMaskHint(topicId: Int)

    @Query("UPDATE statistics SET revealLetterHintCount = revealLetterHintCount + 1 WHERE topicId = :topicId")
    suspend fun addRevealLetterHint(topicId: Int)

    @Query("UPDATE statistics SET zoomOutHintCount = zoomOutHintCount + 1 WHERE topicId = :topicId")
    suspend fun addZoomOutHint(topicId: Int)

    @Query("UPDATE statistics SET removeOneAnswerHintCount = removeOneAnswerHintCount + 1 WHERE topicId = :topicId")
    suspend fun addRemoveAnswerHint(topicId: Int)

    /**
     * Counts hints in find-the-difference play, as that column's name says.
     */
    @Query("UPDATE statistics SET revealOneDifferenceCount = revealOneDifferenceCount + 1 WHERE topicId = :topicId")
    suspend fun revealOneDifference(topicId: Int)

    /**
     * A wrong answer is stored as one more strike, which getStrikes reads.
     */
    @Query("UPDATE statistics SET strikes = strikes + 1 WHERE topicId = :topicId")
    suspend fun addWrongAnswer(topicId: Int)

    /**
     * Every getter returns null when the topic has no statistics row. A new row starts each
     * counter at 0.
     */
    @Query("SELECT revealAnswerHintCount FROM statistics WHERE topicId = :topicId")
    suspend fun getRevealAnswerHintCount(topicId: Int): Int?

    @Query("SELECT removeUnnecessaryLettersHintCount FROM statistics WHERE topicId = :topicId")
    suspend fun getRemoveUnnecessaryLettersHintCount(topicId: Int): Int?

    @Query("SELECT zoomOutHintCount FROM statistics WHERE topicId = :topicId")
    suspend fun getZoomOutHintCount(topicId: Int): Int?

    @Query("SELECT revealMoreOfThePicCount FROM statistics WHERE topicId = :topicId")
    suspend fun getRevealMoreOfThePicCount(topicId: Int): Int?

    @Query("SELECT revealLetterHintCount FROM statistics WHERE topicId = :topicId")
    suspend fun getRevealLetterHintCount(topicId: Int): Int?

    @Query("SELECT tapHintCount FROM statistics WHERE topicId = :topicId")
    suspend fun getTapHintCount(topicId: Int): Int?

    @Query("SELECT removeOneAnswerHintCount FROM statistics WHERE topicId = :topicId")
    suspend fun getRemoveOneAnswerHintCount(topicId: Int): Int?

    @Query("SELECT strikes FROM statistics WHERE topicId = :topicId")
    suspend fun getStrikes(topicId: Int): Int?

    @Query("SELECT revealOneDifferenceCount FROM statistics WHERE topicId = :topicId")
    suspend fun getRevealOneDifferenceCount(topicId: Int): Int?
}
