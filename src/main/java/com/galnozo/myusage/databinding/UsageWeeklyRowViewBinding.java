package com.galnozo.myusage.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Typed binding for a weekly usage row, usable wherever a ViewBinding is expected.
 */
public final class UsageWeeklyRowViewBinding implements ViewBinding {
}
