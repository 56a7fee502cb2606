/*
 * Holds the root View given to its private constructor and returns it from getRoot; no other views
 * are bound.
 */
package com.galnozo.myusage.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class UsageActivityBinding implements ViewBinding {

  private final View rootView;

  private UsageActivityBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
}
