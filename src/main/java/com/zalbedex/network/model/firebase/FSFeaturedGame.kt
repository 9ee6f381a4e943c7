/*
 * Describes a featured game by package name and image, with a default reward of 300 and hidden
 * unless set.
 */
package com.zalbedex.network.model.firebase

data class FSFeaturedGame(
    val packageName: String = "",
    val image: String = "",
    val rewardAmount: Int = 300,
    val isVisible: Boolean = false,
)
