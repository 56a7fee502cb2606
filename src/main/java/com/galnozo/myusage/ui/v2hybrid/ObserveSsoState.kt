/*
 * Collects SSO states and gives the collector the saved instance state, which it uses to restore
 * the selected tab.
 */
package com.galnozo.myusage.ui.v2hybrid

import android.os.Bundle

internal suspend fun V2BottomNavigationActivity.observeSsoState(savedState: Bundle?) {
    sharedAccountViewModel.ssoStateFlow.collect(
        SsoStateCollector(activity = this, savedState),
    )
}
