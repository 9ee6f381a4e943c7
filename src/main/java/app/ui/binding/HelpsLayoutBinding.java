/*
 * Binds helps_layout, a ConstraintLayout holding three required child views typed only as View, so
 * callers must cast them to use subtype methods. inflate builds the root unattached, optionally
 * adds it to parent, then calls bind. bind checks layout_hints, layout_video and
 * layout_spin_the_wheel in that order.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalbedex.findthedifference.R;

/**
 * Holds the views of R.layout.helps_layout, the content of HelpsLayout.
 */
public final class HelpsLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View layoutHints;

  @NonNull
  public final View layoutVideo;

  @NonNull
  public final View layoutSpinTheWheel;

  private HelpsLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull View layoutHints, @NonNull View layoutVideo, @NonNull View layoutSpinTheWheel) {
    this.rootView = rootView;
    this.layoutHints = layoutHints;
    this.layoutVideo = layoutVideo;
    this.layoutSpinTheWheel = layoutSpinTheWheel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HelpsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent with attachToParent false means the inflated root gets no layout
    // params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HelpsLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.helps_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HelpsLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.layout_hints;
      // Typed as View, so any view class under this id is accepted and these lookups cannot throw
      // ClassCastException; only absence fails.
      View layoutHints = ViewBindings.findChildViewById(rootView, id);
      if (layoutHints == null) {
        break missingId;
      }

      id = R.id.layout_video;
      View layoutVideo = ViewBindings.findChildViewById(rootView, id);
      if (layoutVideo == null) {
        break missingId;
      }

      id = R.id.layout_spin_the_wheel;
      View layoutSpinTheWheel = ViewBindings.findChildViewById(rootView, id);
      if (layoutSpinTheWheel == null) {
        break missingId;
      }

      return new HelpsLayoutBinding((ConstraintLayout) rootView, layoutHints, layoutVideo, layoutSpinTheWheel);
    }
    // Reached only by a break, so id names the first of the three lookups that returned null.
    // getResourceName turns it into the package:type/entry form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
