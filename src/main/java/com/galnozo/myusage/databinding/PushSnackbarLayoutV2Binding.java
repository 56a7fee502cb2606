/*
 * Holds the root View set in its private constructor and returns it through getRoot, binding
 * nothing else.
 */
package com.galnozo.myusage.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class PushSnackbarLayoutV2Binding implements ViewBinding {

  private final View rootView;

  private PushSnackbarLayoutV2Binding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
}
