package navigation;

public final class QuestionFtdFailViewModelName {
  /**
   * Fully qualified name of the view model class.
   */
  public static String getClassName() {
    // Returned as-is by the matching Key class as its key.
    return "com.zalbedex.ui.questions.QuestionFtdFailViewModel";
  }
}
