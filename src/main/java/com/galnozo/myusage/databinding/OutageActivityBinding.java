/*
 * Stores the root View given to the private constructor and returns it from getRoot; nothing else
 * is bound.
 */
package com.galnozo.myusage.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class OutageActivityBinding implements ViewBinding {

  private final View rootView;

  private OutageActivityBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
}
