package com.galnozo.myusage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * ViewBinding for the spinner row layout.
 */
public final class NewUiSpinnerRowsBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final LinearLayout contentLayout;

  public final TextView firstText;

  public final TextView secondText;

  public final View view;

  private NewUiSpinnerRowsBinding(LinearLayout rootView, LinearLayout contentLayout,
      TextView firstText, TextView secondText, View view) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.firstText = firstText;
    this.secondText = secondText;
    this.view = view;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static NewUiSpinnerRowsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches by hand, so the binding always wraps the row, not the parent;
    // a null parent fails when attaching.
    View root = inflater.inflate(2131558577, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Children are checked in a fixed order, and the first absent one stops binding with an
   * exception.
   */
  public static NewUiSpinnerRowsBinding bind(View rootView) {
    // The last id looked up is reported when a required child view is missing.
    int id;
    missingId: {
      id = 2131361845;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131361846;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = 2131361847;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = 2131361850;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout, or this cast throws ClassCastException.
      return new NewUiSpinnerRowsBinding((LinearLayout) rootView, contentLayout, firstText,
          secondText, view);
    }
    // Turns the numeric id of the absent child into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
