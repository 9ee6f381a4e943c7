/*
 * Binds item_all_questions, whose FrameLayout root is exposed twice: through getRoot and as
 * layoutRoot. bind requires cv_question and layout_question_image under that root, checking them
 * in that order. inflate always routes the inflated view through bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalbedex.customViews.QuestionImageLayout;
import com.zalbedex.findthedifference.R;

/**
 * Holds the views of R.layout.item_all_questions.
 */
public final class ItemAllQuestionsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as rootView, since bind passes the cast root for both. It is not looked up by id,
   * so it can never be reported missing.
   */
  @NonNull
  public final FrameLayout layoutRoot;

  @NonNull
  public final CardView cvQuestion;

  @NonNull
  public final QuestionImageLayout layoutQuestionImage;

  private ItemAllQuestionsBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout layoutRoot, @NonNull CardView cvQuestion, @NonNull QuestionImageLayout layoutQuestionImage) {
    this.rootView = rootView;
    this.layoutRoot = layoutRoot;
    this.cvQuestion = cvQuestion;
    this.layoutQuestionImage = layoutQuestionImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAllQuestionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_all_questions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAllQuestionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cv_question;
      CardView cvQuestion = ViewBindings.findChildViewById(rootView, id);
      if (cvQuestion == null) {
        break missingId;
      }

      id = R.id.layout_question_image;
      QuestionImageLayout layoutQuestionImage = ViewBindings.findChildViewById(rootView, id);
      if (layoutQuestionImage == null) {
        break missingId;
      }

      // The first and second arguments are the same cast root, so a root that is not a FrameLayout
      // throws ClassCastException once both lookups have succeeded.
      return new ItemAllQuestionsBinding((FrameLayout) rootView, (FrameLayout) rootView, cvQuestion, layoutQuestionImage);
    }
    // Only a break reaches this, leaving id at cv_question or layout_question_image, whichever was
    // absent first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
