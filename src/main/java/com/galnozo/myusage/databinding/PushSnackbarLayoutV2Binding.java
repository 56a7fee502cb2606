package com.galnozo.myusage.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Typed binding for the second push snackbar layout, usable wherever a ViewBinding is expected.
 */
public final class PushSnackbarLayoutV2Binding implements ViewBinding {
}
