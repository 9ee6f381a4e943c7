package com.zalbedex.ui.questions

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zalbedex.dataClasses.QuestionArgs
import com.zalbedex.findthedifference.R

/** The ways out of a multiple-choice question. */
object NavigationActions {
  private data class ActionQuestionMcFragmentSelf(val questionArgs: QuestionArgs) : NavDirections {
    override val actionId: Int = R.id.action_questionMcFragment_self

    override val arguments: Bundle
      get() = bundleOf("questionArgs" to questionArgs)
  }

  /** The next question, which replaces this one. */
  fun toQuestion(questionArgs: QuestionArgs): NavDirections = ActionQuestionMcFragmentSelf(questionArgs)

  /** Back to the main menu. */
  fun toMain(): NavDirections = ActionOnlyNavDirections(R.id.action_questionMcFragment_to_mainFragment)
}
