/*
 * Wraps the root View given to its private constructor and returns it from getRoot, binding no
 * child views.
 */
package com.galnozo.myusage.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class NewUiUtilitySwitcherDialogBinding implements ViewBinding {

  private final View rootView;

  private NewUiUtilitySwitcherDialogBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
}
