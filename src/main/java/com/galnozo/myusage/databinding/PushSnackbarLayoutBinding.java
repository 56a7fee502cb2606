/*
 * Keeps the root View received by its private constructor and hands it back from getRoot; no
 * children are bound.
 */
package com.galnozo.myusage.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class PushSnackbarLayoutBinding implements ViewBinding {

  private final View rootView;

  private PushSnackbarLayoutBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
}
