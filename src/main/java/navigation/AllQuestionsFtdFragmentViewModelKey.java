package navigation;

import dagger.internal.Preconditions;
import provision.ProvisionFactory;

public final class AllQuestionsFtdFragmentViewModelKey implements ProvisionFactory {
  /**
   * Returns the view model class name, checked to be non-null.
   */
  public static String getKey() {
    // The key equals the class name string from the matching Name class.
    return Preconditions.checkNotNullFromProvides(AllQuestionsFtdFragmentViewModelName.getClassName());
  }
}
