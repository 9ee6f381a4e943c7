/*
 * Contract the fragment base casts its component to, for injecting a QuestionFtdFinishFragment.
 */
package navigation;

import com.zalbedex.ui.questions.QuestionFtdFinishFragment;

public interface QuestionFtdFinishFragmentInjector {
  void inject(QuestionFtdFinishFragment baseQuestionFtdFinishFragment);
}
