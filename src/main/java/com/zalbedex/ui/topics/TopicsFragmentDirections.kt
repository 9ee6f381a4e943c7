package com.zalbedex.ui.topics

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.zalbedex.dataClasses.QuestionArgs
import com.zalbedex.findthedifference.R

class TopicsFragmentDirections private constructor() {
  private data class ActionWithQuestionArgs(
    override val actionId: Int,
    val questionArgs: QuestionArgs
  ) : NavDirections {
    /** The destination reads its argument under the key "questionArgs". */
    override val arguments: Bundle
      get() = bundleOf("questionArgs" to questionArgs)
  }

  companion object {
    /** To the levels of a topic of word questions. */
    public fun actionToLevelsFragment(questionArgs: QuestionArgs): NavDirections =
        ActionWithQuestionArgs(R.id.action_topicsFragment_to_levelsFragment, questionArgs)

    /** To the levels of a multiple-choice topic. */
    public fun actionToLevelsMcFragment(questionArgs: QuestionArgs): NavDirections =
        ActionWithQuestionArgs(R.id.action_topicsFragment_to_levelsMcFragment, questionArgs)

    /** To the questions of a find-the-difference topic. */
    public fun actionToAllQuestionsFtdFragment(questionArgs: QuestionArgs): NavDirections =
        ActionWithQuestionArgs(R.id.action_topicsFragment_to_allQuestionsFtdFragment, questionArgs)
  }
}
