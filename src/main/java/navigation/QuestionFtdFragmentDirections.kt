/*
 * Builds the two actions that leave the Ftd question screen, one to the fail screen and one to the
 * finish screen. Both carry the QuestionArgs plus the isLastQuestionInLevelOrAllSolved flag, and
 * the finish action also carries solvingTime, strikesCount and shouldShowBonusAdButton. Each
 * factory stores its parameters in a private NavDirections data class. The arguments getter copies
 * them into a new Bundle under keys equal to the parameter names, so a reader must use those exact
 * strings.
 */
package navigation

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.zalbedex.dataClasses.QuestionArgs
import com.zalbedex.findthedifference.R
import java.io.Serializable

class QuestionFtdFragmentDirections private constructor() {
  companion object {
    fun actionToQuestionFtdFailFragment(questionArgs: QuestionArgs,
        isLastQuestionInLevelOrAllSolved: Boolean): NavDirections =
        ActionQuestionFtdFragmentToQuestionFtdFailFragment(questionArgs,
        isLastQuestionInLevelOrAllSolved)

    /**
     * Parameters are stored without checks, so a negative strikesCount or solvingTime passes into
     * the Bundle as given.
     */
    fun actionToQuestionFtdFinishFragment(questionArgs: QuestionArgs,
        solvingTime: Long, strikesCount: Int, isLastQuestionInLevelOrAllSolved: Boolean,
        shouldShowBonusAdButton: Boolean): NavDirections =
        ActionQuestionFtdFragmentToQuestionFtdFinishFragment(questionArgs, solvingTime, strikesCount,
        isLastQuestionInLevelOrAllSolved, shouldShowBonusAdButton)

    private data class ActionQuestionFtdFragmentToQuestionFtdFailFragment(
      val questionArgs: QuestionArgs,
      val isLastQuestionInLevelOrAllSolved: Boolean
    ) : NavDirections {
      override val actionId: Int = R.id.action_questionFtdFragment_to_questionFtdFailFragment

      override val arguments: Bundle
        get() {
          val result = Bundle()
          if (Parcelable::class.java.isAssignableFrom(QuestionArgs::class.java)) {
            result.putParcelable("questionArgs", this.questionArgs as Parcelable)
          } else if (Serializable::class.java.isAssignableFrom(QuestionArgs::class.java)) {
            result.putSerializable("questionArgs", this.questionArgs as Serializable)
          } else {
            throw UnsupportedOperationException(QuestionArgs::class.java.name +
                " must implement Parcelable or Serializable or must be an Enum.")
          }
          result.putBoolean("isLastQuestionInLevelOrAllSolved",
              this.isLastQuestionInLevelOrAllSolved)
          return result
        }
    }

    private data class ActionQuestionFtdFragmentToQuestionFtdFinishFragment(
      val questionArgs: QuestionArgs,
      val solvingTime: Long,
      val strikesCount: Int,
      val isLastQuestionInLevelOrAllSolved: Boolean,
      val shouldShowBonusAdButton: Boolean
    ) : NavDirections {
      override val actionId: Int = R.id.action_questionFtdFragment_to_questionFtdFinishFragment

      override val arguments: Bundle
        get() {
          val result = Bundle()
          if (Parcelable::class.java.isAssignableFrom(QuestionArgs::class.java)) {
            result.putParcelable("questionArgs", this.questionArgs as Parcelable)
          } else if (Serializable::class.java.isAssignableFrom(QuestionArgs::class.java)) {
            result.putSerializable("questionArgs", this.questionArgs as Serializable)
          } else {
            throw UnsupportedOperationException(QuestionArgs::class.java.name +
                " must implement Parcelable or Serializable or must be an Enum.")
          }
          // solvingTime goes in with putLong and strikesCount with putInt, so reading them back
          // needs getLong and getInt. A getter for the wrong type returns its default instead of
          // the stored value.
          result.putLong("solvingTime", this.solvingTime)
          result.putInt("strikesCount", this.strikesCount)
          result.putBoolean("isLastQuestionInLevelOrAllSolved",
              this.isLastQuestionInLevelOrAllSolved)
          // For example, factory arguments (args, 42L, 3, false, true) give a Bundle with
          // solvingTime 42, strikesCount 3, isLastQuestionInLevelOrAllSolved false and
          // shouldShowBonusAdButton true, besides questionArgs.
          result.putBoolean("shouldShowBonusAdButton", this.shouldShowBonusAdButton)
          return result
        }
    }
  }
}
