/*
 * Binds the level result dialog, from score texts and reward amount to a progress bar, a collect
 * button and a content container. inflate produces the view tree, and bind resolves ten children
 * by id in a fixed order, casting the root to FrameLayout. The binding is built only after all ten
 * are found. The first absent one makes bind throw, so no half-filled instance is returned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalbedex.findthedifference.R;

/**
 * Holds the views of R.layout.dialog_fragment_level_mc_finish, the result of a multiple-choice level.
 */
public final class DialogFragmentLevelMcFinishBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnCollect;

  /**
   * Found by id like the other children, so it is a descendant of the root and not the root
   * itself.
   */
  @NonNull
  public final LinearLayout layoutContent;

  /**
   * Must be a TextView in the layout. The generic lookup result is cast on assignment, so any
   * other view type with this id throws ClassCastException in bind.
   */
  @NonNull
  public final TextView layoutDoubleUp;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvCorrectAnswers;

  @NonNull
  public final TextView tvLevel;

  @NonNull
  public final TextView tvRewardAmount;

  @NonNull
  public final TextView tvScore;

  @NonNull
  public final TextView tvScoreMessage;

  @NonNull
  public final TextView tvScoreTitle;

  private DialogFragmentLevelMcFinishBinding(@NonNull FrameLayout rootView, @NonNull Button btnCollect, @NonNull LinearLayout layoutContent, @NonNull TextView layoutDoubleUp, @NonNull ProgressBar progressBar, @NonNull TextView tvCorrectAnswers, @NonNull TextView tvLevel, @NonNull TextView tvRewardAmount, @NonNull TextView tvScore, @NonNull TextView tvScoreMessage, @NonNull TextView tvScoreTitle) {
    this.rootView = rootView;
    this.btnCollect = btnCollect;
    this.layoutContent = layoutContent;
    this.layoutDoubleUp = layoutDoubleUp;
    this.progressBar = progressBar;
    this.tvCorrectAnswers = tvCorrectAnswers;
    this.tvLevel = tvLevel;
    this.tvRewardAmount = tvRewardAmount;
    this.tvScore = tvScore;
    this.tvScoreMessage = tvScoreMessage;
    this.tvScoreTitle = tvScoreTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentLevelMcFinishBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root, which bind needs for its
    // cast. Attaching is then done by addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_fragment_level_mc_finish, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentLevelMcFinishBinding bind(@NonNull View rootView) {
    // id is overwritten before each of the ten lookups, so the exception names the lookup that
    // failed. If progress_bar is missing, btn_collect, layout_content and layout_double_up have
    // already been found, and the message names progress_bar.
    int id;
    missingId: {
      id = R.id.btn_collect;
      Button btnCollect = ViewBindings.findChildViewById(rootView, id);
      if (btnCollect == null) {
        break missingId;
      }

      id = R.id.layout_content;
      LinearLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layout_double_up;
      TextView layoutDoubleUp = ViewBindings.findChildViewById(rootView, id);
      if (layoutDoubleUp == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_correct_answers;
      TextView tvCorrectAnswers = ViewBindings.findChildViewById(rootView, id);
      if (tvCorrectAnswers == null) {
        break missingId;
      }

      id = R.id.tv_level;
      TextView tvLevel = ViewBindings.findChildViewById(rootView, id);
      if (tvLevel == null) {
        break missingId;
      }

      id = R.id.tv_reward_amount;
      TextView tvRewardAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvRewardAmount == null) {
        break missingId;
      }

      id = R.id.tv_score;
      TextView tvScore = ViewBindings.findChildViewById(rootView, id);
      if (tvScore == null) {
        break missingId;
      }

      id = R.id.tv_score_message;
      TextView tvScoreMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvScoreMessage == null) {
        break missingId;
      }

      id = R.id.tv_score_title;
      TextView tvScoreTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvScoreTitle == null) {
        break missingId;
      }

      // The root cast requires a FrameLayout root; every child passed here was checked non-null
      // above.
      return new DialogFragmentLevelMcFinishBinding((FrameLayout) rootView, btnCollect, layoutContent, layoutDoubleUp, progressBar, tvCorrectAnswers, tvLevel, tvRewardAmount, tvScore, tvScoreMessage, tvScoreTitle);
    }
    // getResourceName maps the failing int id back to its full resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
