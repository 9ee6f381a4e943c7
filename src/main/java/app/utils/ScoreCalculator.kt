package app.utils

import com.zalbedex.enums.EQuestionImageType

/**
 * ScoreCalculator - Handles score calculation logic
 * Single responsibility: Calculate points based on game state
 */
object ScoreCalculator {
    private const val DEFAULT_POINTS = 20
    private const val MAX_TAP_POINTS = 20
    
    /**
     * Calculate points based on image type and touch count
     * @param imageType The type of question image
     * @param touchAmount Number of touches made
     * @return Points awarded
     */
    fun calculatePoints(imageType: EQuestionImageType?, touchAmount: Int): Int {
        // A null imageType and every non-tap type earn DEFAULT_POINTS.
        return when (imageType) {
            EQuestionImageType.TYPE_TAP -> {
                val maxTaps = 4
                val remainingTaps = maxTaps - touchAmount
                // For example, 0 touches gives 4 × 20 = 80 and 1 touch gives 60. Three touches or
                // more all give 20.
                if (remainingTaps > 0) remainingTaps * MAX_TAP_POINTS else DEFAULT_POINTS
            }
            else -> DEFAULT_POINTS
        }
    }
}
