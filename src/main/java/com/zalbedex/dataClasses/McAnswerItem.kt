package com.zalbedex.dataClasses

import app.adapters.McAnswerAdapter

/** One answer of a multiple-choice question; its state survives rebinding. */
data class McAnswerItem(val text: String) {
    var state = McAnswerAdapter.AnswerState.IDLE
}
