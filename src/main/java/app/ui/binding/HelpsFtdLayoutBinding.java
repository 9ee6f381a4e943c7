/*
 * Binds the helps_ftd_layout tree: a LinearLayout root with three ImageViews, a LinearLayout and a
 * HeartView, all required. The one-argument inflate delegates with a null parent and no attaching,
 * so the root gets no layout params from a parent. The three-argument form may add the root to
 * parent. Both end in bind, which looks the five views up in field order and stops at the first
 * absent one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalbedex.customViews.HeartView;
import com.zalbedex.findthedifference.R;

/**
 * Holds the views of R.layout.helps_ftd_layout, the content of HelpsFtdLayout.
 */
public final class HelpsFtdLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivLuckyWheel;

  @NonNull
  public final ImageView ivStar;

  @NonNull
  public final ImageView ivVideo;

  @NonNull
  public final LinearLayout layoutQuestion;

  @NonNull
  public final HeartView viewHeart;

  private HelpsFtdLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivLuckyWheel,
      @NonNull ImageView ivStar, @NonNull ImageView ivVideo, @NonNull LinearLayout layoutQuestion,
      @NonNull HeartView viewHeart) {
    this.rootView = rootView;
    this.ivLuckyWheel = ivLuckyWheel;
    this.ivStar = ivStar;
    this.ivVideo = ivVideo;
    this.layoutQuestion = layoutQuestion;
    this.viewHeart = viewHeart;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HelpsFtdLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent is fine here because attachToParent is false, so the addView branch is
    // skipped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HelpsFtdLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.helps_ftd_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HelpsFtdLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so a break leaves it naming the first view not found. With
    // iv_star and view_heart both absent, only iv_star is reported.
    missingId: {
      id = R.id.iv_lucky_wheel;
      ImageView ivLuckyWheel = ViewBindings.findChildViewById(rootView, id);
      if (ivLuckyWheel == null) {
        break missingId;
      }

      id = R.id.iv_star;
      ImageView ivStar = ViewBindings.findChildViewById(rootView, id);
      if (ivStar == null) {
        break missingId;
      }

      id = R.id.iv_video;
      ImageView ivVideo = ViewBindings.findChildViewById(rootView, id);
      if (ivVideo == null) {
        break missingId;
      }

      id = R.id.layout_question;
      LinearLayout layoutQuestion = ViewBindings.findChildViewById(rootView, id);
      if (layoutQuestion == null) {
        break missingId;
      }

      id = R.id.view_heart;
      // A view of another class under view_heart fails the assignment cast with ClassCastException
      // rather than counting as missing.
      HeartView viewHeart = ViewBindings.findChildViewById(rootView, id);
      if (viewHeart == null) {
        break missingId;
      }

      // The root must be a LinearLayout; this cast runs only after all five lookups have
      // succeeded.
      return new HelpsFtdLayoutBinding((LinearLayout) rootView, ivLuckyWheel, ivStar, ivVideo,
          layoutQuestion, viewHeart);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
