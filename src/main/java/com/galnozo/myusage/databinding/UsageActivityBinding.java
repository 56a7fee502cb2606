package com.galnozo.myusage.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Typed binding for the usage activity, usable wherever a ViewBinding is expected.
 */
public final class UsageActivityBinding implements ViewBinding {
}
