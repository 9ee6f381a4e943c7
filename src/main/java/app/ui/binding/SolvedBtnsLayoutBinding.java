/*
 * Binds the four child views of the solved_btns_layout layout: the next-question card, the bonus
 * video icon and two text views. Both inflate overloads end in bind, which looks up each id under
 * the root in order. If any view is missing, bind throws a NullPointerException that names the
 * first id not found. The root must be a LinearLayout.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.card.MaterialCardView;
import com.zalbedex.findthedifference.R;

/**
 * Holds the views of R.layout.solved_btns_layout, the content of SolvedBtnsLayout.
 */
public final class SolvedBtnsLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCardView cvNextQuestion;

  @NonNull
  public final ImageView ivBonusVideo;

  @NonNull
  public final TextView tvNext;

  @NonNull
  public final TextView tvNoThanks;

  private SolvedBtnsLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView cvNextQuestion, @NonNull ImageView ivBonusVideo,
      @NonNull TextView tvNext, @NonNull TextView tvNoThanks) {
    this.rootView = rootView;
    this.cvNextQuestion = cvNextQuestion;
    this.ivBonusVideo = ivBonusVideo;
    this.tvNext = tvNext;
    this.tvNoThanks = tvNoThanks;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SolvedBtnsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and does not attach, so the root's layout params are not generated
    // from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SolvedBtnsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; attaching happens only through the explicit addView
    // below. That call needs a non-null parent.
    View root = inflater.inflate(R.layout.solved_btns_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SolvedBtnsLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so after a break it still holds the id that failed. The
    // message built below then names that view.
    missingId: {
      id = R.id.cv_next_question;
      MaterialCardView cvNextQuestion = ViewBindings.findChildViewById(rootView, id);
      if (cvNextQuestion == null) {
        break missingId;
      }

      id = R.id.iv_bonus_video;
      ImageView ivBonusVideo = ViewBindings.findChildViewById(rootView, id);
      if (ivBonusVideo == null) {
        break missingId;
      }

      id = R.id.tv_next;
      TextView tvNext = ViewBindings.findChildViewById(rootView, id);
      if (tvNext == null) {
        break missingId;
      }

      id = R.id.tv_no_thanks;
      TextView tvNoThanks = ViewBindings.findChildViewById(rootView, id);
      if (tvNoThanks == null) {
        break missingId;
      }

      // All four lookups succeeded, so the cast of the root to LinearLayout is the only remaining
      // way to fail.
      return new SolvedBtnsLayoutBinding((LinearLayout) rootView, cvNextQuestion, ivBonusVideo,
          tvNext, tvNoThanks);
    }
    // The resource name of the missing id goes into the exception text, for example the name of
    // tv_no_thanks when only that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
