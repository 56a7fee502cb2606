package com.galnozo.myusage.ui.v2hybrid.viewmodel

import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.galnozo.myusage.GlobalConstants
import com.galnozo.myusage.ui.v2hybrid.model.Account
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class AlertsWebViewModel @Inject constructor() : BaseWebViewModel() {

    /**
     * One-shot events specific to the alerts page.
     */
    sealed class AlertsViewEvent {
        data class AlertsSessionExpired(val errorCode: String) : AlertsViewEvent()
    }

    /**
     * No replay or buffer: an event emitted while nothing collects [events] is dropped, not
     * delivered later.
     */
    private val mutableEvents = MutableSharedFlow<AlertsViewEvent>()
    val events: SharedFlow<AlertsViewEvent> = mutableEvents.asSharedFlow()

    fun onAlertsTokenError(errorCode: String) {
        // emit suspends until current collectors take the event, so it runs in a coroutine rather
        // than blocking the caller.
        viewModelScope.launch { mutableEvents.emit(AlertsViewEvent.AlertsSessionExpired(errorCode)) }
    }

    /**
     * Builds the alerts URL for the account's alert token.
     * Display mode and language come from the shared AccountViewModel toggles.
     * Returns an empty string when the account has no alert token.
     */
    private fun buildAlertsUrl(account: Account): String {
        val alertToken = account.alertToken
        // Before init() sets sharedViewModel, the page falls back to light theme and English.
        val isDark = sharedViewModel?.darkThemeEnabled ?: false
        val isSpanish = sharedViewModel?.spanishEnabled ?: false
        val displayMode = if (isDark) "skin-dark" else "skin-default"
        val language = if (isSpanish) "es-us" else "en-us"
        // A null or blank token yields "", which loadSsoUrl treats as "alerts unavailable".
        return if (!alertToken.isNullOrBlank()) {
            val isTestMode = sharedViewModel?.testModeFlow?.value ?: false
            val currentBaseUrl = if (isTestMode) {
                val parsedUriBase = Uri.parse(GlobalConstants.ALERTS_DEV_URL)
                // Keep a custom port in the base URL if one is set
                if (parsedUriBase.port != -1) {
                    "${parsedUriBase.scheme}://${parsedUriBase.host}:${parsedUriBase.port}"
                } else {
                    "${parsedUriBase.scheme}://${parsedUriBase.host}"
                }
            } else {
                "https://www.meter-portal.example"
            }
            // Gives "<base>/alerts/s/<token>?displayMode=skin-dark&lang=es-us" when dark and
            // Spanish are on.
            Uri.parse("$currentBaseUrl/alerts/s/$alertToken")
                .buildUpon()
                .appendQueryParameter("displayMode", displayMode)
                .appendQueryParameter("lang", language)
                .build()
                .toString()
        } else {
            Timber.e("Alert token is missing for account ${account.accountId}")
            ""
        }
    }

    /**
     * The given ssoUrl is ignored; the alerts page is always built from the account's alert token.
     */
    override fun loadSsoUrl(ssoUrl: String, account: Account) {
        val loadUrl = buildAlertsUrl(account)
        if (loadUrl.isNotEmpty()) {
            loadUrl(loadUrl)
        } else {
            showLoading()
            showError("Alerts are not available for this account.")
        }
    }

    /**
     * Shows [newUrl] unless it is already the displayed URL.
     */
    fun onUrlChanged(newUrl: String) {
        showUrl(newUrl)
    }

}
