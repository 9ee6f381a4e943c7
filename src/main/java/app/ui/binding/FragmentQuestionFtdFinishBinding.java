/*
 * Binds the required views of the fragment_question_ftd_finish layout to public final fields under
 * a ConstraintLayout root: a medal image, a solved-buttons layout, a ConstraintLayout, two
 * LinearLayouts and two TextViews. inflate creates the tree and delegates to bind. bind finds all
 * seven views in a fixed order before calling the private constructor, or throws a
 * NullPointerException naming the first missing id. No field is nullable, so callers need no null
 * checks after a successful bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalbedex.customViews.SolvedBtnsLayout;
import com.zalbedex.findthedifference.R;

/**
 * Holds the views of R.layout.fragment_question_ftd_finish. It uses the same layout_solved_btns id
 * and SolvedBtnsLayout type as FragmentQuestionBinding, but each binding looks the view up under
 * its own root.
 */
public final class FragmentQuestionFtdFinishBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivMedal;

  @NonNull
  public final SolvedBtnsLayout layoutSolvedBtns;

  @NonNull
  public final ConstraintLayout layoutStatistics;

  @NonNull
  public final LinearLayout layoutStrikes;

  @NonNull
  public final LinearLayout layoutTime;

  @NonNull
  public final TextView tvStrikes;

  @NonNull
  public final TextView tvTimer;

  /**
   * Private; bind is the only caller, and it passes a non-null value for every parameter.
   */
  private FragmentQuestionFtdFinishBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivMedal, @NonNull SolvedBtnsLayout layoutSolvedBtns,
      @NonNull ConstraintLayout layoutStatistics, @NonNull LinearLayout layoutStrikes,
      @NonNull LinearLayout layoutTime, @NonNull TextView tvStrikes, @NonNull TextView tvTimer) {
    this.rootView = rootView;
    this.ivMedal = ivMedal;
    this.layoutSolvedBtns = layoutSolvedBtns;
    this.layoutStatistics = layoutStatistics;
    this.layoutStrikes = layoutStrikes;
    this.layoutTime = layoutTime;
    this.tvStrikes = tvStrikes;
    this.tvTimer = tvTimer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQuestionFtdFinishBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated detached and added to parent only when attachToParent is true, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_question_ftd_finish, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQuestionFtdFinishBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error message.
    int id;
    // The checks run in this order: iv_medal, layout_solved_btns, layout_statistics,
    // layout_strikes, layout_time, tv_strikes, tv_timer. If tv_strikes and tv_timer are both
    // absent, id is R.id.tv_strikes when the block is left, so the message names tv_strikes only.
    missingId: {
      id = R.id.iv_medal;
      // The generic lookup casts on assignment, so a view under this id that is not an ImageView
      // throws ClassCastException rather than being reported as missing.
      ImageView ivMedal = ViewBindings.findChildViewById(rootView, id);
      if (ivMedal == null) {
        break missingId;
      }

      id = R.id.layout_solved_btns;
      SolvedBtnsLayout layoutSolvedBtns = ViewBindings.findChildViewById(rootView, id);
      if (layoutSolvedBtns == null) {
        break missingId;
      }

      id = R.id.layout_statistics;
      ConstraintLayout layoutStatistics = ViewBindings.findChildViewById(rootView, id);
      if (layoutStatistics == null) {
        break missingId;
      }

      id = R.id.layout_strikes;
      LinearLayout layoutStrikes = ViewBindings.findChildViewById(rootView, id);
      if (layoutStrikes == null) {
        break missingId;
      }

      id = R.id.layout_time;
      LinearLayout layoutTime = ViewBindings.findChildViewById(rootView, id);
      if (layoutTime == null) {
        break missingId;
      }

      id = R.id.tv_strikes;
      TextView tvStrikes = ViewBindings.findChildViewById(rootView, id);
      if (tvStrikes == null) {
        break missingId;
      }

      id = R.id.tv_timer;
      TextView tvTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvTimer == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a ConstraintLayout, matching getRoot's
      // return type.
      return new FragmentQuestionFtdFinishBinding((ConstraintLayout) rootView, ivMedal,
          layoutSolvedBtns, layoutStatistics, layoutStrikes, layoutTime, tvStrikes, tvTimer);
    }
    // Reached only by a break. getResourceName turns the stored id into its package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
