package com.galnozo.myusage.ui.v2hybrid

import android.os.Bundle
import com.galnozo.myusage.R
import com.galnozo.myusage.ui.v2hybrid.viewmodel.SsoState
import kotlinx.coroutines.flow.FlowCollector

internal class SsoStateCollector(
    private val activity: V2BottomNavigationActivity,
    private val savedState: Bundle?
) : FlowCollector<SsoState> {

    override suspend fun emit(value: SsoState) {
        // Once SSO has completed, bring back the tab that was selected before recreation.
        if (activity.fragmentsRestored && value is SsoState.SsoComplete) {
            // Reset first so later SsoComplete emissions do not reselect the tab.
            activity.fragmentsRestored = false
            // savedState must be non-null whenever fragmentsRestored is set, or !! throws; a
            // missing key falls back to R.id.nav_home.
            val tabId = savedState!!.getInt("selected_tab", R.id.nav_home)
            val fragment = activity.getFragmentForTab(tabId)
            if (fragment != activity.currentFragment) {
                activity.showFragment(fragment)
                activity.binding.bottomNavigation.menu.findItem(tabId).isChecked = true
            }
        }
    }
}
