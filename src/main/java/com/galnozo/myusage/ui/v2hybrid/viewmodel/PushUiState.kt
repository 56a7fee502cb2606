package com.galnozo.myusage.ui.v2hybrid.viewmodel

import com.galnozo.myusage.data.network.NetworkResult

// State for Push Notification Opt-In
data class PushUiState(
    val pushRegistrationResult: NetworkResult<*>? = null,
    val showEnableNotificationsSnackbar: Boolean = false,
    val isLoading: Boolean = false
)
