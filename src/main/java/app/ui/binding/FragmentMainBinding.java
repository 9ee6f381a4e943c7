/*
 * Binds the fragment_main layout to eight child views under a ConstraintLayout root: four
 * ImageViews, a TextWithArrowLayout, a LinearLayout and two TextViews. inflate creates the view
 * tree, attaches it if asked, and passes the root to bind. bind resolves the ids one at a time in
 * field order. It returns a binding only when every lookup found a view, and otherwise throws a
 * NullPointerException naming the first id that was missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalbedex.customViews.TextWithArrowLayout;
import com.zalbedex.findthedifference.R;

/**
 * Holds the views of R.layout.fragment_main, the main menu; all of them are required.
 */
public final class FragmentMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivCoins;

  @NonNull
  public final ImageView ivDbType;

  @NonNull
  public final ImageView ivPremium;

  @NonNull
  public final ImageView ivSettings;

  @NonNull
  public final TextWithArrowLayout layoutChangeDbType;

  @NonNull
  public final LinearLayout layoutGetCoins;

  /**
   * Declared as a TextView, so bind casts the view under layout_lucky_wheel to TextView, and a
   * view of any other class there would throw ClassCastException.
   */
  @NonNull
  public final TextView layoutLuckyWheel;

  @NonNull
  public final TextView layoutStart;

  private FragmentMainBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivCoins, @NonNull ImageView ivDbType, @NonNull ImageView ivPremium, @NonNull ImageView ivSettings, @NonNull TextWithArrowLayout layoutChangeDbType, @NonNull LinearLayout layoutGetCoins, @NonNull TextView layoutLuckyWheel, @NonNull TextView layoutStart) {
    this.rootView = rootView;
    this.ivCoins = ivCoins;
    this.ivDbType = ivDbType;
    this.ivPremium = ivPremium;
    this.ivSettings = ivSettings;
    this.layoutChangeDbType = layoutChangeDbType;
    this.layoutGetCoins = layoutGetCoins;
    this.layoutLuckyWheel = layoutLuckyWheel;
    this.layoutStart = layoutStart;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached, with parent supplying layout params. An attachToParent of true with a
    // null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.fragment_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the view that was missing.
    int id;
    missingId: {
      // iv_coins is looked up first, so when several views are absent the message names the
      // earliest in this sequence, for example iv_coins rather than iv_settings.
      id = R.id.iv_coins;
      ImageView ivCoins = ViewBindings.findChildViewById(rootView, id);
      if (ivCoins == null) {
        break missingId;
      }

      id = R.id.iv_db_type;
      ImageView ivDbType = ViewBindings.findChildViewById(rootView, id);
      if (ivDbType == null) {
        break missingId;
      }

      id = R.id.iv_premium;
      ImageView ivPremium = ViewBindings.findChildViewById(rootView, id);
      if (ivPremium == null) {
        break missingId;
      }

      id = R.id.iv_settings;
      ImageView ivSettings = ViewBindings.findChildViewById(rootView, id);
      if (ivSettings == null) {
        break missingId;
      }

      id = R.id.layout_change_db_type;
      // The generic result is cast to TextWithArrowLayout at assignment, so a view of another
      // class under this id throws ClassCastException.
      TextWithArrowLayout layoutChangeDbType = ViewBindings.findChildViewById(rootView, id);
      if (layoutChangeDbType == null) {
        break missingId;
      }

      id = R.id.layout_get_coins;
      LinearLayout layoutGetCoins = ViewBindings.findChildViewById(rootView, id);
      if (layoutGetCoins == null) {
        break missingId;
      }

      id = R.id.layout_lucky_wheel;
      TextView layoutLuckyWheel = ViewBindings.findChildViewById(rootView, id);
      if (layoutLuckyWheel == null) {
        break missingId;
      }

      id = R.id.layout_start;
      TextView layoutStart = ViewBindings.findChildViewById(rootView, id);
      if (layoutStart == null) {
        break missingId;
      }

      // Each argument was null-checked above, so the non-null fields hold real views, and only the
      // root cast can still throw.
      return new FragmentMainBinding((ConstraintLayout) rootView, ivCoins, ivDbType, ivPremium, ivSettings, layoutChangeDbType, layoutGetCoins, layoutLuckyWheel, layoutStart);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
