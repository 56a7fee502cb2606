package com.galnozo.myusage.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Typed binding for a subscriptions row, usable wherever a ViewBinding is expected.
 */
public final class PnSubscritionsRowViewBinding implements ViewBinding {
}
