/*
 * Wraps the root View set at construction and returns it unchanged from getRoot, with no child
 * references.
 */
package com.galnozo.myusage.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class UsageDataTableRowBinding implements ViewBinding {

  private final View rootView;

  private UsageDataTableRowBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
}
