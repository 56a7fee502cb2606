/*
 * Keeps a single root View from its private constructor and returns it unchanged through getRoot.
 */
package com.galnozo.myusage.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class OutageRowViewBinding implements ViewBinding {

  private final View rootView;

  private OutageRowViewBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
}
