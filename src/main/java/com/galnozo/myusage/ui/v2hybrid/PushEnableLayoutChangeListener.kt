/*
 * Sets the activity's extra bottom padding to the height of the view this listens to, then
 * reapplies the padding.
 */
package com.galnozo.myusage.ui.v2hybrid

class PushEnableLayoutChangeListener(private val activity: V2BottomNavigationActivity) : android.view.View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: android.view.View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        val snackbarHeight = bottom - top
        // Zero heights and unchanged values are skipped. For example, 0 to 120 updates the
        // padding, but 120 to 120 does not.
        if (snackbarHeight != activity.extraBottomPadding && snackbarHeight > 0) {
            activity.extraBottomPadding = snackbarHeight
            activity.updateBottomPadding()
        }
    }
}
