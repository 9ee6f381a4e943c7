package com.zalbedex.db.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One of our games offered in the market for a coin reward; claimed once its reward is taken.
 */
@Entity(tableName = "games")
class GameModel(
    @PrimaryKey var id: String,
    var rewardAmount: Int = 0,
    var claimed: Boolean = false
)
