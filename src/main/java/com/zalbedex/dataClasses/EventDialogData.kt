package com.zalbedex.dataClasses

import com.zalbedex.enums.EEventDialogType
import java.io.Serializable

/** What the event dialog shows; it travels as the "eventDialogData" argument. */
data class EventDialogData(
    val eventDialogType: EEventDialogType,
    val title: String,
    val message: String,
    val backgroundColor: Int,
    val rewardAmount: Int
) : Serializable
