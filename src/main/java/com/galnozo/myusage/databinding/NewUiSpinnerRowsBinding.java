/*
 * Binds the inflated spinner row layout to typed fields for its content layout, two text views and
 * one plain view, so callers reach them without repeated lookups. inflate builds the view tree
 * from the layout resource and passes it to bind, which looks up every required child by id in a
 * fixed order and either returns a binding or throws.
 */
package com.galnozo.myusage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnozo.myusage.R;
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
    // Inflating detached and then adding the root by hand means bind receives the layout's own
    // root rather than the parent; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.new_ui_spinner_rows, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NewUiSpinnerRowsBinding bind(View rootView) {
    // The last id looked up is reported when a required child view is missing.
    int id;
    // A null lookup breaks out of this labeled block past the constructor, so only the exception
    // path runs; if firstText is absent, id holds R.id.firstText and the later children are never
    // searched.
    missingId: {
      id = R.id.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.firstText;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.secondText;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      return new NewUiSpinnerRowsBinding((LinearLayout) rootView, contentLayout, firstText,
          secondText, view);
    }
    // getResourceName turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
