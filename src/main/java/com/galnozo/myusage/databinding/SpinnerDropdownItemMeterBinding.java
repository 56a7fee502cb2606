package com.galnozo.myusage.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Typed binding for a meter dropdown item, usable wherever a ViewBinding is expected.
 */
public final class SpinnerDropdownItemMeterBinding implements ViewBinding {
}
