package com.galnozo.myusage.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Typed binding for the utility switcher dialog, usable wherever a ViewBinding is expected.
 */
public final class NewUiUtilitySwitcherDialogBinding implements ViewBinding {
}
