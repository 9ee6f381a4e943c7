/*
 * Binds the loading dialog layout so callers reach its SwitchingTextView message. inflate creates
 * the tree, and bind looks up the message view. With one required child, bind checks it directly
 * instead of using a labeled block, and throws if it is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalbedex.customViews.SwitchingTextView;
import com.zalbedex.findthedifference.R;

/**
 * Holds the views of R.layout.dialog_fragment_loading: a progress bar and the switching message.
 */
public final class DialogFragmentLoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchingTextView loadingMessage;

  private DialogFragmentLoadingBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchingTextView loadingMessage) {
    this.rootView = rootView;
    this.loadingMessage = loadingMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView rather than by the inflater, so the layout root is returned
    // either way. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_fragment_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentLoadingBinding bind(@NonNull View rootView) {
    int id = R.id.loading_message;
    SwitchingTextView loadingMessage = ViewBindings.findChildViewById(rootView, id);
    if (loadingMessage == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root must be a LinearLayout for this cast to succeed.
    return new DialogFragmentLoadingBinding((LinearLayout) rootView, loadingMessage);
  }
}
