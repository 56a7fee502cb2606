/*
 * Holds the session state shared by the hybrid screens: the account list and selection (kept in
 * AccountSessionRepository), an SSO state machine and pending tab-switch commands. initialize
 * loads accounts from the V2 repository or the V3 repo and picks a selection. A collector in init
 * then moves SSO to SsoInProgress whenever a different account id is selected. The WebView reports
 * back through onSsoUrlCaptured, which builds per-screen URLs and marks SSO complete. Redirections
 * wait for SsoComplete or Error before posting a SwitchTab command, and SSO errors either emit a
 * command event or run a silent refresh guarded by the repository's sessionHandled flag.
 */
package com.galnozo.myusage.ui.v2hybrid.viewmodel

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.core.net.toUri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import com.galnozo.myusage.R
import com.galnozo.myusage.models.db.AccountV3Repo
import com.galnozo.myusage.ui.v2hybrid.data.DataMappers
import com.galnozo.myusage.ui.v2hybrid.data.repository.AccountSessionRepository
import com.galnozo.myusage.ui.v2hybrid.data.repository.V2AccountRepository
import com.galnozo.myusage.ui.v2hybrid.model.Account
import com.galnozo.myusage.ui.v2hybrid.model.RedirectionRequest
import com.galnozo.myusage.ui.v2hybrid.model.V2Tab
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class SharedAccountViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val accountV3Repo: AccountV3Repo,
    private val v2AccountRepository: V2AccountRepository,
    @Named("sessionPrefs") private val sessionPrefs: SharedPreferences,
    @Named("authTokenPrefs") private val authTokenPrefs: SharedPreferences,
    private val mappers: DataMappers,
    private val sessionRepository: AccountSessionRepository
) : ViewModel() {

    /**
     * Set only by initialize, and only when the value passed is non-empty, so a later call with
     * null or "" keeps the earlier token; refreshSsoSession reports an invalid session while this
     * is still null.
     */
    private var activationToken: String? = null

    private val _stackUrl = MutableStateFlow<String?>(null)
    val stackUrlFlow: StateFlow<String?> = _stackUrl.asStateFlow()

    private val _isTestMode = MutableStateFlow(false)
    val testModeFlow: StateFlow<Boolean> = _isTestMode.asStateFlow()

    /**
     * Moves between NotInitialized, SsoInProgress carrying the account's SSO URL, SsoComplete
     * holding the built screen URLs, and Error with a user-facing message.
     */
    private val _ssoState = MutableStateFlow<SsoState>(SsoState.NotInitialized)
    val ssoStateFlow: StateFlow<SsoState> = _ssoState.asStateFlow()

    /**
     * Holds one pending tab switch; a new command replaces any unconsumed one, and the collector
     * calls clearTabSwitchCommand after navigating.
     */
    private val _tabSwitchCommand = MutableStateFlow<NavigationCommand.SwitchTab?>(null)
    val tabSwitchCommandFlow: StateFlow<NavigationCommand.SwitchTab?> = _tabSwitchCommand.asStateFlow()

    /**
     * Default MutableSharedFlow has no replay and no buffer, so an event emitted while nobody
     * collects is dropped. It carries either a critical SSO error code or the session-expired
     * message.
     */
    private val _commandEvents = MutableSharedFlow<String>()
    val commandEventsFlow = _commandEvents.asSharedFlow()

    /**
     * Base URL last reported by the WebView; cleared whenever a new SSO run starts, and reused by
     * initialize to rebuild the screen URLs after a theme or language change.
     */
    private var capturedBaseUrl: String? = null

    /**
     * These flows are the session repository's own, so this class only exposes the shared state
     * and changes it through the repository's setters.
     */
    val accountList    : StateFlow<List<Account>>     = sessionRepository.accounts
    val selectedAccount: StateFlow<Account?>          = sessionRepository.selectedAccount
    val redirectionRequestFlow : StateFlow<RedirectionRequest> = sessionRepository.redirection

    private val _enabledState = MutableStateFlow(false)
    val enabledStateFlow: StateFlow<Boolean> = _enabledState.asStateFlow()

    fun setEnabled(enabled: Boolean) { _enabledState.value = enabled }
    private val _flag = MutableStateFlow(false)
    val flagStateFlow: StateFlow<Boolean> = _flag.asStateFlow()
    fun clearFlag() { _flag.value = false }  // call this after you’ve reacted

    /**
     * Written only by initialize and read by buildSsoUrl, so a change shows up in URLs built at
     * the next onSsoUrlCaptured.
     */
    var darkThemeEnabled: Boolean = false
        private set
    var spanishEnabled: Boolean = false
        private set

    init {
        viewModelScope.launch {
            // filterNotNull ignores a cleared selection and distinctUntilChangedBy drops a
            // re-selection of the same id, so SSO restarts only when a different account is
            // selected; an account without ssoUrl leaves the state unchanged.
            selectedAccount
                .filterNotNull()
                .distinctUntilChangedBy { it.id }
                .collect { account ->
                    Timber.d("SSO: Account selected: ${account.id}. Starting SSO with URL: ${account.ssoUrl}")
                    capturedBaseUrl = null
                    account.ssoUrl?.let { _ssoState.value = SsoState.SsoInProgress(it) }
                }
        }

        // Acts only on WebViewNavigation requests whose account is in the current list; any other
        // request is left pending so initialize can consume it once accounts have loaded.
        viewModelScope.launch {
            sessionRepository.redirection.collect { req ->
                if (req is RedirectionRequest.WebViewNavigation) {
                    val current = accountList.value
                    val matchingIndex = current.indexOfFirst { it.id == req.accountId }

                    if (matchingIndex != -1) {
                        selectAccountId(req.accountId)
                        processRedirection(req)
                    }
                }
            }
        }

        // No distinct filter here, so every new non-null selection value, including the same
        // account after a null in between, rewrites the stored tokens.
        viewModelScope.launch {
            selectedAccount
                .filterNotNull()
                .collect { account -> saveAccountToPrefs(account) }
        }
    }

    /**
     * Returns at once because the work runs in its own coroutine: it waits for the first
     * SsoComplete or Error (immediately if already there), maps the tab to a built URL, with HOME
     * and unlisted tabs using "Account", and posts a SwitchTab. The request is reset even on Error
     * or a missing URL, so each redirection is consumed once.
     */
    private suspend fun processRedirection(navigation: RedirectionRequest.WebViewNavigation) {
        viewModelScope.launch {
            val ready = _ssoState.first { it is SsoState.SsoComplete || it is SsoState.Error }
            if (ready is SsoState.SsoComplete) {
                val baseUrl = when (navigation.targetTab) {
                    V2Tab.HOME    -> ready.urls["Account"]
                    V2Tab.HISTORY -> ready.urls["History"]
                    V2Tab.PAYMENT -> ready.urls["Payment"]
                    else          -> ready.urls["Account"]
                }
                if (baseUrl != null) {
                    val finalUrl = buildWebViewUrl(baseUrl, navigation)
                    _tabSwitchCommand.value = NavigationCommand.SwitchTab(navigation.targetTab, finalUrl)
                }
            }
            sessionRepository.resetRedirection() // Clear the request once handled
        }
    }

    private fun saveAccountToPrefs(account: Account) {
        // The KTX edit applies asynchronously; both keys are overwritten on every call, null
        // values included.
        authTokenPrefs.edit {
            putString("alertTokenV2", account.alertToken)
            putString("testUtility", account.testUtility)
        }
    }

    /**
     * No-op when the id is not in the list; selectAccountAt also does nothing if that account is
     * already selected.
     */
    private fun selectAccountId(accountId: String) {
        val currentList = accountList.value
        val index = currentList.indexOfFirst { it.id == accountId }

        if (index != -1) {
            selectAccountAt(index)
        }
    }

    /**
     * Base parameters are copied into an insertion-ordered map first, so they keep their order and
     * a base key named appPageScreenSub or meterId is overwritten. Example: base "p?a=1" with
     * screenTag UsageV2 and meterId 7 gives a=1, appPageScreenSub=Usage History, meterId=7.
     */
    private fun buildWebViewUrl(baseUrl: String, request: RedirectionRequest.WebViewNavigation): String {
        val uri = baseUrl.toUri()
        val builder = uri.buildUpon().clearQuery()
        val params = mutableMapOf<String, String>()

        // Add existing parameters
        for (key in uri.queryParameterNames) {
            // For a key repeated in the base URL only its first value is read, so repeats collapse
            // into one parameter.
            uri.getQueryParameter(key)?.let { value ->
                params[key] = value
            }
        }

        // Apply appPageScreenSub and meterId for the target screen
        when (request.screenTag) {
            // Screen tags other than these two add nothing, leaving the base parameters unchanged.
            PROVIDER_SCREEN_V2_PAYMENT -> {
                params["appPageScreenSub"] = "Credit Card"
            }
            PROVIDER_SCREEN_V2_USAGE -> {
                params["appPageScreenSub"] = "Usage History"
                request.params["meterId"]?.let { params["meterId"] = it }
            }
        }

        for ((key, value) in params) {
            builder.appendQueryParameter(key, value)
        }
        return builder.build().toString()
    }

    /**
     * Copies every base parameter except appPageScreen, then appends the screen, is_mobile,
     * displayMode and lang. Example: base "b?x=1&appPageScreen=Old", screen "History", dark theme
     * off, Spanish on gives
     * "b?x=1&appPageScreen=History&is_mobile=1&displayMode=skin-default&lang=es-us".
     */
    private fun buildSsoUrl(baseUrl: String, screen: String): String {
        val uri = baseUrl.toUri()
        val builder = uri.buildUpon().clearQuery()

        // Display mode and language follow the current theme and language settings
        val displayMode = if (darkThemeEnabled) "skin-dark" else "skin-default"
        val lang = if (spanishEnabled) "es-us" else "en-us"

        for (key in uri.queryParameterNames) {
            if (key != "appPageScreen") {
                builder.appendQueryParameter(key, uri.getQueryParameter(key))
            }
        }

        builder.appendQueryParameter("appPageScreen", screen)
        builder.appendQueryParameter("is_mobile", "1")
        builder.appendQueryParameter("displayMode", displayMode)
        builder.appendQueryParameter("lang", lang)

        val finalUrl = builder.build().toString()
        Timber.d("SSO: Built URL for $screen: $finalUrl")
        return finalUrl
    }

    fun isSessionRefreshing(): Boolean {
        // True while a refresh, or the handling of a critical error code, holds the repository's
        // shared flag.
        return sessionRepository.sessionHandled.get()
    }
    /**
     * Clears the tab switch command after navigation is handled.
     */
    fun clearTabSwitchCommand() {
        _tabSwitchCommand.value = null
    }

    fun refreshSsoSession() {
        // The state is reset before the guard, so even a duplicate call that is then ignored
        // clears the current SSO state.
        _ssoState.value = SsoState.NotInitialized
        // Check if a refresh is already in progress to avoid multiple dialogs/calls
        if (sessionRepository.sessionHandled.getAndSet(true)) {
            Timber.w("SSO: Session refresh already in progress. Ignoring duplicate request.")
            return
        }
        viewModelScope.launch {
            try {
                // Reset the state while the silent login and session refresh are in progress
                _ssoState.value = SsoState.NotInitialized
                val loginId = selectedAccount.value?.login
                val isTest = testModeFlow.value
                val token = activationToken

                // Returning here still runs the finally block, which releases the flag.
                if (loginId == null || token == null) {
                    // This is a safeguard in case the session was not properly initialized
                    _ssoState.value = SsoState.Error("Session is invalid. Please log in again.")
                    return@launch
                }

                // Attempt a silent background login using the token.
                val newAccounts = v2AccountRepository.getRefreshedAccounts(loginId, token, isTest)
                // A non-empty result replaces the list and keeps the same account id when it is
                // still present, else the first account; an empty result or any exception ends in
                // Error plus the session-expired event.
                if (newAccounts.isNotEmpty()) {

                    sessionRepository.setAccounts(newAccounts)
                    Timber.e("SSO SharedVM V2 Model Save Success")
                    // Try to re-select the same account, otherwise default to the first one.
                    val accountIdToSelect = selectedAccount.value?.id
                    val newSelectedAccount = newAccounts.find { it.id == accountIdToSelect } ?: newAccounts.first()
                    sessionRepository.setSelectedAccount(newSelectedAccount)

                    // Clear old URLs and trigger the SSO fetch process.
                    capturedBaseUrl = null
                    // Set directly because the init collector ignores a re-selection of the same
                    // id, which is the usual case after a refresh.
                    newSelectedAccount.ssoUrl?.let { url ->
                        _ssoState.value = SsoState.SsoInProgress(url)
                    }
                } else {
                    // If refreshAccounts returns an empty list, we can consider the session dead.
                    _ssoState.value = SsoState.Error("Your session has expired. Please log in again.")
                    // Trigger the final logout action
                    _commandEvents.emit(appContext.getString(R.string.session_expired_message))
                }
            } catch (e: Exception) {
                _ssoState.value = SsoState.Error("Your session has expired. Please log in again.")
                // Trigger the final logout action
                _commandEvents.emit(appContext.getString(R.string.session_expired_message))
            } finally {
                sessionRepository.sessionHandled.set(false)
            }
        }
    }
    fun requestTabSwitchAndLoadUrl(targetTab: V2Tab, url: String) {
        // Post a command to the tab switch StateFlow.
        viewModelScope.launch {
            // emit on a MutableStateFlow just sets its value, so the command is only posted once
            // the launched coroutine runs.
            _tabSwitchCommand.emit(NavigationCommand.SwitchTab(targetTab, url))
        }
    }

    fun selectAccountAt(index: Int) {
        // getOrNull makes an out-of-range index a no-op, and choosing the already selected account
        // does nothing, so SSO is not restarted.
        val account = accountList.value.getOrNull(index)
        account?.let {
            if (it.id != selectedAccount.value?.id) {

                // Resetting before changing the selection lets the init collector start the new
                // run from a clean state; the saved id is what initialize restores next time.
                _ssoState.value = SsoState.NotInitialized
                sessionRepository.setSelectedAccount(it)
                // Remember the selected account
                sessionPrefs.edit().putString("last_selected_account_id", it.id).apply()
            }
        }
    }

    fun onSsoUrlCaptured(baseUrl: String) {
        // An empty URL is ignored, leaving the state as it was.
        if (baseUrl.isEmpty()) return
        Timber.d("SSO: Captured Base URL: $baseUrl")
        capturedBaseUrl = baseUrl
        // Four URLs are built; processRedirection reads Account, History and Payment, and Alerts
        // is there for other readers of SsoComplete.urls.
        val urls = mapOf(
            "Account" to buildSsoUrl(baseUrl, "Account"),
            "History" to buildSsoUrl(baseUrl, "History"),
            "Payment" to buildSsoUrl(baseUrl, "Payment"),
            "Alerts"  to buildSsoUrl(baseUrl, "Alerts")
        )
        _ssoState.value = SsoState.SsoComplete(urls)
    }

    fun triggerSsoIfUninitialized() {
        viewModelScope.launch {
            // Suspends until some account is selected, then starts SSO only if the state is still
            // NotInitialized, so a run in progress or a finished one is never replaced.
            val account = selectedAccount.filterNotNull().first()
            if (_ssoState.value is SsoState.NotInitialized && !account.ssoUrl.isNullOrEmpty()) {
                _ssoState.value = SsoState.SsoInProgress(account.ssoUrl)
            }
        }
    }

    /**
     * Handles an SSO error code: critical codes are emitted as a command event once,
     * any other code triggers a silent session refresh.
     */
    fun handleSsoErrorCode(errorCode: String) {
        Timber.e("SSO: Error code $errorCode detected. Handling logic.")
        viewModelScope.launch {
            when (errorCode) {
                "EMU-001", "EMU-002", "EMU-003", "EMU-004", "EMU-006", "EMU-007" -> {
                    // Handle critical errors (other than EMU-005)
                    if (sessionRepository.sessionHandled.getAndSet(true)) {
                        return@launch
                    }
                    _commandEvents.emit(errorCode)
                }
                else -> {
                    // Every other code, EMU-005 included, is handled as a silent refresh.
                    refreshSsoSession()
                }
            }
        }
    }

    fun initialize(
        activeLogin: String,
        stackURL: String,
        activationToken: String?,
        useV2DataSource: Boolean,
        isTestMode: Boolean,
        isPushRedirect: Boolean,
        isDarkTheme : Boolean,
        isSpanish : Boolean
    ) {
        // Set before anything else so the rebuild path below builds URLs with the new theme and
        // language.
        darkThemeEnabled = isDarkTheme
        spanishEnabled = isSpanish

        _stackUrl.value  = stackURL
        _isTestMode.value = isTestMode
        if (!activationToken.isNullOrEmpty()) {
            this.activationToken = activationToken
        }

        if (isPushRedirect && accountList.value.isNotEmpty()) {
            // Only the last account's login is compared; on a case-insensitive match a push
            // redirect is ignored and no redirection is handled here.
            val currentAccountLogin = accountList.value.lastOrNull()?.login

            if (currentAccountLogin != null && currentAccountLogin.equals(activeLogin, ignoreCase = true)) {
                return
            }

            // Read before reset so it can be put back afterwards when it was not None.
            val pendingRequest = sessionRepository.redirection.value

            sessionRepository.reset()

            if (pendingRequest !is RedirectionRequest.None) {
                // Restore the request so the collector in init{} detects it
                sessionRepository.setRedirection(pendingRequest)
            }
            // Allow execution to continue so we fall through to the "Fetch accounts" block below
        }

        // Guard: Prevent re-initialization if data exists AND we are not in a fresh push-update cycle
        if (accountList.value.isNotEmpty() && !isPushRedirect) {
            // Reached when accounts already exist and this is not a push redirect, for example on
            // a configuration change.
            val currentUrl = capturedBaseUrl

            if (_ssoState.value is SsoState.SsoComplete && currentUrl != null) {
                // LOGIC: Config changed (Theme/Lang), but we have a URL. Rebuild links.
                Timber.d("SSO: Config change detected. Rebuilding URLs.")
                onSsoUrlCaptured(currentUrl)
                return
            }

            // If we are here, we have accounts but missing SsoState/URL (or SsoState failed).
            // Force a "self-selection" to wake up the SSO observer in init{}.
            val currentSelection = selectedAccount.value
            if (currentSelection != null) {
                // The same account id is filtered by the observer in init{}, so SsoState is
                // reset to InProgress here to make fetching happen.
                sessionRepository.setSelectedAccount(null)
                sessionRepository.setSelectedAccount(currentSelection)
                capturedBaseUrl = null
                currentSelection.ssoUrl?.let { _ssoState.value = SsoState.SsoInProgress(it) }
            }
            // Return now because SSO has been restarted for the current selection
            return
        }

        // Fresh load: either no accounts yet, or a push redirect for another login after the reset
        // above.
        _ssoState.value = SsoState.NotInitialized

        viewModelScope.launch {
            // The V2 source is a suspending call; the V3 list is a LiveData whose first emitted
            // list is mapped to Account through DataMappers.
            val fetchedAccounts: List<Account> = if (useV2DataSource) {
                v2AccountRepository.getAllAccounts(activeLogin)
            } else {
                accountV3Repo.getAccountList(activeLogin)
                    .asFlow()
                    .map { v3List -> v3List.map { v3 -> with(mappers) { v3.accountFromV3() } } }
                    .first()
            }

            // An empty result is still stored, but then no account is selected and any redirection
            // stays pending.
            sessionRepository.setAccounts(fetchedAccounts)

            if (fetchedAccounts.isNotEmpty()) {
                val lastId = sessionPrefs.getString("last_selected_account_id", null)
                // Use the last selected account if found, else fall back to the first account
                val initial = fetchedAccounts.find { it.id == lastId } ?: fetchedAccounts[0]

                sessionRepository.setSelectedAccount(initial)

                // CRITICAL: Only consume the redirection if the target account is actually in the list.
                val req = sessionRepository.redirection.value
                // The redirection is consumed only when its account is among the fetched accounts;
                // otherwise it stays pending.
                if (req is RedirectionRequest.WebViewNavigation &&
                    fetchedAccounts.any { it.id == req.accountId }) {

                    selectAccountId(req.accountId)
                    processRedirection(req)
                }
            }
        }
    }

    /**
     * Compared with RedirectionRequest.WebViewNavigation.screenTag in buildWebViewUrl to pick the
     * extra query parameters.
     */
    companion object {
        private const val PROVIDER_SCREEN_V2_PAYMENT = "PaymentV2"
        private const val PROVIDER_SCREEN_V2_USAGE = "UsageV2"
    }
}
