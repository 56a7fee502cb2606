/*
 * Holds just a ConstraintLayout root; the private constructor saves it in a final field, and
 * getRoot returns that same object.
 */
package com.galnozo.myusage.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class MenuActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private MenuActivityBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
