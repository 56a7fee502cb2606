/*
 * When the snackbar is dismissed, clears the extra padding that the layout listener set. For
 * action or manual dismissals, it also tells the push view model.
 */
package com.galnozo.myusage.ui.v2hybrid

class PushEnableSnackbarCallback(private val activity: V2BottomNavigationActivity) : com.google.android.material.snackbar.Snackbar.Callback() {
    override fun onDismissed(transientBottomBar: com.google.android.material.snackbar.Snackbar?, event: Int) {
        super.onDismissed(transientBottomBar, event)
        // Reset padding
        activity.extraBottomPadding = 0
        activity.updateBottomPadding()

        // If dismissed through the action or manually, notify the view model
        if (event == com.google.android.material.snackbar.Snackbar.Callback.DISMISS_EVENT_ACTION ||
            event == com.google.android.material.snackbar.Snackbar.Callback.DISMISS_EVENT_MANUAL) {
            activity.pushViewModel.dismissPushPrompt()
        }
    }
}
