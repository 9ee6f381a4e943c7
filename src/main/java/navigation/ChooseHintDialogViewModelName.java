package navigation;

public final class ChooseHintDialogViewModelName {
  /**
   * Fully qualified name of the view model class.
   */
  public static String getClassName() {
    // Returned as-is by the matching Key class as its key.
    return "com.zalbedex.ui.questions.ChooseHintDialogViewModel";
  }
}
