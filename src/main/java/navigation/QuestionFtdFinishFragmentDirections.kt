/*
 * Offers the single action from the Ftd finish screen back to the Ftd question screen with a
 * QuestionArgs. It is wrapped in a private NavDirections data class whose id is fixed and whose
 * arguments Bundle holds only that one entry.
 */
package navigation

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.zalbedex.dataClasses.QuestionArgs
import com.zalbedex.findthedifference.R
import java.io.Serializable

class QuestionFtdFinishFragmentDirections private constructor() {
  companion object {
    fun actionToQuestionFtdFragment(questionArgs: QuestionArgs):
        NavDirections = ActionQuestionFtdFinishFragmentToQuestionFtdFragment(questionArgs)

    private data class ActionQuestionFtdFinishFragmentToQuestionFtdFragment(
      val questionArgs: QuestionArgs
    ) : NavDirections {
      // NavController resolves this id against the current destination when navigating, so the
      // graph must define this action there.
      override val actionId: Int = R.id.action_questionFtdFinishFragment_to_questionFtdFragment

      override val arguments: Bundle
        get() {
          // Every read builds a new Bundle, and nothing is cached between reads.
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
