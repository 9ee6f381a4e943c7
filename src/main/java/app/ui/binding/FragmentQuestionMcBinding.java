/*
 * Binds the fragment_question_mc layout to public final fields under a ConstraintLayout root. The
 * bound views are a question card, an answers container and its RecyclerView, help, image, tap and
 * top-container views, plus a nested CategoryBinding built from the layout_category child. bind
 * looks each view up in a fixed order and wraps layout_category as soon as it is found. It throws
 * a NullPointerException naming the first missing required id. layoutTutorialFingerContainer is
 * the only field allowed to be null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.zalbedex.customViews.HelpsLayout;
import com.zalbedex.customViews.QuestionImageLayout;
import com.zalbedex.customViews.TapsLayout;
import com.zalbedex.findthedifference.R;

/**
 * Holds the views of R.layout.fragment_question_mc. Unlike FragmentQuestionBinding, layoutCategory
 * here is a nested CategoryBinding and cvQuestion is a MaterialCardView, so the fields of the two
 * bindings are not interchangeable.
 */
public final class FragmentQuestionMcBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cvQuestion;

  @NonNull
  public final ConstraintLayout layoutAnswers;

  @NonNull
  public final CategoryBinding layoutCategory;

  @NonNull
  public final HelpsLayout layoutHelps;

  @NonNull
  public final QuestionImageLayout layoutQuestionImage;

  @NonNull
  public final TapsLayout layoutTaps;

  @NonNull
  public final ConstraintLayout layoutTopParent;

  /**
   * Null whenever the inflated layout has no layout_tutorial_finger_container, because bind never
   * fails on it. Callers must check it before use.
   */
  @Nullable
  public final FrameLayout layoutTutorialFingerContainer;

  @NonNull
  public final RecyclerView rvAnswers;

  /**
   * Private, so instances come only from bind. Every argument is non-null except
   * layoutTutorialFingerContainer.
   */
  private FragmentQuestionMcBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cvQuestion, @NonNull ConstraintLayout layoutAnswers,
      @NonNull CategoryBinding layoutCategory, @NonNull HelpsLayout layoutHelps,
      @NonNull QuestionImageLayout layoutQuestionImage, @NonNull TapsLayout layoutTaps,
      @NonNull ConstraintLayout layoutTopParent,
      @Nullable FrameLayout layoutTutorialFingerContainer, @NonNull RecyclerView rvAnswers) {
    this.rootView = rootView;
    this.cvQuestion = cvQuestion;
    this.layoutAnswers = layoutAnswers;
    this.layoutCategory = layoutCategory;
    this.layoutHelps = layoutHelps;
    this.layoutQuestionImage = layoutQuestionImage;
    this.layoutTaps = layoutTaps;
    this.layoutTopParent = layoutTopParent;
    this.layoutTutorialFingerContainer = layoutTutorialFingerContainer;
    this.rvAnswers = rvAnswers;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQuestionMcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated detached and attached by hand only when attachToParent is true; in that
    // case parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_question_mc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQuestionMcBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error message.
    int id;
    // The required checks run in this order: cv_question, layout_answers, layout_category,
    // layout_helps, layout_question_image, layout_taps, layout_top_parent, rv_answers. Only the
    // first miss is reported; for example, if layout_answers and rv_answers are both absent, the
    // message names layout_answers.
    missingId: {
      id = R.id.cv_question;
      MaterialCardView cvQuestion = ViewBindings.findChildViewById(rootView, id);
      if (cvQuestion == null) {
        break missingId;
      }

      id = R.id.layout_answers;
      ConstraintLayout layoutAnswers = ViewBindings.findChildViewById(rootView, id);
      if (layoutAnswers == null) {
        break missingId;
      }

      id = R.id.layout_category;
      // Looked up as a plain View, because the field stores a CategoryBinding rather than the view
      // itself.
      View layoutCategory = ViewBindings.findChildViewById(rootView, id);
      if (layoutCategory == null) {
        break missingId;
      }
      // CategoryBinding.bind runs before the later lookups. It is therefore called even when a
      // view further down, such as rv_answers, is missing and the whole bind throws.
      CategoryBinding binding_layoutCategory = CategoryBinding.bind(layoutCategory);

      id = R.id.layout_helps;
      HelpsLayout layoutHelps = ViewBindings.findChildViewById(rootView, id);
      if (layoutHelps == null) {
        break missingId;
      }

      id = R.id.layout_question_image;
      QuestionImageLayout layoutQuestionImage = ViewBindings.findChildViewById(rootView, id);
      if (layoutQuestionImage == null) {
        break missingId;
      }

      id = R.id.layout_taps;
      TapsLayout layoutTaps = ViewBindings.findChildViewById(rootView, id);
      if (layoutTaps == null) {
        break missingId;
      }

      id = R.id.layout_top_parent;
      ConstraintLayout layoutTopParent = ViewBindings.findChildViewById(rootView, id);
      if (layoutTopParent == null) {
        break missingId;
      }

      // Optional view, not present in every layout variant.
      FrameLayout layoutTutorialFingerContainer = ViewBindings.findChildViewById(rootView,
          R.id.layout_tutorial_finger_container);

      // The optional lookup above never writes id, so a missing rv_answers is still reported under
      // its own id and not the tutorial container's.
      id = R.id.rv_answers;
      RecyclerView rvAnswers = ViewBindings.findChildViewById(rootView, id);
      if (rvAnswers == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout as the layout's top element; any other type throws
      // ClassCastException.
      return new FragmentQuestionMcBinding((ConstraintLayout) rootView, cvQuestion, layoutAnswers,
          binding_layoutCategory, layoutHelps, layoutQuestionImage, layoutTaps, layoutTopParent,
          layoutTutorialFingerContainer, rvAnswers);
    }
    // Only a break reaches here. getResourceName gives the package:type/entry form of the last
    // stored id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
