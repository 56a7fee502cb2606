/*
 * Routes each emitted string by its value. The five listed EMU codes are logged and passed to
 * DisplayUtil.startLoginWithError along with the activity, and any other string appears as a long
 * toast.
 */
package com.galnozo.myusage.ui.v2hybrid

import android.widget.Toast
import com.galnozo.myusage.utils.DisplayUtil
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class EmuErrorCodeCollector(
    private val activity: V2BottomNavigationActivity
) : FlowCollector<String> {

    override suspend fun emit(value: String) {
        when (value) {
            "EMU-001", "EMU-002", "EMU-003", "EMU-004", "EMU-006" -> {
                Timber.d("SSO EMU Execution: Received error code $value.")
                DisplayUtil.startLoginWithError(value, activity)
            }
            else -> {
                Toast.makeText(activity, value, Toast.LENGTH_LONG).show()
            }
        }
    }
}
