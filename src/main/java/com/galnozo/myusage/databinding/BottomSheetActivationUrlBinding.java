/*
 * The root is a ScrollView held in a final field, and getRoot returns it typed as ScrollView for
 * the ViewBinding interface.
 */
package com.galnozo.myusage.databinding;

import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;

public final class BottomSheetActivationUrlBinding implements ViewBinding {

  private final ScrollView rootView;

  private BottomSheetActivationUrlBinding(ScrollView rootView) {
    this.rootView = rootView;
  }

  @Override
  public ScrollView getRoot() {
    return rootView;
  }
}
