package com.galnozo.myusage.ui.v2hybrid

import kotlinx.coroutines.flow.s

internal suspend fun V2BottomNavigationActivity.observeNavigationCommands() {
    // Each command is navigated to and then cleared by NavigationCommandCollector.
    sharedAccountViewModel.navigationCommands
        .s()
        .collect(NavigationCommandCollector(activity = this))
}
