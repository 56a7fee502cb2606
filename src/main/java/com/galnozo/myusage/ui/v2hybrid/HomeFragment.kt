/*
 * Shows an account home page in a WebView, keeping it hidden until the expected URL commits, and
 * drives a single sign-on handshake through an activity-scoped view model shared with other
 * screens. onViewCreated hides the WebView, collects view events while the fragment is started,
 * and starts an observer of the shared SSO state. When SSO starts, the WebView is stopped, reset
 * and then loads the SSO URL through a client that watches for a finished page whose URL contains
 * "data.cfm". That URL, stripped of some query parameters, is reported to the shared view model.
 * When SSO completes, the "Account" entry of the result URLs is passed to this fragment's view
 * model to load.
 */
package com.galnozo.myusage.ui.v2hybrid

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.galnozo.myusage.R
import com.galnozo.myusage.ui.v2hybrid.model.Account
import com.galnozo.myusage.ui.v2hybrid.viewmodel.HomeWebViewModel
import com.galnozo.myusage.ui.v2hybrid.viewmodel.HomeWebViewModel.HomeViewEvent
import com.galnozo.myusage.ui.v2hybrid.viewmodel.SharedAccountViewModel
import com.galnozo.myusage.ui.v2hybrid.viewmodel.SsoState
import com.galnozo.myusage.ui.v2hybrid.viewmodel.WebUiState
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

@AndroidEntryPoint
class HomeFragment : Hilt_HomeFragment() {

    /**
     * Set to true once the data.cfm URL is captured, so onPageFinished reports only the first
     * match per SSO session. Cleared when a new SSO session starts or the state returns to
     * NotInitialized.
     */
    private var ssoInProgress = false
    /**
     * True from the start of a WebView reset until completion or error. While it is true, a
     * repeated SsoInProgress for the same account id is ignored, so the page is not reloaded
     * twice.
     */
    private var resetPending = false

    override fun getJavascriptBridge(): Any =
        HomeWebAppInterface(viewModel)

    override val screenName: String
        get() = accountKey

    override val viewModel: HomeWebViewModel by viewModels()
    private val sharedAccountViewModel: SharedAccountViewModel by activityViewModels()

    private var ssoObserverJob: Job? = null
    /**
     * Account that the last reset was done for. It is compared against the selected account on the
     * next SsoInProgress.
     */
    private var account: Account? = null

    /**
     * Serves both as the screen name and as the key looked up in the SsoComplete URL map.
     */
    private val accountKey = "Account"

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the page gets the status again each time the fragment returns
        // to the foreground.
        viewModel.pushNativePushStatusToJs()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hide the WebView until onPageCommitVisible shows it
        webView.visibility =View.INVISIBLE

        // Collect view events while the fragment is started
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.eventFlow.collect { event ->
                    handleViewEvent(event)
                }
            }
        }

        // This collector lives for the whole view lifecycle, not only while started, so SSO
        // changes are handled even when the fragment is stopped.
        startSsoStateObserver()
    }

    // A new client is created on every call
    private fun createWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                Timber.d("WebNav Client: onPageStarted for Account (Home). URL: $url")
            }

            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
                // The shared flag is cleared on any committed page, whatever its URL.
                if (sharedAccountViewModel.flagStateFlow.value) {
                    sharedAccountViewModel.clearFlag()
                }

                // Show the WebView only when the target URL is visible.
                val currentUiState = viewModel.uiState.value
                // Example: if uiState is Success for URL X and a redirect first commits Y, the
                // WebView stays invisible until X itself commits.
                if (currentUiState is WebUiState.Success && url == currentUiState.url) {
                    showWebView()
                } else if (currentUiState is WebUiState.ForceReloadSuccess && url == currentUiState.url) {
                    showWebView()
                }
            }

            /**
             * The returned boolean decides whether the WebView cancels this navigation (true) or
             * loads it (false).
             */
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return handleSsoUrl(view, request)
            }

            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                // Log every request that the WebView makes.
                request?.let {
                    Timber.d("WebNav NetLog Home: [${it.method}] ${it.url}")
                }
                // Return null to let the WebView handle the request normally.
                return super.shouldInterceptRequest(view, request)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                val currentState = sharedAccountViewModel.ssoStateFlow.value
                // Only acts during an active SSO session and before the first capture, so later
                // data.cfm pages in the same session are ignored.
                if (currentState is SsoState.SsoInProgress && !ssoInProgress && url != null) {
                    if (url.contains("data.cfm")) {
                        Timber.d("SSO: Captured raw URL: $url")

                        ssoInProgress = true
                        val sanitizedUrl = sanitizeUrl(url)
                        sharedAccountViewModel.onSsoUrlCaptured(sanitizedUrl)
                        Timber.d("SSO: Sanitized base URL: $sanitizedUrl")
                        // Writes session cookies to storage so that later loads of the captured
                        // URL can use them.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            CookieManager.getInstance().flush()
                        }
                        // Sets the cache mode to the default once the handshake page is captured.
                        view?.settings?.cacheMode = WebSettings.LOAD_DEFAULT
                    }
                }
            }

            private fun sanitizeUrl(url: String): String {
                return try {
                    val uri = Uri.parse(url)
                    // Get a builder from the original URI to preserve scheme, host, and path.
                    val uriBuilder = uri.buildUpon()
                    // Clear the original query parameters.
                    uriBuilder.clearQuery()

                    // List of parameters to drop from the original URL.
                    val paramsToRemove = listOf("appPageScreen", "is_mobile", "displayMode", "lang", "appPageScreenSub")

                    // Re-add all parameters that are not dropped.
                    uri.queryParameterNames.forEach { key ->
                        if (!paramsToRemove.contains(key)) {
                            uriBuilder.appendQueryParameter(key, uri.getQueryParameter(key))
                        }
                    }
                    uriBuilder.build().toString()
                } catch (e: Exception) {
                    Timber.d(e, "SSO_FIX: Failed to sanitize URL. Using original.")
                    url // Fallback to the original URL on error
                }
            }
        }
    }

    private fun openUrlInBrowser(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Without an app that can handle ACTION_VIEW, the user sees a toast instead of a
            // crash.
            Toast.makeText(context, R.string.toast_no_browser, Toast.LENGTH_LONG).show()
        }
    }

    private fun startSsoStateObserver() {
        // Prevents a second collector for the same view. The job is cancelled with the view
        // lifecycle, so a recreated view starts a new one.
        if (ssoObserverJob?.isActive == true) return
        ssoObserverJob = viewLifecycleOwner.lifecycleScope.launch {
            sharedAccountViewModel.ssoStateFlow.collect { handleSsoState(it) }
        }
    }

    private suspend fun handleViewEvent(event: HomeViewEvent) {
        when (event) {
            is HomeViewEvent.OpenInExternalBrowser -> {
                openUrlInBrowser(event.url)
            }

            is HomeViewEvent.ReturnDataToJavaScript -> {
                // event.data is inserted as-is, so it must already be a valid JavaScript
                // expression, for example a JSON string.
                val script = "${event.callback}(${event.data})"
                // Posting defers the call to the view's thread, after any pending view work.
                webView.post { runScript(script) }
            }
        }
    }

    private fun runScript(script: String) {
        webView.evaluateJavascript(script, null)
    }

    private suspend fun handleSsoState(state: SsoState) {
        val currentUrlInWebView = viewModel.currentUrl
        when (state) {
            is SsoState.NotInitialized -> {
                resetPending = false
                ssoInProgress = false
                val account = sharedAccountViewModel.selectedAccount.value
                val hasAccountId = account?.accountId != null
                // Starts SSO only when no session refresh is running, no account id is selected
                // and nothing has been loaded yet.
                if (!sharedAccountViewModel.isSessionRefreshing() && !hasAccountId && currentUrlInWebView == null) {
                    sharedAccountViewModel.triggerSsoIfUninitialized()
                }
            }
            is SsoState.SsoInProgress -> {
                val newAccount = sharedAccountViewModel.selectedAccount.value
                // Example: while a reset for account 12 is pending, another SsoInProgress for
                // account 12 returns early, but one for account 13 resets again.
                if (resetPending && this.account?.accountId == newAccount?.accountId) {
                    return
                }

                Timber.d("SSO: Natively resetting WebView for new account.")
                webView.stopLoading()
                // Give the WebView a clean client for each new SSO session
                webView.webViewClient = WebViewClient()

                resetPending = true
                ssoInProgress = false
                account = newAccount
                Timber.d("SSO: HomeFragment starting SSO handshake with initialUrl: ${state.url}")
                // Posted so the load runs after the stop and reset above. loadSsoUrl then installs
                // the capturing client.
                webView.post { loadSsoUrl(state) }
            }
            is SsoState.SsoComplete -> {
                resetPending = false
                // The map value must be a String or null. If it is absent or null, nothing is
                // loaded.
                val homeUrl = state.urls[accountKey] as String?
                if (homeUrl != null && homeUrl != currentUrlInWebView) {
                    Timber.d("SSO: Loading final Home URL: $homeUrl")
                    viewModel.onNewUrlRequested(homeUrl, forceRefresh = false)
                }
            }
            is SsoState.Error -> {
                resetPending = false
                Timber.e("SSO: HomeFragment sees SSO Error: ${state.message}")
            }
        }
    }

    private fun loadSsoUrl(ssoState: SsoState.SsoInProgress) {
        // Each SSO load gets a new client, so captures from earlier sessions cannot carry over.
        webView.webViewClient = createWebViewClient()
        webView.loadUrl(ssoState.url)
    }
}
