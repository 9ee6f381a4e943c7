/*
 * Contract the dialog base casts its component to, for injecting a ChooseHintDialogFragment.
 */
package navigation;

import com.zalbedex.ui.questions.ChooseHintDialogFragment;

public interface ChooseHintDialogFragmentInjector {
  void inject(ChooseHintDialogFragment baseChooseHintDialogFragment);
}
