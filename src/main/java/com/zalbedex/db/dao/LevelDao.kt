/*
 * Reads and writes the levels table, whose rows are keyed by db type code, topic and level number,
 * through suspend functions that Room implements. Lookups return all of a db type's levels, or one
 * topic's levels sorted by level number. Update queries set the purchased or isStarted flag, bump
 * tryCount, or write lastTimeTried, score and tryCount on a single row. Aggregate queries sum
 * score per topic or per db type. An UPDATE whose key matches no row changes nothing and raises no
 * error.
 */
package com.zalbedex.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.zalbedex.db.models.LevelModel

/**
 * The argument order differs between methods as their callers pass them. A level's score counts
 * its correct multiple-choice answers.
 */
@Dao
interface LevelDao {
    /**
     * Unordered, and spans every topic of the db type. An empty list means nothing matches.
     * getAll(dbTypeCode) runs the same query.
     */
    @Query("SELECT * FROM levels WHERE dbTypeCode = :dbTypeCode")
    suspend fun getLevels(dbTypeCode: String): List<LevelModel>

    /**
     * Sorted by levelNum, so index 0 holds the topic's lowest level number.
     */
    @Query("SELECT * FROM levels WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId ORDER BY levelNum")
    suspend fun getLevels(dbTypeCode: String, topicId: Int): List<LevelModel>

    /**
     * The three columns form the primary key, so at most one row matches. Returns null when none
     * does.
     */
    @Query("SELECT * FROM levels WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId AND levelNum = :levelNum")
    suspend fun getLevel(dbTypeCode: String, topicId: Int, levelNum: Int): LevelModel?

    @Query("SELECT * FROM levels WHERE dbTypeCode = :dbTypeCode")
    suspend fun getAll(dbTypeCode: String): List<LevelModel>

    /**
     * REPLACE deletes any stored row with the same key before inserting. The incoming object's
     * isStarted, purchased, tryCount and score therefore overwrite stored progress.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(levels: List<LevelModel>)

    /**
     * Matches on the primary key and writes every column of the object.
     */
    @Update
    suspend fun update(level: LevelModel)

    /**
     * purchased makes isLevelUnlocked and isLevelMcUnlocked return true whatever the progress.
     * Takes levelNum before topicId.
     */
    @Query("UPDATE levels SET purchased = 1 WHERE dbTypeCode = :dbTypeCode AND levelNum = :levelNum AND topicId = :topicId")
    suspend fun unlockLevel(dbTypeCode: String, levelNum: Int, topicId: Int)

    /**
     * Sets only isStarted. updateLevelTime(dbTypeCode, levelNum, topicId) sets the same flag and
     * also adds one to tryCount.
     */
    @Query("UPDATE levels SET isStarted = 1 WHERE dbTypeCode = :dbTypeCode AND levelNum = :levelNum AND topicId = :topicId")
    suspend fun openLevel(dbTypeCode: String, levelNum: Int, topicId: Int)

    /** First start of a multiple-choice level: the first try. */
    @Query("UPDATE levels SET isStarted = 1, tryCount = tryCount + 1 WHERE dbTypeCode = :dbTypeCode AND levelNum = :levelNum AND topicId = :topicId")
    suspend fun updateLevelTime(dbTypeCode: String, levelNum: Int, topicId: Int)

    /**
     * Told apart from the three-argument overload by time, and takes topicId before levelNum.
     * Writes the same column as updateLevelLastTry.
     */
    @Query("UPDATE levels SET lastTimeTried = :time WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId AND levelNum = :levelNum")
    suspend fun updateLevelTime(dbTypeCode: String, topicId: Int, levelNum: Int, time: Long)

    /**
     * Same column as the four-argument updateLevelTime, but takes levelNum before topicId.
     */
    @Query("UPDATE levels SET lastTimeTried = :lastTry WHERE dbTypeCode = :dbTypeCode AND levelNum = :levelNum AND topicId = :topicId")
    suspend fun updateLevelLastTry(dbTypeCode: String, levelNum: Int, topicId: Int, lastTry: Long)

    /** The end of a multiple-choice level: its score (correct answers) and tries so far. */
    @Query("UPDATE levels SET score = :score, tryCount = :tryCount WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId AND levelNum = :levelNum")
    suspend fun updateLevelResult(dbTypeCode: String, topicId: Int, levelNum: Int, score: Int, tryCount: Int)

    /**
     * SUM over no rows gives SQL NULL, so a topic with no levels returns null rather than 0.
     * getTopicScore runs the same query.
     */
    @Query("SELECT SUM(score) FROM levels WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId")
    suspend fun getScore(dbTypeCode: String, topicId: Int): Int?

    @Query("SELECT SUM(score) FROM levels WHERE dbTypeCode = :dbTypeCode AND topicId = :topicId")
    suspend fun getTopicScore(dbTypeCode: String, topicId: Int): Int?

    @Query("SELECT SUM(score) FROM levels WHERE dbTypeCode = :dbTypeCode")
    suspend fun getGameScore(dbTypeCode: String): Int?

    /** The level's score in percent of its questions. */
    @Query("SELECT CAST(100.0 * score / totalNumberOfQuestions AS INTEGER) FROM levels WHERE dbTypeCode = :dbTypeCode AND levelNum = :levelNum AND topicId = :topicId")
    suspend fun getLevelScore(dbTypeCode: String, levelNum: Int, topicId: Int): Int?
}
