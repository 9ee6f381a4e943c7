/*
 * Inflates or wraps the fragment_question view tree and exposes its child views as typed public
 * final fields, so callers reach them without their own lookups. inflate builds the tree from the
 * layout resource and hands it to bind. bind searches the root's descendants for each id, wraps
 * the view_dark child in a nested ViewDarkBinding, and calls the private constructor only once
 * every required view has been found. An instance only holds references to the views; nothing here
 * changes them after binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalbedex.customViews.CategoryLayout;
import com.zalbedex.customViews.HelpsLayout;
import com.zalbedex.customViews.QuestionImageLayout;
import com.zalbedex.customViews.SolvedBtnsLayout;
import com.zalbedex.customViews.TapsLayout;
import com.zalbedex.customViews.blocksKeyboard.BlocksKeyboardLayout;
import com.zalbedex.findthedifference.R;

public final class FragmentQuestionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BlocksKeyboardLayout blocksKeyboardLayout;

  @NonNull
  public final CardView cvQuestion;

  /**
   * Null when the inflated layout has no layout_bottom_parent, because bind looks it up without
   * failing. Callers must check it before use, unlike every other field here.
   */
  @Nullable
  public final ConstraintLayout layoutBottomParent;

  @NonNull
  public final CategoryLayout layoutCategory;

  @NonNull
  public final HelpsLayout layoutHelps;

  @NonNull
  public final QuestionImageLayout layoutQuestionImage;

  @NonNull
  public final SolvedBtnsLayout layoutSolvedBtns;

  @NonNull
  public final TapsLayout layoutTaps;

  @NonNull
  public final ConstraintLayout layoutTopParent;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvAnswer;

  /**
   * Holds a nested binding built from the view_dark child rather than the raw View, so that
   * child's own views are reached through this object.
   */
  @NonNull
  public final ViewDarkBinding viewDark;

  /**
   * Private, so instances come only from bind. bind passes a non-null value for every parameter
   * except layoutBottomParent.
   */
  private FragmentQuestionBinding(@NonNull ConstraintLayout rootView,
      @NonNull BlocksKeyboardLayout blocksKeyboardLayout, @NonNull CardView cvQuestion,
      @Nullable ConstraintLayout layoutBottomParent, @NonNull CategoryLayout layoutCategory,
      @NonNull HelpsLayout layoutHelps, @NonNull QuestionImageLayout layoutQuestionImage,
      @NonNull SolvedBtnsLayout layoutSolvedBtns, @NonNull TapsLayout layoutTaps,
      @NonNull ConstraintLayout layoutTopParent, @NonNull ProgressBar progressBar,
      @NonNull TextView tvAnswer, @NonNull ViewDarkBinding viewDark) {
    this.rootView = rootView;
    this.blocksKeyboardLayout = blocksKeyboardLayout;
    this.cvQuestion = cvQuestion;
    this.layoutBottomParent = layoutBottomParent;
    this.layoutCategory = layoutCategory;
    this.layoutHelps = layoutHelps;
    this.layoutQuestionImage = layoutQuestionImage;
    this.layoutSolvedBtns = layoutSolvedBtns;
    this.layoutTaps = layoutTaps;
    this.layoutTopParent = layoutTopParent;
    this.progressBar = progressBar;
    this.tvAnswer = tvAnswer;
    this.viewDark = viewDark;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attach is false lets the inflater build layout params from the parent,
    // and leaves attaching to the explicit step below.
    View root = inflater.inflate(R.layout.fragment_question, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly. When it is false, parent may be null and the root stays detached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQuestionBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error message.
    int id;
    // Each required lookup first stores its id in id, so a break leaves id naming the view that
    // failed. Lookups run in a fixed order and stop at the first miss. For example, if both
    // cv_question and tv_answer are absent, id still holds R.id.cv_question when control leaves
    // the block, and only that name is reported.
    missingId: {
      id = R.id.blocks_keyboard_layout;
      // findChildViewById is generic, so the result is cast to the declared type on assignment. A
      // view with the right id but a different class throws ClassCastException here instead of
      // taking the missing-view path.
      BlocksKeyboardLayout blocksKeyboardLayout = ViewBindings.findChildViewById(rootView, id);
      if (blocksKeyboardLayout == null) {
        break missingId;
      }

      id = R.id.cv_question;
      CardView cvQuestion = ViewBindings.findChildViewById(rootView, id);
      if (cvQuestion == null) {
        break missingId;
      }

      // Optional view, not present in every layout variant.
      ConstraintLayout layoutBottomParent = ViewBindings.findChildViewById(rootView,
          R.id.layout_bottom_parent);

      id = R.id.layout_category;
      CategoryLayout layoutCategory = ViewBindings.findChildViewById(rootView, id);
      if (layoutCategory == null) {
        break missingId;
      }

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

      id = R.id.layout_solved_btns;
      SolvedBtnsLayout layoutSolvedBtns = ViewBindings.findChildViewById(rootView, id);
      if (layoutSolvedBtns == null) {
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

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_answer;
      TextView tvAnswer = ViewBindings.findChildViewById(rootView, id);
      if (tvAnswer == null) {
        break missingId;
      }

      id = R.id.view_dark;
      View viewDark = ViewBindings.findChildViewById(rootView, id);
      if (viewDark == null) {
        break missingId;
      }
      // Runs only after view_dark was found, so ViewDarkBinding.bind is never handed null from
      // this method.
      ViewDarkBinding binding_viewDark = ViewDarkBinding.bind(viewDark);

      // The cast assumes the layout's top element is a ConstraintLayout, matching getRoot's return
      // type. Any other root type throws ClassCastException rather than the missing-view error.
      return new FragmentQuestionBinding((ConstraintLayout) rootView, blocksKeyboardLayout,
          cvQuestion, layoutBottomParent, layoutCategory, layoutHelps, layoutQuestionImage,
          layoutSolvedBtns, layoutTaps, layoutTopParent, progressBar, tvAnswer, binding_viewDark);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name, so the message names the view, for example ending in id/cv_question
    // when that card is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
