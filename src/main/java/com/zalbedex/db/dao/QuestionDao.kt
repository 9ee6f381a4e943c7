/*
 * Reads and writes the questions table, whose rows are keyed by db type code, topic and question
 * id. Loads return one question, or lists for a level, topic or db type. @Update methods write
 * whole rows, while two UPDATE queries set only solvingTime or only status. Count queries tally
 * rows per db type, topic or level, with or without status 2. AVG queries average solvingTime over
 * status 2 or status 3 rows. Through the alias, ProgressDao and QuestionDao name the same methods.
 */
package com.zalbedex.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.zalbedex.db.models.QuestionModel

/** The progress queries are question queries: ProgressDao is this DAO. */
typealias ProgressDao = QuestionDao

/**
 * dbTypeCode is the db type's sync id. Status 2 is solved; multiple-choice answers are stored as 3.
 */
@Dao
interface QuestionDao {
    /**
     * levelNum is not part of the primary key. It narrows the match: the stored row must also
     * carry this levelNum.
     */
    @Query("SELECT * FROM questions WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId AND levelNum = :levelNum AND questionId = :questionId")
    suspend fun loadQuestion(dbTypeCode: String, topicId: Int, levelNum: Int, questionId: Int): QuestionModel

    /**
     * (dbTypeCode, topicId, questionId) is the whole primary key, so this finds the question in
     * whatever level it sits.
     */
    @Query("SELECT * FROM questions WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId AND questionId = :questionId")
    suspend fun loadQuestion(dbTypeCode: String, topicId: Int, questionId: Int): QuestionModel

    /**
     * Ordered by questionId within the one level.
     */
    @Query("SELECT * FROM questions WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId AND levelNum = :levelNum ORDER BY questionId")
    suspend fun loadQuestions(dbTypeCode: String, topicId: Int, levelNum: Int): List<QuestionModel>

    /**
     * Unordered. getQuestionsForDbType and getAll run this same query.
     */
    @Query("SELECT * FROM questions WHERE dbTypeCode = :dbTypeCode")
    suspend fun getQuestions(dbTypeCode: String): List<QuestionModel>

    /**
     * Covers every level of the topic, ordered by questionId.
     */
    @Query("SELECT * FROM questions WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId ORDER BY questionId")
    suspend fun getQuestions(dbTypeCode: String, topicId: Int): List<QuestionModel>

    @Query("SELECT * FROM questions WHERE dbTypeCode = :dbTypeCode")
    suspend fun getQuestionsForDbType(dbTypeCode: String): List<QuestionModel>

    @Query("SELECT * FROM questions WHERE dbTypeCode = :dbTypeCode")
    suspend fun getAll(dbTypeCode: String): List<QuestionModel>

    /**
     * REPLACE deletes a stored row with the same key first. The object's status, solvingTime and
     * hint flags then replace the stored progress.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(questions: List<QuestionModel>)

    @Update
    suspend fun saveQuestion(question: QuestionModel)

    @Update
    suspend fun updateQuestion(question: QuestionModel)

    @Update
    suspend fun update(question: QuestionModel)

    /**
     * Looks across all db types: true as soon as any question row exists.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM questions)")
    suspend fun hasQuestions(): Boolean

    /**
     * Writes only solvingTime, in seconds. status is left as it is; updateQuestionStatus sets it.
     */
    @Query("UPDATE questions SET solvingTime = :solvingTime WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId AND levelNum = :levelNum AND questionId = :questionId")
    suspend fun updateQuestionSolved(dbTypeCode: String, topicId: Int, levelNum: Int, questionId: Int, solvingTime: Long)

    /**
     * Stores the raw value. The counts below match status = 2, so a multiple-choice answer stored
     * as 3 adds to no solved count.
     */
    @Query("UPDATE questions SET status = :status WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId AND levelNum = :levelNum AND questionId = :questionId")
    suspend fun updateQuestionStatus(dbTypeCode: String, topicId: Int, levelNum: Int, questionId: Int, status: Int)

    /**
     * COUNT(*) always returns one row, so these counts come back as 0 rather than null when
     * nothing matches. getTotalSolvedQuestionsInGame runs the same query.
     */
    @Query("SELECT COUNT(*) FROM questions WHERE dbTypeCode = :dbTypeCode AND status = 2")
    suspend fun getSolvedCount(dbTypeCode: String): Int?

    @Query("SELECT COUNT(*) FROM questions WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId AND status = 2")
    suspend fun getSolvedCount(dbTypeCode: String, topicId: Int): Int?

    @Query("SELECT COUNT(*) FROM questions WHERE dbTypeCode = :dbTypeCode")
    suspend fun getTotalCount(dbTypeCode: String): Int?

    @Query("SELECT COUNT(*) FROM questions WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId AND levelNum = :levelNum AND status = 2")
    suspend fun getLevelProgress(dbTypeCode: String, topicId: Int, levelNum: Int): Int?

    @Query("SELECT COUNT(*) FROM questions WHERE dbTypeCode = :dbTypeCode")
    suspend fun getTotalQuestionsInGame(dbTypeCode: String): Int?

    @Query("SELECT COUNT(*) FROM questions WHERE dbTypeCode = :dbTypeCode AND status = 2")
    suspend fun getTotalSolvedQuestionsInGame(dbTypeCode: String): Int?

    @Query("SELECT COUNT(*) FROM questions WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId")
    suspend fun getTotalQuestions(dbTypeCode: String, topicId: Int): Int?

    @Query("SELECT COUNT(*) FROM questions WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId AND status = 2")
    suspend fun getTotalSolvedQuestions(dbTypeCode: String, topicId: Int): Int?

    @Query("SELECT COUNT(*) FROM questions WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId AND status != 2")
    suspend fun getTotalUnsolvedQuestions(dbTypeCode: String, topicId: Int): Int?

    @Query("SELECT AVG(solvingTime) FROM questions WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId AND status = 2")
    suspend fun getAvgSolvingTime(dbTypeCode: String, topicId: Int): Float?

    @Query("SELECT AVG(solvingTime) FROM questions WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId AND status = 3")
    suspend fun getMcAvgSolvingTime(dbTypeCode: String, topicId: Int): Float?
}
