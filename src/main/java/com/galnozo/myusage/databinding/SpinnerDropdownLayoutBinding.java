package com.galnozo.myusage.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Typed binding for the spinner dropdown layout, usable wherever a ViewBinding is expected.
 */
public final class SpinnerDropdownLayoutBinding implements ViewBinding {
}
