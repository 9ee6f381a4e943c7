/*
 * Binds the two required views of the fragment_question_ftd layout, an FtdLayout and a
 * HelpsFtdLayout, to final fields under a ConstraintLayout root. inflate creates the tree and
 * delegates to bind. bind builds the binding only when both views exist; otherwise it throws a
 * NullPointerException naming the first one it could not find.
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

import com.zalbedex.customViews.HelpsFtdLayout;
import com.zalbedex.customViews.ftd.FtdLayout;
import com.zalbedex.findthedifference.R;

public final class FragmentQuestionFtdBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FtdLayout layoutFtd;

  @NonNull
  public final HelpsFtdLayout layoutHelpsFtd;

  private FragmentQuestionFtdBinding(@NonNull ConstraintLayout rootView,
      @NonNull FtdLayout layoutFtd, @NonNull HelpsFtdLayout layoutHelpsFtd) {
    this.rootView = rootView;
    this.layoutFtd = layoutFtd;
    this.layoutHelpsFtd = layoutHelpsFtd;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQuestionFtdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated without attaching it, then added to parent by hand only when asked. A
    // null parent combined with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.fragment_question_ftd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQuestionFtdBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error message.
    int id;
    // layout_ftd is checked before layout_helps_ftd, so when both are absent the error names
    // layout_ftd.
    missingId: {
      id = R.id.layout_ftd;
      FtdLayout layoutFtd = ViewBindings.findChildViewById(rootView, id);
      if (layoutFtd == null) {
        break missingId;
      }

      id = R.id.layout_helps_ftd;
      HelpsFtdLayout layoutHelpsFtd = ViewBindings.findChildViewById(rootView, id);
      if (layoutHelpsFtd == null) {
        break missingId;
      }

      // The root cast succeeds only if the layout's top element is a ConstraintLayout, matching
      // getRoot's return type.
      return new FragmentQuestionFtdBinding((ConstraintLayout) rootView, layoutFtd, layoutHelpsFtd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
