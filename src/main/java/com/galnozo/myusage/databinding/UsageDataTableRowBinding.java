package com.galnozo.myusage.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Typed binding for a usage data table row, usable wherever a ViewBinding is expected.
 */
public final class UsageDataTableRowBinding implements ViewBinding {
}
