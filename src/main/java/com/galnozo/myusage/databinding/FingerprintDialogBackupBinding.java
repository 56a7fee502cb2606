/*
 * The root of this binding is itself a Button; getRoot returns the button kept by the private
 * constructor, and no other views are held.
 */
package com.galnozo.myusage.databinding;

import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FingerprintDialogBackupBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  private FingerprintDialogBackupBinding(@NonNull Button rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }
}
