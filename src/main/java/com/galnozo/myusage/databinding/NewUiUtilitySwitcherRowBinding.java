package com.galnozo.myusage.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Typed binding for a utility switcher row, usable wherever a ViewBinding is expected.
 */
public final class NewUiUtilitySwitcherRowBinding implements ViewBinding {
}
