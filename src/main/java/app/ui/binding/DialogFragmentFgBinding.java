/*
 * Binds a dialog layout with a game icon, a description and a download button. inflate builds the
 * tree and hands the root to bind, which looks up the three children by id in order. bind then
 * either constructs the binding with the root cast to LinearLayout or throws naming the first
 * absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalbedex.findthedifference.R;

/**
 * Holds the views of R.layout.dialog_fragment_fg.
 */
public final class DialogFragmentFgBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnDownload;

  @NonNull
  public final ImageView ivGameIcon;

  @NonNull
  public final TextView tvDescription;

  private DialogFragmentFgBinding(@NonNull LinearLayout rootView, @NonNull Button btnDownload, @NonNull ImageView ivGameIcon, @NonNull TextView tvDescription) {
    this.rootView = rootView;
    this.btnDownload = btnDownload;
    this.ivGameIcon = ivGameIcon;
    this.tvDescription = tvDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentFgBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater only borrows parent for layout params; attaching happens through addView below,
    // which requires parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_fragment_fg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentFgBinding bind(@NonNull View rootView) {
    // Order is btn_download, iv_game_icon, tv_description. If only tv_description is missing, both
    // earlier lookups succeed and the exception names tv_description.
    int id;
    missingId: {
      id = R.id.btn_download;
      Button btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.iv_game_icon;
      ImageView ivGameIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivGameIcon == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      // Reached only when all three lookups returned non-null views.
      return new DialogFragmentFgBinding((LinearLayout) rootView, btnDownload, ivGameIcon, tvDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
