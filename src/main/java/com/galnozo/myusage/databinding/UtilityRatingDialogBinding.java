package com.galnozo.myusage.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Typed binding for the utility rating dialog, usable wherever a ViewBinding is expected.
 */
public final class UtilityRatingDialogBinding implements ViewBinding {
}
