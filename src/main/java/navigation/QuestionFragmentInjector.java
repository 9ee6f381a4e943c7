/*
 * Contract the fragment base casts its component to, for injecting a QuestionFragment.
 */
package navigation;

import com.zalbedex.ui.questions.QuestionFragment;

public interface QuestionFragmentInjector {
  void inject(QuestionFragment baseQuestionFragment);
}
