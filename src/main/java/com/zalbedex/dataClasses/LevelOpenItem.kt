package com.zalbedex.dataClasses

import com.zalbedex.db.models.LevelModel

/** An open level with the questions solved in it out of its total. */
data class LevelOpenItem(
    val levelModel: LevelModel,
    val levelNum: Int,
    val totalSolvedQuestions: Int,
    val totalQuestions: Int
) {
    val isLevelCompleted: Boolean get() = totalQuestions > 0 && totalSolvedQuestions >= totalQuestions
}
