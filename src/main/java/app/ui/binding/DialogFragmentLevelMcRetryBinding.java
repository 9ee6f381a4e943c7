/*
 * Binds the retry dialog layout: its texts, including a timer, and three buttons for retrying,
 * watching an ad and opening a game. inflate builds the views, and bind looks up the seven
 * children by id in a fixed order, then casts the root to LinearLayout and creates the binding.
 * Any absent child makes bind throw with that child's resource name instead of returning.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalbedex.findthedifference.R;

/**
 * Holds the views of R.layout.dialog_fragment_level_mc_retry, the waiting time before a level's next try.
 */
public final class DialogFragmentLevelMcRetryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final Button openGameButton;

  @NonNull
  public final TextView premiumItemsText;

  @NonNull
  public final Button retryPopupButton;

  @NonNull
  public final TextView timerText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final Button watchAdButton;

  private DialogFragmentLevelMcRetryBinding(@NonNull LinearLayout rootView, @NonNull TextView messageText, @NonNull Button openGameButton, @NonNull TextView premiumItemsText, @NonNull Button retryPopupButton, @NonNull TextView timerText, @NonNull TextView titleText, @NonNull Button watchAdButton) {
    this.rootView = rootView;
    this.messageText = messageText;
    this.openGameButton = openGameButton;
    this.premiumItemsText = premiumItemsText;
    this.retryPopupButton = retryPopupButton;
    this.timerText = timerText;
    this.titleText = titleText;
    this.watchAdButton = watchAdButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentLevelMcRetryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The root is inflated unattached and then added by hand, so bind receives the layout root. A
    // null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.dialog_fragment_level_mc_retry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentLevelMcRetryBinding bind(@NonNull View rootView) {
    // message_text is checked first and watch_ad_button last. If timer_text and watch_ad_button
    // are both absent, the message names timer_text, since the block is left at the first failure.
    int id;
    missingId: {
      id = R.id.message_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.open_game_button;
      Button openGameButton = ViewBindings.findChildViewById(rootView, id);
      if (openGameButton == null) {
        break missingId;
      }

      id = R.id.premium_items_text;
      TextView premiumItemsText = ViewBindings.findChildViewById(rootView, id);
      if (premiumItemsText == null) {
        break missingId;
      }

      id = R.id.retry_popup_button;
      Button retryPopupButton = ViewBindings.findChildViewById(rootView, id);
      if (retryPopupButton == null) {
        break missingId;
      }

      id = R.id.timer_text;
      TextView timerText = ViewBindings.findChildViewById(rootView, id);
      if (timerText == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.watch_ad_button;
      Button watchAdButton = ViewBindings.findChildViewById(rootView, id);
      if (watchAdButton == null) {
        break missingId;
      }

      // Only reached once all seven lookups returned views; a root that is not a LinearLayout
      // throws ClassCastException here.
      return new DialogFragmentLevelMcRetryBinding((LinearLayout) rootView, messageText, openGameButton, premiumItemsText, retryPopupButton, timerText, titleText, watchAdButton);
    }
    // getResourceName turns the failing int id into its readable resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
