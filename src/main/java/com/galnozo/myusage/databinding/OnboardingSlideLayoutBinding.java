/*
 * Keeps the root View supplied at construction and returns it through getRoot; no child views are
 * exposed.
 */
package com.galnozo.myusage.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class OnboardingSlideLayoutBinding implements ViewBinding {

  private final View rootView;

  private OnboardingSlideLayoutBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
}
