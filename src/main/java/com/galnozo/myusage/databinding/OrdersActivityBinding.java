package com.galnozo.myusage.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Typed binding for the orders activity, usable wherever a ViewBinding is expected.
 */
public final class OrdersActivityBinding implements ViewBinding {
}
