/*
 * Contract the fragment base casts its component to, for injecting a QuestionFtdFailFragment.
 */
package navigation;

import com.zalbedex.ui.questions.QuestionFtdFailFragment;

public interface QuestionFtdFailFragmentInjector {
  void inject(QuestionFtdFailFragment baseQuestionFtdFailFragment);
}
