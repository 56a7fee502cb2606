/*
 * Holds only the root View set by its private constructor and returns that reference from getRoot.
 */
package com.galnozo.myusage.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class UtilityRatingDialogBinding implements ViewBinding {

  private final View rootView;

  private UtilityRatingDialogBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
}
