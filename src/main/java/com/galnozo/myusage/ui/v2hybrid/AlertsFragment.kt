/*
 * Shows a web page for alerts and exposes a JavaScript bridge built on this fragment's view model.
 * It records whether notifications may be posted when the view is created and on each resume, and
 * reloads the page when that changes from denied to allowed while the fragment is visible. While
 * the view is at least started, it collects view model events. Session-expired error codes go to
 * the activity-wide account view model only when this fragment is resumed and visible.
 */
package com.galnozo.myusage.ui.v2hybrid

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.galnozo.myusage.ui.v2hybrid.viewmodel.AlertsWebViewModel
import com.galnozo.myusage.ui.v2hybrid.viewmodel.SharedAccountViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Hosts the Alerts web page and reloads it when the notification permission
 * has been granted while the fragment was away.
 */
@AndroidEntryPoint
class AlertsFragment : Hilt_AlertsFragment() {
    private val pageName = "Alerts"
    private val alertsViewModel: AlertsWebViewModel by viewModels()
    private val sharedAccountViewModel: SharedAccountViewModel by activityViewModels()
    /**
     * Last observed permission state. onResume compares against it, so a reload happens only on a
     * false-to-true change: false then granted gives one reload, and later resumes see true and
     * skip it.
     */
    private var permissionGranted: Boolean = false

    override val screenName: String
        get() = pageName

    override val viewModel: AlertsWebViewModel
        get() = alertsViewModel

    override fun getJavascriptBridge(): Any =
        AlertsWebAppInterface(viewModel)

    /**
     * Below Android 13 this runtime permission does not exist, so it counts as allowed.
     */
    private val canPostNotifications: Boolean
        get() = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.POST_NOTIFICATIONS) == android.content.pm.PackageManager.PERMISSION_GRANTED


    override fun onResume() {
        super.onResume()
        val granted = canPostNotifications
        // A hidden fragment skips the reload but still stores the new state, so showing it later
        // will not reload the page.
        if (!permissionGranted && granted && !isHidden) {
            webView.reload()
        }
        permissionGranted = granted
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Capture state for monitoring permission changes
        permissionGranted = canPostNotifications

        // Collection stops when the view drops below started and restarts when it returns, scoped
        // to the view rather than the fragment.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { event ->
                    when (event) {
                        is AlertsWebViewModel.AlertsViewEvent.AlertsSessionExpired -> {
                            if (isResumed && !isHidden) {
                                Timber.e("SSO Alerts Fragment is ACTIVE. Triggering global SSO error processing.")
                                sharedAccountViewModel.handleSsoErrorCode(event.errorCode)
                            } else {
                                Timber.w("SSO Alerts Fragment is inactive/hidden. Suppressing global error trigger.")
                            }
                        }
                        else -> {}
                    }
                }
            }
        }

    }
}
