/*
 * Suspends while collecting command events into ErrorMessageCollector, which shows a toast and
 * then logs out.
 */
package com.galnozo.myusage.ui.v2hybrid

internal suspend fun V2BottomNavigationActivity.observeErrorMessages() {
    // observeEmuErrorCodes also collects sharedAccountViewModel.commandEventsFlow.
    sharedAccountViewModel.commandEventsFlow.collect(ErrorMessageCollector(activity = this))
}
