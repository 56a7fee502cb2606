/*
 * Suspends while collecting command events, handing each string to EmuErrorCodeCollector.
 */
package com.galnozo.myusage.ui.v2hybrid

internal suspend fun V2BottomNavigationActivity.observeEmuErrorCodes() {
    sharedAccountViewModel.commandEventsFlow.collect(EmuErrorCodeCollector(activity = this))
}
