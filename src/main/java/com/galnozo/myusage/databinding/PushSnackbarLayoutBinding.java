package com.galnozo.myusage.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Typed binding for the push snackbar layout, usable wherever a ViewBinding is expected.
 */
public final class PushSnackbarLayoutBinding implements ViewBinding {
}
