/*
 * Converts this score to a percentage of maxScore, truncated. For example, 3 of 8 gives 37.
 */
package app.extensions

fun Int.scaleToMaxScore(maxScore: Int): Int {
    val scaleFactor: Float = 100.0f / maxScore * this
    return scaleFactor.toInt()
}
