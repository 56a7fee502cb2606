/*
 * Keeps the root View received at construction and returns it from getRoot; nothing beneath it is
 * bound.
 */
package com.galnozo.myusage.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class UsageWeeklyRowViewBinding implements ViewBinding {

  private final View rootView;

  private UsageWeeklyRowViewBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
}
