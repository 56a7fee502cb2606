/*
 * Holds only the root View set by its private constructor, which getRoot returns as is.
 */
package com.galnozo.myusage.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class PaymentsRowViewBinding implements ViewBinding {

  private final View rootView;

  private PaymentsRowViewBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
}
