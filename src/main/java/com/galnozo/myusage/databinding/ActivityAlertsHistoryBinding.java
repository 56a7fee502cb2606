/*
 * Carries a ConstraintLayout root assigned once in the private constructor and returned as is by
 * getRoot for the ViewBinding interface.
 */
package com.galnozo.myusage.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityAlertsHistoryBinding implements ViewBinding {

  private final ConstraintLayout rootView;

  private ActivityAlertsHistoryBinding(ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
