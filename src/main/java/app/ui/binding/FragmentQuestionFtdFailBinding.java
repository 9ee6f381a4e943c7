/*
 * Binds the seven required child views of the fragment_question_ftd_fail layout to public final
 * fields under a ConstraintLayout root: two MaterialCardViews, two LinearLayouts, a
 * ConstraintLayout, an ImageView and a TextView. inflate creates the tree and passes it to bind.
 * bind looks the views up in a fixed order and builds the binding only when all seven exist;
 * otherwise it throws a NullPointerException naming the first missing id. Unlike some sibling
 * bindings, this one has no nullable field.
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

import com.google.android.material.card.MaterialCardView;
import com.zalbedex.findthedifference.R;

public final class FragmentQuestionFtdFailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * cvRetry and cvSkip share the same type, so mixing them up still compiles. bind matches each
   * one to its own id, cv_retry or cv_skip.
   */
  @NonNull
  public final MaterialCardView cvRetry;

  @NonNull
  public final MaterialCardView cvSkip;

  @NonNull
  public final ImageView ivHeart;

  @NonNull
  public final ConstraintLayout layoutBtns;

  @NonNull
  public final LinearLayout layoutRetry;

  @NonNull
  public final LinearLayout layoutSkip;

  @NonNull
  public final TextView tvEmoji;

  /**
   * Private, so the only way to get an instance is bind, which passes a non-null value for every
   * argument.
   */
  private FragmentQuestionFtdFailBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cvRetry, @NonNull MaterialCardView cvSkip,
      @NonNull ImageView ivHeart, @NonNull ConstraintLayout layoutBtns,
      @NonNull LinearLayout layoutRetry, @NonNull LinearLayout layoutSkip,
      @NonNull TextView tvEmoji) {
    this.rootView = rootView;
    this.cvRetry = cvRetry;
    this.cvSkip = cvSkip;
    this.ivHeart = ivHeart;
    this.layoutBtns = layoutBtns;
    this.layoutRetry = layoutRetry;
    this.layoutSkip = layoutSkip;
    this.tvEmoji = tvEmoji;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQuestionFtdFailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated detached and attached by hand only when attachToParent is true. In that
    // case parent must not be null.
    View root = inflater.inflate(R.layout.fragment_question_ftd_fail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQuestionFtdFailBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error message.
    int id;
    // The checks run in this order: cv_retry, cv_skip, iv_heart, layout_btns, layout_retry,
    // layout_skip, tv_emoji. If iv_heart and tv_emoji are both absent, the break at iv_heart
    // leaves id at R.id.iv_heart, and tv_emoji is never looked up.
    missingId: {
      id = R.id.cv_retry;
      MaterialCardView cvRetry = ViewBindings.findChildViewById(rootView, id);
      if (cvRetry == null) {
        break missingId;
      }

      id = R.id.cv_skip;
      MaterialCardView cvSkip = ViewBindings.findChildViewById(rootView, id);
      if (cvSkip == null) {
        break missingId;
      }

      id = R.id.iv_heart;
      ImageView ivHeart = ViewBindings.findChildViewById(rootView, id);
      if (ivHeart == null) {
        break missingId;
      }

      id = R.id.layout_btns;
      ConstraintLayout layoutBtns = ViewBindings.findChildViewById(rootView, id);
      if (layoutBtns == null) {
        break missingId;
      }

      id = R.id.layout_retry;
      LinearLayout layoutRetry = ViewBindings.findChildViewById(rootView, id);
      if (layoutRetry == null) {
        break missingId;
      }

      id = R.id.layout_skip;
      LinearLayout layoutSkip = ViewBindings.findChildViewById(rootView, id);
      if (layoutSkip == null) {
        break missingId;
      }

      id = R.id.tv_emoji;
      TextView tvEmoji = ViewBindings.findChildViewById(rootView, id);
      if (tvEmoji == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout as the layout's top element; any other type throws
      // ClassCastException.
      return new FragmentQuestionFtdFailBinding((ConstraintLayout) rootView, cvRetry, cvSkip,
          ivHeart, layoutBtns, layoutRetry, layoutSkip, tvEmoji);
    }
    // Only a break reaches here. getResourceName gives the package:type/entry form of the last id
    // stored, so the message names the exact view that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
