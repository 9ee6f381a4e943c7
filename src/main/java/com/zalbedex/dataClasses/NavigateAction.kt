package com.zalbedex.dataClasses

import androidx.navigation.NavDirections

/** One step of a navigation chain: taken only while the current destination is currentFragmentResId. */
data class NavigateAction(val navDirections: NavDirections, val currentFragmentResId: Int)
