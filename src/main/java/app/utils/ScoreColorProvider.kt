package app.utils

import com.zalbedex.findthedifference.R

/**
 * ScoreColorProvider - Determines color based on score
 * Single responsibility: Score to color mapping
 */
object ScoreColorProvider {
    /**
     * Get color resource ID based on score
     * @param result The score
     * @return Color resource ID
     */
    fun getScoreColor(result: Int): Int {
        // Checked from highest to lowest, and the bounds are inclusive: 80 and up, 60–79, below
        // 60.
        return when {
            result >= 80 -> R.color.light_green
            result >= 60 -> R.color.light_orange
            else -> R.color.light_red
        }
    }
}
