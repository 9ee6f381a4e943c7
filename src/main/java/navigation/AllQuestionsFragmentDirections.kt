/*
 * Builds the two navigation actions that leave the all-questions screen, one to nav_ftd and one to
 * the question screen, and each carries the same QuestionArgs. The public factories in the
 * companion return private data classes that pair a fixed action id with a Bundle built on demand.
 * Callers therefore see only NavDirections, and two directions holding equal QuestionArgs compare
 * equal.
 */
package navigation

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.zalbedex.dataClasses.QuestionArgs
import com.zalbedex.findthedifference.R
import java.io.Serializable

class AllQuestionsFragmentDirections private constructor() {
  companion object {
    fun actionToNavFtd(questionArgs: QuestionArgs): NavDirections =
        ActionAllQuestionsFragmentToNavFtd(questionArgs)

    fun actionToQuestionFragment(questionArgs: QuestionArgs): NavDirections =
        ActionAllQuestionsFragmentToQuestionFragment(questionArgs)

    private data class ActionAllQuestionsFragmentToNavFtd(
      val questionArgs: QuestionArgs
    ) : NavDirections {
      override val actionId: Int = R.id.action_allQuestionsFragment_to_nav_ftd

      override val arguments: Bundle
        get() {
          // A new Bundle is created on each read of arguments, so changes made to one returned
          // Bundle do not reach the next.
          val result = Bundle()
          // Parcelable is tested first, so a QuestionArgs that implements both interfaces is
          // stored with putParcelable. The check is on the class, not the value, so every read
          // takes the same branch.
          if (Parcelable::class.java.isAssignableFrom(QuestionArgs::class.java)) {
            result.putParcelable("questionArgs", this.questionArgs as Parcelable)
          } else if (Serializable::class.java.isAssignableFrom(QuestionArgs::class.java)) {
            result.putSerializable("questionArgs", this.questionArgs as Serializable)
          } else {
            throw UnsupportedOperationException(QuestionArgs::class.java.name +
                " must implement Parcelable or Serializable or must be an Enum.")
          }
          return result
        }
    }

    private data class ActionAllQuestionsFragmentToQuestionFragment(
      val questionArgs: QuestionArgs
    ) : NavDirections {
      override val actionId: Int = R.id.action_allQuestionsFragment_to_questionFragment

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
          return result
        }
    }
  }
}
