/*
 * Uses a RelativeLayout as its root and returns that typed reference from getRoot, with no child
 * views bound.
 */
package com.galnozo.myusage.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityManageAlertsBinding implements ViewBinding {

  private final RelativeLayout rootView;

  private ActivityManageAlertsBinding(RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}
