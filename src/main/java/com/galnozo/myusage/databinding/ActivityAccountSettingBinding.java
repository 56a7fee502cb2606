/*
 * Binds the activity_account_setting layout to typed fields: inflate builds the view tree, bind
 * looks up thirteen required children by ID under the root, and the private constructor stores
 * them together with the root. A caller either inflates through this class or passes an already
 * inflated root to bind. Either way all thirteen views must exist, or binding fails with a
 * NullPointerException naming the first missing ID. The root must be a ConstraintLayout, because
 * bind casts it.
 */
package com.galnozo.myusage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnozo.myusage.R;

public final class ActivityAccountSettingBinding implements ViewBinding {

  /**
   * Returned by getRoot, and kept private so the root is reached only through that method.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button accountButton;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView numberText;

  @NonNull
  public final RelativeLayout detailsLayout;

  @NonNull
  public final LinearLayout firstRowLayout;

  @NonNull
  public final LinearLayout secondRowLayout;

  @NonNull
  public final TextView firstLabelText;

  @NonNull
  public final TextView secondLabelText;

  @NonNull
  public final TextView thirdLabelText;

  @NonNull
  public final TextView fourthLabelText;

  @NonNull
  public final TextView fifthLabelText;

  @NonNull
  public final TextView sixthLabelText;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private so that the only path to an instance is bind, which supplies every argument as a
   * non-null view found under the root.
   */
  private ActivityAccountSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button accountButton, @NonNull TextView nameText, @NonNull TextView numberText,
      @NonNull RelativeLayout detailsLayout, @NonNull LinearLayout firstRowLayout,
      @NonNull LinearLayout secondRowLayout, @NonNull TextView firstLabelText,
      @NonNull TextView secondLabelText, @NonNull TextView thirdLabelText,
      @NonNull TextView fourthLabelText, @NonNull TextView fifthLabelText,
      @NonNull TextView sixthLabelText, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.accountButton = accountButton;
    this.nameText = nameText;
    this.numberText = numberText;
    this.detailsLayout = detailsLayout;
    this.firstRowLayout = firstRowLayout;
    this.secondRowLayout = secondRowLayout;
    this.firstLabelText = firstLabelText;
    this.secondLabelText = secondLabelText;
    this.thirdLabelText = thirdLabelText;
    this.fourthLabelText = fourthLabelText;
    this.fifthLabelText = fifthLabelText;
    this.sixthLabelText = sixthLabelText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout parameters from a parent and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the new layout root rather than
    // the parent. The parent is still passed so that the root's layout parameters are resolved
    // against it.
    View root = inflater.inflate(R.layout.activity_account_setting, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountSettingBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up, so after a break it names exactly the view that was
    // not found.
    int id;
    // Each lookup breaks out of this labeled block on the first null and skips the rest. The order
    // below therefore decides which ID is reported when several are absent: if both nameText and
    // toolbar are missing, nameText is named.
    missingId: {
      id = R.id.accountButton;
      // findChildViewById searches inside the root's children for the ID and returns null when
      // nothing matches.
      Button accountButton = ViewBindings.findChildViewById(rootView, id);
      if (accountButton == null) {
        break missingId;
      }

      id = R.id.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.numberText;
      TextView numberText = ViewBindings.findChildViewById(rootView, id);
      if (numberText == null) {
        break missingId;
      }

      id = R.id.detailsLayout;
      RelativeLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = R.id.firstRowLayout;
      LinearLayout firstRowLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstRowLayout == null) {
        break missingId;
      }

      id = R.id.secondRowLayout;
      LinearLayout secondRowLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondRowLayout == null) {
        break missingId;
      }

      id = R.id.firstLabelText;
      TextView firstLabelText = ViewBindings.findChildViewById(rootView, id);
      if (firstLabelText == null) {
        break missingId;
      }

      id = R.id.secondLabelText;
      TextView secondLabelText = ViewBindings.findChildViewById(rootView, id);
      if (secondLabelText == null) {
        break missingId;
      }

      id = R.id.thirdLabelText;
      TextView thirdLabelText = ViewBindings.findChildViewById(rootView, id);
      if (thirdLabelText == null) {
        break missingId;
      }

      id = R.id.fourthLabelText;
      TextView fourthLabelText = ViewBindings.findChildViewById(rootView, id);
      if (fourthLabelText == null) {
        break missingId;
      }

      id = R.id.fifthLabelText;
      TextView fifthLabelText = ViewBindings.findChildViewById(rootView, id);
      if (fifthLabelText == null) {
        break missingId;
      }

      id = R.id.sixthLabelText;
      TextView sixthLabelText = ViewBindings.findChildViewById(rootView, id);
      if (sixthLabelText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded. The cast throws ClassCastException if
      // the root is not a ConstraintLayout.
      return new ActivityAccountSettingBinding((ConstraintLayout) rootView, accountButton, nameText,
          numberText, detailsLayout, firstRowLayout, secondRowLayout, firstLabelText,
          secondLabelText, thirdLabelText, fourthLabelText, fifthLabelText, sixthLabelText, toolbar);
    }
    // getResourceName turns the numeric ID into its full resource name, for example
    // package:id/nameText, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
