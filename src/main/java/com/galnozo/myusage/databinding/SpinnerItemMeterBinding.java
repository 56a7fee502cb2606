/*
 * Keeps one root View from its private constructor and returns it through getRoot, exposing no
 * children.
 */
package com.galnozo.myusage.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class SpinnerItemMeterBinding implements ViewBinding {

  private final View rootView;

  private SpinnerItemMeterBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
}
