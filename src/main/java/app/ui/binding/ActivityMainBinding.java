/*
 * Binds the three required child views of R.layout.activity_main into final fields, with the
 * LinearLayout root exposed through getRoot. Both inflate overloads end in bind, which looks up
 * each view by id. It throws as soon as one is missing, so a successfully built binding always has
 * every view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalbedex.customViews.CustomHeaderView;
import com.zalbedex.findthedifference.R;

/**
 * Holds the views of R.layout.activity_main: the header, the navigation host and the collapsible
 * banner container.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout containerCollapsible;

  @NonNull
  public final CustomHeaderView headerView;

  @NonNull
  public final FragmentContainerView navHostFragment;

  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout containerCollapsible,
      @NonNull CustomHeaderView headerView, @NonNull FragmentContainerView navHostFragment) {
    this.rootView = rootView;
    this.containerCollapsible = containerCollapsible;
    this.headerView = headerView;
    this.navHostFragment = navHostFragment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached, then added by hand below. When attachToParent is
    // true, parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Each id is stored before its lookup, so on a break the id still names the view that was not
    // found.
    missingId: {
      id = R.id.container_collapsible;
      FrameLayout containerCollapsible = ViewBindings.findChildViewById(rootView, id);
      if (containerCollapsible == null) {
        break missingId;
      }

      id = R.id.header_view;
      CustomHeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.nav_host_fragment;
      FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a bind with any other root view type throws
      // ClassCastException.
      return new ActivityMainBinding((LinearLayout) rootView, containerCollapsible, headerView,
          navHostFragment);
    }
    // Turns the missing id into its resource name, for example a name ending in "header_view", for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
