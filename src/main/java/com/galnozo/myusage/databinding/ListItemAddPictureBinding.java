/*
 * Binds the list_item_add_picture layout, whose only bound view is its CardView root. inflate
 * creates the view unattached, adds it to parent on request and passes it to bind.
 */
package com.galnozo.myusage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.galnozo.myusage.R;

public final class ListItemAddPictureBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  private ListItemAddPictureBinding(@NonNull CardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemAddPictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_add_picture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemAddPictureBinding bind(@NonNull View rootView) {
    // No children are looked up, so apart from the cast this null check is the only failure. The
    // cast throws ClassCastException for a root that is not a CardView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ListItemAddPictureBinding((CardView) rootView);
  }
}
