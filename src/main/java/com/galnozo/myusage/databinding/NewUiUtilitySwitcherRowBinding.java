/*
 * Stores only the root View passed to its private constructor and hands it back unchanged from
 * getRoot.
 */
package com.galnozo.myusage.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class NewUiUtilitySwitcherRowBinding implements ViewBinding {

  private final View rootView;

  private NewUiUtilitySwitcherRowBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
}
