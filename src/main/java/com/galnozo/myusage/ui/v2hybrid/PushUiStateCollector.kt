/*
 * Mirrors push UI state onto the activity's snackbar. A true flag shows the enable-notifications
 * snackbar, and a false one dismisses any snackbar the activity currently holds, doing nothing if
 * there is none.
 */
package com.galnozo.myusage.ui.v2hybrid

import com.galnozo.myusage.ui.v2hybrid.viewmodel.PushUiState
import kotlinx.coroutines.flow.FlowCollector

internal class PushUiStateCollector(
    private val activity: V2BottomNavigationActivity
) : FlowCollector<PushUiState> {

    override suspend fun emit(value: PushUiState) {
        if (value.showEnableNotificationsSnackbar) {
            activity.showPushEnableSnackbar()
        } else {
            val snackbar = activity.pushSnackbar
            if (snackbar != null) {
                snackbar.dismiss()
            }
        }
    }
}
