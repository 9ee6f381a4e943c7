/*
 * Binds the two text views of the switching_text_view layout, the status message and its dots,
 * under a LinearLayout root. inflate creates the tree detached and optionally attaches it, then
 * hands it to bind. bind finds tv_connection_status first and tv_dots second. It throws a
 * NullPointerException naming the first id that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalbedex.findthedifference.R;

/**
 * Holds the views of R.layout.switching_text_view: the message and its cycling dots.
 */
public final class SwitchingTextViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvConnectionStatus;

  @NonNull
  public final TextView tvDots;

  private SwitchingTextViewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvConnectionStatus, @NonNull TextView tvDots) {
    this.rootView = rootView;
    this.tvConnectionStatus = tvConnectionStatus;
    this.tvDots = tvDots;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwitchingTextViewBinding inflate(@NonNull LayoutInflater inflater) {
    // This shorthand passes a null parent and no attach, so the returned root has no layout params
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SwitchingTextViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.switching_text_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwitchingTextViewBinding bind(@NonNull View rootView) {
    int id;
    // Because id is set before each lookup, a break leaves it pointing at the missing view. If
    // both views are absent, only tv_connection_status is reported.
    missingId: {
      id = R.id.tv_connection_status;
      TextView tvConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectionStatus == null) {
        break missingId;
      }

      id = R.id.tv_dots;
      TextView tvDots = ViewBindings.findChildViewById(rootView, id);
      if (tvDots == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a layout with another root type fails here rather
      // than during the lookups.
      return new SwitchingTextViewBinding((LinearLayout) rootView, tvConnectionStatus, tvDots);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
