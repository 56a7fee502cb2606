/*
 * Describes what one WebView tab displays: loading, the SSO handshake in progress, a page URL to
 * show or force-reload, or an error message.
 */
package com.galnozo.myusage.ui.v2hybrid.viewmodel

/**
 * What one WebView tab shows.
 */
sealed class WebUiState {
    data object Loading : WebUiState()
    data object SsoHandshakeInProgress : WebUiState()
    data class Success(val url: String) : WebUiState()
    data class ForceReloadSuccess(val url: String) : WebUiState()
    data class Error(val message: String) : WebUiState()
}
