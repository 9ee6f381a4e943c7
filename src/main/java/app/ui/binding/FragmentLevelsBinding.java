/*
 * Binds the fragment_levels layout, whose FrameLayout root holds the RecyclerView found under
 * rv_levels. inflate creates the view tree and passes it to bind, which throws if that child is
 * absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalbedex.findthedifference.R;

/**
 * Holds the views of R.layout.fragment_levels.
 */
public final class FragmentLevelsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView rvLevels;

  private FragmentLevelsBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView rvLevels) {
    this.rootView = rootView;
    this.rvLevels = rvLevels;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLevelsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating unattached means bind works on the root returned here. The later addView needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_levels, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLevelsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rv_levels;
      RecyclerView rvLevels = ViewBindings.findChildViewById(rootView, id);
      if (rvLevels == null) {
        break missingId;
      }

      // The FrameLayout cast on the root throws ClassCastException if the layout's root has
      // another type.
      return new FragmentLevelsBinding((FrameLayout) rootView, rvLevels);
    }
    // At this point id can only be rv_levels, the single id the block checks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
