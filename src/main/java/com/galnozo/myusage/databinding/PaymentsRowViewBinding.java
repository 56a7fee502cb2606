package com.galnozo.myusage.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Typed binding for a payments row, usable wherever a ViewBinding is expected.
 */
public final class PaymentsRowViewBinding implements ViewBinding {
}
