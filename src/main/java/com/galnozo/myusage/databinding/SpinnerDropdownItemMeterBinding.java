/*
 * Wraps a root View from the private constructor and returns that same reference from getRoot,
 * with no child fields.
 */
package com.galnozo.myusage.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class SpinnerDropdownItemMeterBinding implements ViewBinding {

  private final View rootView;

  private SpinnerDropdownItemMeterBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
}
