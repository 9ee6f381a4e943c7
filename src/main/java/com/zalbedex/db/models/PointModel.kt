package com.zalbedex.db.models

import com.zalbedex.network.model.firebase.FSPoint

/**
 * Tap points hold view-width fractions; zoom, visible and difference points hold image pixels.
 * isFound marks a difference the player has found.
 */
data class PointModel(
    var x: Float = 0f,
    var y: Float = 0f,
    var imageSize: Float = 0f,
    var isFound: Boolean = false
) {
    constructor(fsPoint: FSPoint) : this(fsPoint.x, fsPoint.y, fsPoint.imageSize)
}
