/*
 * Offers the single action from the Ftd fail screen to the Ftd question screen, carrying a
 * QuestionArgs. The companion factory hides a private data class that implements NavDirections
 * with a fixed action id and a Bundle rebuilt on each read of arguments.
 */
package navigation

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.zalbedex.dataClasses.QuestionArgs
import com.zalbedex.findthedifference.R
import java.io.Serializable

class QuestionFtdFailFragmentDirections private constructor() {
  companion object {
    fun actionToQuestionFtdFragment(questionArgs: QuestionArgs):
        NavDirections = ActionQuestionFtdFailFragmentToQuestionFtdFragment(questionArgs)

    private data class ActionQuestionFtdFailFragmentToQuestionFtdFragment(
      val questionArgs: QuestionArgs
    ) : NavDirections {
      override val actionId: Int = R.id.action_questionFtdFailFragment_to_questionFtdFragment

      override val arguments: Bundle
        get() {
          val result = Bundle()
          // The stored type depends on which interface the QuestionArgs class implements, and
          // Parcelable wins when both apply. The cast cannot fail once the class check has passed.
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
