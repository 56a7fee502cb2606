/*
 * Stores the root View given at construction and returns it from getRoot, with no other view
 * references.
 */
package com.galnozo.myusage.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class ProgressbarBinding implements ViewBinding {

  private final View rootView;

  private ProgressbarBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
}
