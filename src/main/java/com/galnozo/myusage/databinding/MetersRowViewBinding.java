/*
 * Its root is a CardView with no children bound; getRoot returns the card exactly as the private
 * constructor received it.
 */
package com.galnozo.myusage.databinding;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

public final class MetersRowViewBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  private MetersRowViewBinding(@NonNull CardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }
}
