/*
 * Binds item_all_questions_ftd_header, a layout whose root is itself the TextView. bind performs
 * no id lookup and stores that one view as both the root and tvTitle.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.zalbedex.findthedifference.R;

/**
 * Holds the views of R.layout.item_all_questions_ftd_header.
 */
public final class ItemAllQuestionsFtdHeaderBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvTitle;

  private ItemAllQuestionsFtdHeaderBinding(@NonNull TextView rootView, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAllQuestionsFtdHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_all_questions_ftd_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAllQuestionsFtdHeaderBinding bind(@NonNull View rootView) {
    // The explicit check gives a null root a NullPointerException naming rootView, since casting
    // null would not fail on its own.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root of any other class throws ClassCastException from the first cast.
    return new ItemAllQuestionsFtdHeaderBinding((TextView) rootView, (TextView) rootView);
  }
}
