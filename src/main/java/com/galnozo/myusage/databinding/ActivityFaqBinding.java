/*
 * The root is a LinearLayout, not a ConstraintLayout, and getRoot returns it with that narrower
 * type for callers.
 */
package com.galnozo.myusage.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityFaqBinding implements ViewBinding {

  private final LinearLayout rootView;

  private ActivityFaqBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
