/*
 * Gives typed access to the eight child views of the item_level_mc_open layout. Each view is
 * looked up once and kept in a public final field, so callers can reach it without searching the
 * tree again. inflate builds the layout detached, adds it to the parent only when asked, and
 * passes the root to bind. bind resolves the ids in a fixed order and stops at the first one it
 * cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalbedex.findthedifference.R;

/**
 * Holds the views of R.layout.item_level_mc_open, an open multiple-choice level.
 */
public final class ItemLevelMcOpenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cvAction;

  @NonNull
  public final ImageView ivComplete;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvAction;

  @NonNull
  public final TextView tvLevelNum;

  @NonNull
  public final TextView tvQuestionsCount;

  @NonNull
  public final TextView tvResult;

  @NonNull
  public final TextView tvTimer;

  private ItemLevelMcOpenBinding(@NonNull LinearLayout rootView, @NonNull CardView cvAction, @NonNull ImageView ivComplete, @NonNull ProgressBar progressBar, @NonNull TextView tvAction, @NonNull TextView tvLevelNum, @NonNull TextView tvQuestionsCount, @NonNull TextView tvResult, @NonNull TextView tvTimer) {
    this.rootView = rootView;
    this.cvAction = cvAction;
    this.ivComplete = ivComplete;
    this.progressBar = progressBar;
    this.tvAction = tvAction;
    this.tvLevelNum = tvLevelNum;
    this.tvQuestionsCount = tvQuestionsCount;
    this.tvResult = tvResult;
    this.tvTimer = tvTimer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLevelMcOpenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout is always inflated with attachToRoot false, so bind receives the layout's own
    // root rather than the parent. When attachToParent is true, parent must be non-null, or
    // addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_level_mc_open, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLevelMcOpenBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the lookup. A break therefore leaves id naming exactly the
    // view that was missing; for example, if tv_result is absent, the message reports tv_result
    // and the lookup for tv_timer never runs.
    missingId: {
      id = R.id.cv_action;
      CardView cvAction = ViewBindings.findChildViewById(rootView, id);
      if (cvAction == null) {
        break missingId;
      }

      id = R.id.iv_complete;
      ImageView ivComplete = ViewBindings.findChildViewById(rootView, id);
      if (ivComplete == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_action;
      TextView tvAction = ViewBindings.findChildViewById(rootView, id);
      if (tvAction == null) {
        break missingId;
      }

      id = R.id.tv_level_num;
      TextView tvLevelNum = ViewBindings.findChildViewById(rootView, id);
      if (tvLevelNum == null) {
        break missingId;
      }

      id = R.id.tv_questions_count;
      TextView tvQuestionsCount = ViewBindings.findChildViewById(rootView, id);
      if (tvQuestionsCount == null) {
        break missingId;
      }

      id = R.id.tv_result;
      TextView tvResult = ViewBindings.findChildViewById(rootView, id);
      if (tvResult == null) {
        break missingId;
      }

      id = R.id.tv_timer;
      TextView tvTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvTimer == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws a ClassCastException after
      // every child was found.
      return new ItemLevelMcOpenBinding((LinearLayout) rootView, cvAction, ivComplete, progressBar, tvAction, tvLevelNum, tvQuestionsCount, tvResult, tvTimer);
    }
    // getResourceName turns the numeric id into its full resource name, so the exception message
    // shows a readable view id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
