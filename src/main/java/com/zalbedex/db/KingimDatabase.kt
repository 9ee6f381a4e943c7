package com.zalbedex.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.zalbedex.db.dao.GameDao
import com.zalbedex.db.dao.LevelDao
import com.zalbedex.db.dao.ProgressDao
import com.zalbedex.db.dao.QuestionDao
import com.zalbedex.db.dao.TopicDao
import com.zalbedex.db.models.GameModel
import com.zalbedex.db.models.LevelModel
import com.zalbedex.db.models.QuestionModel
import com.zalbedex.db.models.StatisticsModel
import com.zalbedex.db.models.TopicModel

@Database(
    entities = [QuestionModel::class, LevelModel::class, TopicModel::class, StatisticsModel::class, GameModel::class],
    version = 1,
    exportSchema = false
)
@TypeConverters(Converters::class)
abstract class KingimDatabase : RoomDatabase() {
    abstract fun questionDao(): QuestionDao
    abstract fun levelDao(): LevelDao
    /** Topic rows and the per-topic statistics counters. */
    abstract fun topicDao(): TopicDao
    abstract val gameDao: GameDao

    fun progressDao(): ProgressDao = questionDao()
    fun levelScoreDao(): LevelDao = levelDao()
    fun statisticsDao(): TopicDao = topicDao()
}
