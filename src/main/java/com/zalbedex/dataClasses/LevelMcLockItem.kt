/*
 * Pairs a level and its number with the score needed to unlock it.
 */
package com.zalbedex.dataClasses

import com.zalbedex.db.models.LevelModel

data class LevelMcLockItem(
    val levelModel: LevelModel,
    val levelNum:Int,
    val scoreToUnlock:Int
)
