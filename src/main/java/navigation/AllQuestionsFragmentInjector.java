/*
 * Contract the fragment base casts its component to, for injecting an AllQuestionsFragment.
 */
package navigation;

import com.zalbedex.ui.questions.AllQuestionsFragment;

public interface AllQuestionsFragmentInjector {
  void inject(AllQuestionsFragment baseQuestionsFragment);
}
