package com.galnozo.myusage.ui.v2hybrid.viewmodel

/**
 * SSO handshake state shared by the tabs: the handshake URL, then the URL of each page key.
 */
sealed class SsoState {
    data object NotInitialized : SsoState()
    data class SsoInProgress(val url: String) : SsoState()
    data class SsoComplete(val urls: Map<String, String>) : SsoState()
    data class Error(val message: String) : SsoState()
}
