/*
 * Binds item_all_questions_ftd_row, a FrameLayout root with nine required children: a
 * MaterialCardView, two TextViews, four ImageViews, a ProgressBar and a plain View. inflate
 * creates the row detached, attaches it only when asked, and passes it to bind. bind looks the
 * children up one by one in field order. The first lookup that returns null ends the search and
 * the method throws naming that id; otherwise all nine are handed to the private constructor, with
 * the root cast to FrameLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.card.MaterialCardView;
import com.zalbedex.findthedifference.R;

/**
 * Holds the views of R.layout.item_all_questions_ftd_row.
 */
public final class ItemAllQuestionsFtdRowBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCardView cvQuestion;

  @NonNull
  public final TextView tvQuestionNumber;

  @NonNull
  public final TextView tvUnlockData;

  @NonNull
  public final ImageView ivQuestion;

  @NonNull
  public final ImageView ivUnlockType;

  @NonNull
  public final ImageView ivMedal;

  @NonNull
  public final ImageView ivStar;

  @NonNull
  public final ProgressBar pbLoading;

  /**
   * Typed as plain View, so any view class under lock_overlay passes the lookup.
   */
  @NonNull
  public final View lockOverlay;

  private ItemAllQuestionsFtdRowBinding(@NonNull FrameLayout rootView, @NonNull MaterialCardView cvQuestion, @NonNull TextView tvQuestionNumber, @NonNull TextView tvUnlockData, @NonNull ImageView ivQuestion, @NonNull ImageView ivUnlockType, @NonNull ImageView ivMedal, @NonNull ImageView ivStar, @NonNull ProgressBar pbLoading, @NonNull View lockOverlay) {
    this.rootView = rootView;
    this.cvQuestion = cvQuestion;
    this.tvQuestionNumber = tvQuestionNumber;
    this.tvUnlockData = tvUnlockData;
    this.ivQuestion = ivQuestion;
    this.ivUnlockType = ivUnlockType;
    this.ivMedal = ivMedal;
    this.ivStar = ivStar;
    this.pbLoading = pbLoading;
    this.lockOverlay = lockOverlay;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAllQuestionsFtdRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_all_questions_ftd_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAllQuestionsFtdRowBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup follows the same three steps: set id, search, break on null. Because id is set
    // first, a missing iv_medal with pb_loading also missing still reports iv_medal, the earlier
    // of the two.
    missingId: {
      id = R.id.cv_question;
      MaterialCardView cvQuestion = ViewBindings.findChildViewById(rootView, id);
      if (cvQuestion == null) {
        break missingId;
      }

      id = R.id.tv_question_number;
      TextView tvQuestionNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvQuestionNumber == null) {
        break missingId;
      }

      id = R.id.tv_unlock_data;
      TextView tvUnlockData = ViewBindings.findChildViewById(rootView, id);
      if (tvUnlockData == null) {
        break missingId;
      }

      // The ImageView fields are cast at assignment. An existing view of a non-ImageView class
      // under one of these four ids throws ClassCastException instead of the missing-view error.
      id = R.id.iv_question;
      ImageView ivQuestion = ViewBindings.findChildViewById(rootView, id);
      if (ivQuestion == null) {
        break missingId;
      }

      id = R.id.iv_unlock_type;
      ImageView ivUnlockType = ViewBindings.findChildViewById(rootView, id);
      if (ivUnlockType == null) {
        break missingId;
      }

      id = R.id.iv_medal;
      ImageView ivMedal = ViewBindings.findChildViewById(rootView, id);
      if (ivMedal == null) {
        break missingId;
      }

      id = R.id.iv_star;
      ImageView ivStar = ViewBindings.findChildViewById(rootView, id);
      if (ivStar == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.lock_overlay;
      View lockOverlay = ViewBindings.findChildViewById(rootView, id);
      if (lockOverlay == null) {
        break missingId;
      }

      // Reached only after all nine lookups returned non-null. A root that is not a FrameLayout
      // throws ClassCastException at this cast.
      return new ItemAllQuestionsFtdRowBinding((FrameLayout) rootView, cvQuestion, tvQuestionNumber, tvUnlockData, ivQuestion, ivUnlockType, ivMedal, ivStar, pbLoading, lockOverlay);
    }
    // id here is the first absent view's id; getResourceName resolves it against the root's
    // resources for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
