/*
 * Binds the fragment_lucky_wheel layout to four typed views under a ConstraintLayout root. inflate
 * builds the view tree and calls bind, which looks the views up one by one in field order. bind
 * either builds the binding from all four or throws a NullPointerException naming the first one
 * not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import rubikstudio.library.LuckyWheelView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalbedex.findthedifference.R;

/**
 * Holds the views of R.layout.fragment_lucky_wheel.
 */
public final class FragmentLuckyWheelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout layoutCenter;

  @NonNull
  public final LuckyWheelView luckyWheel;

  @NonNull
  public final TextView selectedText;

  @NonNull
  public final Button spinButton;

  private FragmentLuckyWheelBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout layoutCenter, @NonNull LuckyWheelView luckyWheel, @NonNull TextView selectedText, @NonNull Button spinButton) {
    this.rootView = rootView;
    this.layoutCenter = layoutCenter;
    this.luckyWheel = luckyWheel;
    this.selectedText = selectedText;
    this.spinButton = spinButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLuckyWheelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_lucky_wheel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLuckyWheelBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so its last value survives a break and identifies the
    // lookup that failed.
    int id;
    missingId: {
      id = R.id.layout_center;
      LinearLayout layoutCenter = ViewBindings.findChildViewById(rootView, id);
      if (layoutCenter == null) {
        break missingId;
      }

      // Example: layout_center is found but lucky_wheel is missing. id was just set to
      // lucky_wheel, the check breaks out, and the message below names lucky_wheel, while
      // selected_text and spin_button are never looked up.
      id = R.id.lucky_wheel;
      // A view under this id that is not a LuckyWheelView throws ClassCastException here instead
      // of yielding null.
      LuckyWheelView luckyWheel = ViewBindings.findChildViewById(rootView, id);
      if (luckyWheel == null) {
        break missingId;
      }

      id = R.id.selected_text;
      TextView selectedText = ViewBindings.findChildViewById(rootView, id);
      if (selectedText == null) {
        break missingId;
      }

      id = R.id.spin_button;
      Button spinButton = ViewBindings.findChildViewById(rootView, id);
      if (spinButton == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded, though the root cast to ConstraintLayout can
      // still fail.
      return new FragmentLuckyWheelBinding((ConstraintLayout) rootView, layoutCenter, luckyWheel, selectedText, spinButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
