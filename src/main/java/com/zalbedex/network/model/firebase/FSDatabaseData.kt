/*
 * Holds a mutable list of questions and a list of topics, both empty by default.
 */
package com.zalbedex.network.model.firebase

data class FSDatabaseData(
    var questionList: MutableList<FSQuestion> = arrayListOf(),
    var topicList: List<FSTopic> = emptyList()
)
