/*
 * Suspends while collecting push UI state into a PushUiStateCollector.
 */
package com.galnozo.myusage.ui.v2hybrid

internal suspend fun V2BottomNavigationActivity.observePushUiState() {
    pushViewModel.uiState.collect(PushUiStateCollector(activity = this))
}
