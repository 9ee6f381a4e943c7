/*
 * Pairs a level and its number with the count of questions left to unlock it.
 */
package com.zalbedex.dataClasses

import com.zalbedex.db.models.LevelModel

data class LevelLockItem(
    val levelModel: LevelModel,
    val levelNum:Int,
    val questionsLeftToSolveToUnlock:Int
)
