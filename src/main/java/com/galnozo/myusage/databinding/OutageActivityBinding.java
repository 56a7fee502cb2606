package com.galnozo.myusage.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Typed binding for the outage activity, usable wherever a ViewBinding is expected.
 */
public final class OutageActivityBinding implements ViewBinding {
}
