/*
 * One-method contract for injecting the dependencies of a QuestionMcFragment instance.
 */
package navigation;

import com.zalbedex.ui.questions.QuestionMcFragment;

public interface QuestionMcFragmentInjector {
  void inject(QuestionMcFragment baseQuestionMcFragment);
}
