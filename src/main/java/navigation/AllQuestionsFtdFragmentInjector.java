/*
 * Contract the fragment base casts its component to, for injecting an AllQuestionsFtdFragment.
 */
package navigation;

import com.zalbedex.ui.questions.AllQuestionsFtdFragment;

public interface AllQuestionsFtdFragmentInjector {
  void inject(AllQuestionsFtdFragment baseQuestionsFtdFragment);
}
