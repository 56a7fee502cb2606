/*
 * Wraps the root View passed to its private constructor and returns it from getRoot, exposing no
 * child views.
 */
package com.galnozo.myusage.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class PnSubscritionsRowViewBinding implements ViewBinding {

  private final View rootView;

  private PnSubscritionsRowViewBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
}
