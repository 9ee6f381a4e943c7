package com.zalbedex.dataClasses

import com.zalbedex.db.models.LevelModel

/** An open multiple-choice level; isLoading while its session is being prepared. */
data class LevelMcOpenItem(
    val levelModel: LevelModel,
    val levelNum: Int,
    var isLoading: Boolean = false
)
