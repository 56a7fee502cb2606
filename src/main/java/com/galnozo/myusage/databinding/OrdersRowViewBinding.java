package com.galnozo.myusage.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Typed binding for an orders row, usable wherever a ViewBinding is expected.
 */
public final class OrdersRowViewBinding implements ViewBinding {
}
