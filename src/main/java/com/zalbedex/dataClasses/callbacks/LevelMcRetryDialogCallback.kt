package com.zalbedex.dataClasses.callbacks

import java.io.Serializable

/** The result of the waiting-time dialog, read by the levels screen: play the level now or not. */
data class LevelMcRetryDialogCallback(val levelNum: Int, val shouldNavigate: Boolean) : Serializable
