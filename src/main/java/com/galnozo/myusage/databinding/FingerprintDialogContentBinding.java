/*
 * Keeps a LinearLayout root with no child fields; the private constructor sets the single final
 * field that getRoot then returns.
 */
package com.galnozo.myusage.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FingerprintDialogContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FingerprintDialogContentBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
