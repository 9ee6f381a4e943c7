/*
 * Supplies the navigation action from LevelsFragment to AllQuestionsFragment. Callers reach it
 * only through actionToAllQuestionsFragment, because the outer class cannot be instantiated and
 * the action class is private. The action's Bundle stores the QuestionArgs under questionArgs, the
 * key LevelsFragmentArgs reads back.
 */
package app.navigation

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.zalbedex.dataClasses.QuestionArgs
import com.zalbedex.findthedifference.R
import java.io.Serializable

class LevelsFragmentDirections private constructor() {
  private data class ActionLevelsFragmentToAllQuestionsFragment(
    val questionArgs: QuestionArgs
  ) : NavDirections {
    override val actionId: Int = R.id.action_levelsFragment_to_allQuestionsFragment

    /**
     * Builds a new Bundle on every read. Parcelable is tried first, so a QuestionArgs that
     * implements both interfaces goes in with putParcelable.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(QuestionArgs::class.java)) {
          result.putParcelable("questionArgs", this.questionArgs as Parcelable)
        }
        else if (Serializable::class.java.isAssignableFrom(QuestionArgs::class.java)) {
          result.putSerializable("questionArgs", this.questionArgs as Serializable)
        }
        else {
          throw UnsupportedOperationException(QuestionArgs::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  companion object {
    public fun actionToAllQuestionsFragment(questionArgs: QuestionArgs): NavDirections =
        ActionLevelsFragmentToAllQuestionsFragment(questionArgs)
  }
}
