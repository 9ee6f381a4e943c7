package com.zalbedex.dataClasses

import com.zalbedex.enums.ETopicType
import java.io.Serializable

/** The topic, level and question a screen opens; travels as the "questionArgs" argument. */
data class QuestionArgs(
    val topicId: Int = 0,
    val topicType: ETopicType = ETopicType.TYPE_NORMAL,
    val topicTitle: String = "",
    val levelNum: Int = 0,
    val totalQuestions: Int = 0,
    val questionId: Int = 0,
    val questionNum: Int = 0
) : Serializable
