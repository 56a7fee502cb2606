/*
 * Stores the root View passed to the private constructor and hands it back from getRoot, binding
 * no child views.
 */
package com.galnozo.myusage.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class UsageMonthlyRowViewBinding implements ViewBinding {

  private final View rootView;

  private UsageMonthlyRowViewBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
}
