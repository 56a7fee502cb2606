/*
 * Shows each emitted string as a long toast, then logs the user out through the activity.
 */
package com.galnozo.myusage.ui.v2hybrid

import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector

internal class ErrorMessageCollector(
    private val activity: V2BottomNavigationActivity
) : FlowCollector<String> {

    override suspend fun emit(value: String) {
        Toast.makeText(activity, value, Toast.LENGTH_LONG).show()
        activity.logout()
    }
}
