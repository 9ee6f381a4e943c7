/*
 * Supplies the single action from the all-questions-Ftd screen to nav_ftd. It wraps QuestionArgs
 * in a private NavDirections data class whose action id is fixed and whose Bundle is assembled
 * each time arguments is read.
 */
package navigation

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.zalbedex.dataClasses.QuestionArgs
import com.zalbedex.findthedifference.R
import java.io.Serializable

class AllQuestionsFtdFragmentDirections private constructor() {
  companion object {
    fun actionToNavFtd(questionArgs: QuestionArgs):
        NavDirections = ActionAllQuestionsFtdFragmentToNavFtd(questionArgs)

    private data class ActionAllQuestionsFtdFragmentToNavFtd(
      val questionArgs: QuestionArgs
    ) : NavDirections {
      override val actionId: Int = R.id.action_allQuestionsFtdFragment_to_nav_ftd

      override val arguments: Bundle
        get() {
          val result = Bundle()
          if (Parcelable::class.java.isAssignableFrom(QuestionArgs::class.java)) {
            // Only the key string links this entry to whatever reads it. The argument readers in
            // this package look up exactly "questionArgs" and throw when it is absent.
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
