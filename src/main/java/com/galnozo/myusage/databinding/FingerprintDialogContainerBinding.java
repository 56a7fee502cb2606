/*
 * Keeps a FrameLayout root and binds none of its children; getRoot returns the same FrameLayout
 * the private constructor stored in its final field.
 */
package com.galnozo.myusage.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FingerprintDialogContainerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FingerprintDialogContainerBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
