/*
 * Wraps one root View, set in the private constructor and returned by getRoot, with no child
 * fields.
 */
package com.galnozo.myusage.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class OrdersRowViewBinding implements ViewBinding {

  private final View rootView;

  private OrdersRowViewBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
}
