/*
 * Wraps the root of the loading row layout without looking up any children. inflate builds it
 * detached and may add it to the parent; bind only checks the root and casts it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.zalbedex.findthedifference.R;

/**
 * Holds the root of R.layout.item_recycler_loading, the loading row of the lists.
 */
public final class ItemRecyclerLoadingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ItemRecyclerLoadingBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecyclerLoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_recycler_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecyclerLoadingBinding bind(@NonNull View rootView) {
    // The annotation does not stop a Java caller from passing null, so the null check fails early
    // with a named message. A root that is not a FrameLayout fails at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new ItemRecyclerLoadingBinding((FrameLayout) rootView);
  }
}
