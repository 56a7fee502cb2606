package com.galnozo.myusage.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Typed binding for a monthly usage row, usable wherever a ViewBinding is expected.
 */
public final class UsageMonthlyRowViewBinding implements ViewBinding {
}
