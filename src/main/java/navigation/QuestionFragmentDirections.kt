/*
 * Provides the action that navigates from the question screen back to itself with a new
 * QuestionArgs. It is a private NavDirections data class that pairs action_questionFragment_self
 * with a freshly built Bundle.
 */
package navigation

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.zalbedex.dataClasses.QuestionArgs
import com.zalbedex.findthedifference.R
import java.io.Serializable

class QuestionFragmentDirections private constructor() {
  companion object {
    /**
     * Each call makes a new direction object, and equality between such objects depends only on
     * QuestionArgs.
     */
    fun actionToQuestionFragmentSelf(questionArgs: QuestionArgs): NavDirections =
        ActionQuestionFragmentSelf(questionArgs)

    private data class ActionQuestionFragmentSelf(
      val questionArgs: QuestionArgs
    ) : NavDirections {
      override val actionId: Int = R.id.action_questionFragment_self

      override val arguments: Bundle
        get() {
          val result = Bundle()
          // When QuestionArgs implements neither Parcelable nor Serializable, reading arguments
          // throws UnsupportedOperationException, because a Bundle has no other way to hold it.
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
