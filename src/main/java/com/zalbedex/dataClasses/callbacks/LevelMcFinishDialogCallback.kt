package com.zalbedex.dataClasses.callbacks

import java.io.Serializable

/** The result of a multiple-choice level's result dialog, read by the question screen. */
data class LevelMcFinishDialogCallback(val shouldAvoidInterstitial: Boolean) : Serializable
