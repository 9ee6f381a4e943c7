/*
 * Wraps the root view of the view_dark layout, which has no child lookups. inflate builds it
 * detached and may add it to the parent, and bind accepts any view type as root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.zalbedex.findthedifference.R;

/**
 * Holds R.layout.view_dark, the dark cover of the question screen.
 */
public final class ViewDarkBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ViewDarkBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDarkBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_dark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDarkBinding bind(@NonNull View rootView) {
    // A null root from a Java caller fails here with a named message. Since the stored type is
    // plain View, no later cast can fail.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new ViewDarkBinding((View) rootView);
  }
}
