/*
 * Holds a LinearLayout root passed to its private constructor and returns it from getRoot, typed
 * narrower than View.
 */
package com.galnozo.myusage.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class OrdersActivityBinding implements ViewBinding {

  private final LinearLayout rootView;

  private OrdersActivityBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
