/*
 * One-method contract for injecting the dependencies of a QuestionFtdFragment instance.
 */
package navigation;

import com.zalbedex.ui.questions.QuestionFtdFragment;

public interface QuestionFtdFragmentInjector {
  void inject(QuestionFtdFragment baseQuestionFtdFragment);
}
