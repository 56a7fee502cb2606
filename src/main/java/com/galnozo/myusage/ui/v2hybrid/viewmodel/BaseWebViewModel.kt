/*
 * Tracks what one hybrid web tab should show and drives it from a shared SSO state. init stores
 * the shared view model and this page's key, then collects that model's SSO state: a completed
 * handshake picks this page's URL and loads it only while the tab is visible, in-progress and
 * reset states publish Loading (or the handshake state for the "Account" page), and errors publish
 * Error. Results reach the WebView side through uiState, usually as Loading followed by
 * Success(url). Forced reloads publish ForceReloadSuccess, which restoreAfterReload turns back
 * into Success. forceReload can only rebuild a URL after init, because sharedViewModel and
 * pageParameter start empty.
 */
package com.galnozo.myusage.ui.v2hybrid.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galnozo.myusage.ui.v2hybrid.model.Account
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import timber.log.Timber

abstract class BaseWebViewModel : ViewModel() {
    private val mutableUiState = MutableStateFlow<WebUiState>(WebUiState.Loading)
    val uiState: StateFlow<WebUiState> = mutableUiState.asStateFlow()

    /**
     * Only init assigns this, so it is null until then and subclasses read it through safe calls
     * with fallbacks.
     */
    protected var sharedViewModel: SharedAccountViewModel? = null
        private set
    private var pageParameter: String = ""
    var currentUrl: String? = null

    /**
     * True while the tab is visible. SSO URLs that arrive while it is false are not loaded.
     */
    var isVisible: Boolean = false

    /**
     * First SSO URL received for this page; cleared when the SSO state is reset.
     */
    private var pendingUrl: String? = null
    /**
     * Non-null means init has already subscribed; cancelPendingLoad clears it so init can
     * subscribe again.
     */
    private var loadJob: Job? = null

    /**
     * By default the SSO URL is loaded unchanged; subclasses can override this to build their own
     * URL from the account.
     */
    open fun loadSsoUrl(ssoUrl: String, account: Account) {
        loadUrl(ssoUrl,false)
    }

    fun forceReload() {
        // With a URL already set, Loading followed by ForceReloadSuccess makes the observer reload
        // even though the URL is unchanged.
        val existing = currentUrl
        if (existing != null) {
            viewModelScope.launch {
                mutableUiState.value = WebUiState.Loading
                mutableUiState.value = WebUiState.ForceReloadSuccess(existing)
            }
        } else {
            // No URL loaded yet: rebuild it from the current SSO state.
            val ss = sharedViewModel?.ssoStateFlow?.value
            val acct = sharedViewModel?.selectedAccount?.value
            if (ss is SsoState.SsoComplete && acct != null) {
                val raw = ss.urls[pageParameter] ?: ""
                loadSsoUrl(raw, acct)
            } else if (ss is SsoState.SsoInProgress && pageParameter == "Account") {
                // Account tab mid-handshake: force-load the handshake URL.
                setSsoHandshakeInProgress()
                loadUrl(ss.url,true)
            }
        }
    }

    private fun setSsoHandshakeInProgress() {
        mutableUiState.value = WebUiState.SsoHandshakeInProgress
    }

    fun init(sharedViewModel: SharedAccountViewModel, pageParameter: String) {
        // Subscribe to the SSO state only once.
        if (loadJob != null) return
        this.sharedViewModel = sharedViewModel
        this.pageParameter = pageParameter

        loadJob = viewModelScope.launch {
            sharedViewModel.ssoStateFlow.collect { state ->
                when (state) {
                    is SsoState.SsoComplete -> {
                        val url = state.urls[pageParameter]
                        val account = sharedViewModel.selectedAccount.value
                        if (url != null && account != null) {
                            if (pendingUrl == null) {
                                pendingUrl = url
                            }
                            // A hidden tab loads nothing here; if currentUrl is still null, a
                            // later forceReload rebuilds the URL from the current SSO state.
                            if (isVisible) {
                                // Visible tab: load immediately.
                                loadSsoUrl(url, account)
                            } else {
                                Timber.d("WebNav VM: Holding load for $pageParameter until tab is visible.")
                            }
                        }
                    }
                    is SsoState.SsoInProgress -> {
                        if (pageParameter != "Account") {
                            mutableUiState.value = WebUiState.Loading
                        } else {
                            setSsoHandshakeInProgress()
                        }
                    }
                    is SsoState.NotInitialized -> {
                        // Clearing currentUrl stops a later loadUrl of the same URL from being
                        // skipped as a duplicate.
                        pendingUrl = null
                        currentUrl = null
                        mutableUiState.value = WebUiState.Loading
                    }
                    is SsoState.Error -> {
                        mutableUiState.value = WebUiState.Error(state.message)
                    }
                }
            }
        }
    }


    fun loadUrl(url: String, forceRefresh: Boolean = false) {
        Timber.d("WebNav VM: Requesting loadUrl for $pageParameter. URL: $url (Force: $forceRefresh)")

        // A repeat is skipped only when it is not forced, matches currentUrl, and the state is
        // Success: with currentUrl "a" and Success("a"), loadUrl("a") returns, but from Error it
        // loads again.
        if (!forceRefresh && url == currentUrl && mutableUiState.value is WebUiState.Success) {
            return
        }

        // StateFlow keeps only the latest value, so a collector that is slow to resume may see
        // Success without the Loading before it.
        viewModelScope.launch {
            // 1. Transition to Loading (Spinner ON)
            mutableUiState.value = WebUiState.Loading

            currentUrl = url
            // 2. Publish the URL so the WebView loads it
            mutableUiState.value = WebUiState.Success(url)
        }
    }

    /**
     * Has an effect only after a forced reload, returning the state to a plain Success with the
     * same URL.
     */
    fun restoreAfterReload() {
        val state = mutableUiState.value
        if (state is WebUiState.ForceReloadSuccess) {
            mutableUiState.value = WebUiState.Success(state.url)
        }
    }

    /**
     * Unlike loadUrl there is no duplicate check, and currentUrl is updated at once rather than
     * inside the coroutine.
     */
    fun onNewUrlRequested(url: String, forceRefresh: Boolean) {
        currentUrl = url
        if (forceRefresh) {
            viewModelScope.launch {
                mutableUiState.value = WebUiState.Loading
                // Suspending here gives collectors a chance to see Loading before
                // ForceReloadSuccess replaces it.
                yield()
                mutableUiState.value = WebUiState.ForceReloadSuccess(url)
            }
        } else {
            mutableUiState.value = WebUiState.Success(url)
        }
    }

    /**
     * Only uiState changes, so a redirected final URL does not replace currentUrl.
     */
    fun onPageLoaded(url: String) {
        Timber.d("WebNav VM: Page load complete for $pageParameter. Final URL: $url")

        val currentState = mutableUiState.value
        if (currentState is WebUiState.Success && currentState.url == url) {
            // URL is already in state, no need to emit again.
            return
        }
        mutableUiState.value = WebUiState.Success(url)

    }

    /**
     * Stops collecting the SSO state; init can then subscribe again.
     */
    fun cancelPendingLoad() {
        loadJob?.cancel()
        loadJob = null
    }

    fun showError(errorMessage: String) {
        mutableUiState.value = WebUiState.Error(errorMessage)
    }

    protected fun showLoading() {
        mutableUiState.value = WebUiState.Loading
    }

    protected fun showUrl(url: String) {
        val currentState = mutableUiState.value
        if (currentState is WebUiState.Success && currentState.url == url) return
        mutableUiState.value = WebUiState.Success(url)
    }

}
