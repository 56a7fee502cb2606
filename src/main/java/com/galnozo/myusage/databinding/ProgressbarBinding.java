package com.galnozo.myusage.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Typed binding for the progress bar layout, usable wherever a ViewBinding is expected.
 */
public final class ProgressbarBinding implements ViewBinding {
}
