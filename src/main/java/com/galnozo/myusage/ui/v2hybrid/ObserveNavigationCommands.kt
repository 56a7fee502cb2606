/*
 * Collects tab-switch commands and drops nulls, so NavigationCommandCollector receives only actual
 * commands.
 */
package com.galnozo.myusage.ui.v2hybrid

import kotlinx.coroutines.flow.filterNotNull

internal suspend fun V2BottomNavigationActivity.observeNavigationCommands() {
    sharedAccountViewModel.tabSwitchCommandFlow
        .filterNotNull()
        .collect(NavigationCommandCollector(activity = this))
}
