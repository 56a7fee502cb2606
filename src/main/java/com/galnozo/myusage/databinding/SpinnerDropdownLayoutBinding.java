/*
 * Stores only the root View passed in at construction, which getRoot returns unchanged; no child
 * views are bound.
 */
package com.galnozo.myusage.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class SpinnerDropdownLayoutBinding implements ViewBinding {

  private final View rootView;

  private SpinnerDropdownLayoutBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
}
