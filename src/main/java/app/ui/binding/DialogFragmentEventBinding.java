/*
 * Binds the event dialog layout for callers that set its texts and collect button through fields.
 * inflate builds the view tree and passes it to bind, which resolves the five children in a fixed
 * order. The binding is constructed only when every child is found; the first absent id ends the
 * lookup with an exception.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalbedex.findthedifference.R;

/**
 * Holds the views of R.layout.dialog_fragment_event; the root takes the event's background colour.
 */
public final class DialogFragmentEventBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCollect;

  /**
   * The view with id layout_double_up must be a TextView. findChildViewById's generic result is
   * cast on assignment, so another view type with that id throws ClassCastException in bind.
   */
  @NonNull
  public final TextView layoutDoubleUp;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvRewardAmount;

  @NonNull
  public final TextView tvTitle;

  private DialogFragmentEventBinding(@NonNull LinearLayout rootView, @NonNull Button btnCollect, @NonNull TextView layoutDoubleUp, @NonNull TextView tvMessage, @NonNull TextView tvRewardAmount, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCollect = btnCollect;
    this.layoutDoubleUp = layoutDoubleUp;
    this.tvMessage = tvMessage;
    this.tvRewardAmount = tvRewardAmount;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentEventBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating without attaching and then calling addView yields the layout's own root in both
    // cases. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_fragment_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentEventBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup, so a break reports the failing id. With btn_collect present
    // but layout_double_up missing, the message names layout_double_up and no later id is checked.
    missingId: {
      id = R.id.btn_collect;
      Button btnCollect = ViewBindings.findChildViewById(rootView, id);
      if (btnCollect == null) {
        break missingId;
      }

      id = R.id.layout_double_up;
      TextView layoutDoubleUp = ViewBindings.findChildViewById(rootView, id);
      if (layoutDoubleUp == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tv_reward_amount;
      TextView tvRewardAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvRewardAmount == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new DialogFragmentEventBinding((LinearLayout) rootView, btnCollect, layoutDoubleUp, tvMessage, tvRewardAmount, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
