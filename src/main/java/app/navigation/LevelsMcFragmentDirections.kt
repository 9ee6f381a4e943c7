/*
 * Holds the two navigation actions that leave LevelsMcFragment. One goes to QuestionMcFragment and
 * carries a QuestionArgs plus an interstitial flag. The other goes to the retry dialog and carries
 * a time and two ints. Each action is a private data class whose arguments getter packs its fields
 * into a fresh Bundle under fixed keys, and the companion functions are the only way to create
 * them.
 */
package app.navigation

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.zalbedex.dataClasses.QuestionArgs
import com.zalbedex.findthedifference.R
import java.io.Serializable

class LevelsMcFragmentDirections private constructor() {
  private data class ActionLevelsMcFragmentToQuestionMcFragment(
    val questionArgs: QuestionArgs,
    val shouldShowInterstitial: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.action_levelsMcFragment_to_questionMcFragment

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
        // The flag is written even when it is false, so the receiving side always finds the key,
        // whatever the caller passed.
        result.putBoolean("shouldShowInterstitial", this.shouldShowInterstitial)
        return result
      }
  }

  private data class ActionLevelsMcFragmentToLevelsMcRetryDialogFragment(
    val timeInMills: Long,
    val topicId: Int,
    val levelNum: Int
  ) : NavDirections {
    override val actionId: Int = R.id.action_levelsMcFragment_to_levelsMcRetryDialogFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // These keys and types (Long, Int, Int) must match what
        // LevelMcRetryDialogFragmentArgs.fromBundle reads, or that method throws for a missing
        // key.
        result.putLong("timeInMills", this.timeInMills)
        result.putInt("topicId", this.topicId)
        result.putInt("levelNum", this.levelNum)
        return result
      }
  }

  companion object {
    /**
     * shouldShowInterstitial defaults to false, so actionToQuestionMcFragment(args) puts false in
     * the Bundle.
     */
    public fun actionToQuestionMcFragment(questionArgs: QuestionArgs, shouldShowInterstitial: Boolean = false): NavDirections =
        ActionLevelsMcFragmentToQuestionMcFragment(questionArgs, shouldShowInterstitial)

    public fun actionToLevelsMcRetryDialogFragment(
      timeInMills: Long,
      topicId: Int,
      levelNum: Int
    ): NavDirections = ActionLevelsMcFragmentToLevelsMcRetryDialogFragment(timeInMills, topicId,
        levelNum)
  }
}
