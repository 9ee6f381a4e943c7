package com.zalbedex.dataClasses

import com.zalbedex.db.models.TopicModel

/** An open topic with its solved questions (or multiple-choice score) out of its questions. */
data class TopicOpenItem(
    val topicModel: TopicModel,
    val imageUrl: String,
    val totalSolvedQuestions: Int,
    val totalQuestions: Int
)

/**
 * A topic the player can't open yet: isLocked (sold only) shows its price, else the questions
 * still to solve.
 */
data class TopicLockItem(
    val topicModel: TopicModel,
    val isLocked: Boolean,
    val priceToUnlock: String,
    val questionsToOpen: Int,
    val imageUrl: String
)
