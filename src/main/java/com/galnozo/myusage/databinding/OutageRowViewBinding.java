package com.galnozo.myusage.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Typed binding for an outage row, usable wherever a ViewBinding is expected.
 */
public final class OutageRowViewBinding implements ViewBinding {
}
