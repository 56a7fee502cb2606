package com.galnozo.myusage.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Typed binding for a meter spinner item, usable wherever a ViewBinding is expected.
 */
public final class SpinnerItemMeterBinding implements ViewBinding {
}
