/*
 * Keeps a ConstraintLayout root in a final field and returns it from getRoot, with no child
 * lookups.
 */
package com.galnozo.myusage.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class BillsRowViewBinding implements ViewBinding {

  private final ConstraintLayout rootView;

  private BillsRowViewBinding(ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
