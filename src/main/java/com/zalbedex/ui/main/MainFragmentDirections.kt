/*
 * Builds the navigation requests that leave the main screen. Three private NavDirections classes
 * put a QuestionArgs into a Bundle under the key "questionArgs". The companion's factory functions
 * return them, or return an ActionOnlyNavDirections for destinations that take no arguments.
 * Callers only ever see the NavDirections interface, so the concrete classes cannot be built or
 * referenced elsewhere. Two requests are equal when they are of the same class and their
 * questionArgs are equal.
 */
package com.zalbedex.ui.main

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zalbedex.dataClasses.QuestionArgs
import com.zalbedex.findthedifference.R
import java.io.Serializable

/**
 * The private constructor means nothing creates an instance of this class, and all use goes
 * through the companion functions.
 */
class MainFragmentDirections private constructor() {
  private class ActionMainFragmentToAllQuestionsFtdFragment(
    private val questionArgs: QuestionArgs,
  ) : NavDirections {
    override val actionId: Int = R.id.action_mainFragment_to_allQuestionsFtdFragment

    override val arguments: Bundle
      /**
       * The suppression covers the cast in whichever branch cannot apply to QuestionArgs; only the
       * branch picked by the isAssignableFrom test ever runs.
       */
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        // A new Bundle is built on every read of arguments, and the destination has to read it
        // back under the same "questionArgs" key.
        val result = Bundle()
        // The test looks at the declared class, not at the value, so one branch is fixed for every
        // instance. Parcelable is checked first, so a type that implements both interfaces is
        // stored as Parcelable. If QuestionArgs implemented neither, the exception would come when
        // arguments is read during navigation, not when the object is built.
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

    public override fun equals(other: Any?): Boolean {
      if (this === other) return true
      // The exact class check keeps two different actions from comparing equal even when they
      // carry the same questionArgs.
      if (other !is ActionMainFragmentToAllQuestionsFtdFragment) return false

      if (questionArgs != other.questionArgs) return false
      return true
    }

    public override fun hashCode(): Int {
      // The hash comes only from questionArgs, which agrees with equals, so equal requests hash
      // alike.
      var result = questionArgs.hashCode()
      return result
    }

    public override
        fun toString(): String = "ActionMainFragmentToAllQuestionsFtdFragment(questionArgs=$questionArgs)"
  }

  /**
   * Carries questionArgs the same way as the class above; only actionId differs.
   */
  private class ActionMainFragmentToLevelsFragment(
    private val questionArgs: QuestionArgs,
  ) : NavDirections {
    override val actionId: Int = R.id.action_mainFragment_to_levelsFragment

    override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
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

    public override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ActionMainFragmentToLevelsFragment) return false

      if (questionArgs != other.questionArgs) return false
      return true
    }

    public override fun hashCode(): Int {
      var result = questionArgs.hashCode()
      return result
    }

    public override
        fun toString(): String = "ActionMainFragmentToLevelsFragment(questionArgs=$questionArgs)"
  }

  /**
   * Same argument handling again, paired with the levelsMc action id.
   */
  private class ActionMainFragmentToLevelsMcFragment(
    private val questionArgs: QuestionArgs,
  ) : NavDirections {
    override val actionId: Int = R.id.action_mainFragment_to_levelsMcFragment

    override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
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

    public override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ActionMainFragmentToLevelsMcFragment) return false

      if (questionArgs != other.questionArgs) return false
      return true
    }

    public override fun hashCode(): Int {
      var result = questionArgs.hashCode()
      return result
    }

    public override
        fun toString(): String = "ActionMainFragmentToLevelsMcFragment(questionArgs=$questionArgs)"
  }

  /**
   * Three of the six factories take a QuestionArgs. The other three wrap a bare action id.
   */
  public companion object {
    public fun actionToAllQuestionsFtdFragment(questionArgs: QuestionArgs): NavDirections =
        ActionMainFragmentToAllQuestionsFtdFragment(questionArgs)

    /**
     * ActionOnlyNavDirections carries only the id, so the dialog gets an empty argument Bundle.
     */
    public fun actionChangeDbTypeDialog(): NavDirections =
        ActionOnlyNavDirections(R.id.action_mainFragment_to_changeDbTypeDialogFragment)

    public fun actionToLevelsFragment(questionArgs: QuestionArgs): NavDirections =
        ActionMainFragmentToLevelsFragment(questionArgs)

    public fun actionToLevelsMcFragment(questionArgs: QuestionArgs): NavDirections =
        ActionMainFragmentToLevelsMcFragment(questionArgs)

    public fun actionToSettings(): NavDirections =
        ActionOnlyNavDirections(R.id.action_mainFragment_to_nav_settings)

    public fun actionToTopicsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_mainFragment_to_topicsFragment)
  }
}
