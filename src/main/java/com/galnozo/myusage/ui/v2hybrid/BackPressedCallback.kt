/*
 * Builds an enabled back-press callback whose empty handler consumes back presses without acting.
 */
package com.galnozo.myusage.ui.v2hybrid

import androidx.activity.OnBackPressedCallback

internal inline fun createBackPressedCallback(): OnBackPressedCallback = object : OnBackPressedCallback(enabled = true) {
    override fun handleOnBackPressed() {}
}
