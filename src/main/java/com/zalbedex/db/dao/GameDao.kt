package com.zalbedex.db.dao

import androidx.room.Dao
import androidx.room.Query

@Dao
interface GameDao {
    @Query("UPDATE games SET claimed = 1 WHERE id = :id")
    suspend fun claimGame(id: String)
}
