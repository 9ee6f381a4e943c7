package utils

import android.content.Context
import com.zalbedex.findthedifference.R

/** The words of a level's result, by its score in percent (the bounds of app.utils.ScoreColorProvider). */
object ScoreTextProvider {
    fun getScoreTitle(context: Context?, score: Int): String = context?.getString(
        when {
            score >= 80 -> R.string.score_title_high
            score >= 60 -> R.string.score_title_mid
            else -> R.string.score_title_low
        }
    ) ?: ""

    fun getScoreMessage(context: Context?, score: Int): String = context?.getString(
        when {
            score >= 80 -> R.string.score_message_high
            score >= 60 -> R.string.score_message_mid
            else -> R.string.score_message_low
        }
    ) ?: ""
}
