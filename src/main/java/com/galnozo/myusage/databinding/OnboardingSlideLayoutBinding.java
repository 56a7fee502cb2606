package com.galnozo.myusage.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Typed binding for an onboarding slide, usable wherever a ViewBinding is expected.
 */
public final class OnboardingSlideLayoutBinding implements ViewBinding {
}
