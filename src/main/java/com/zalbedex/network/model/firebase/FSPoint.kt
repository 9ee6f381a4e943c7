package com.zalbedex.network.model.firebase

/**
 * A point of a question image: zoom square (x, y and side imageSize), visible area or one
 * difference of a find-the-difference question.
 */
data class FSPoint(
    var x: Float = 0f,
    var y: Float = 0f,
    var imageSize: Float = 0f
)
