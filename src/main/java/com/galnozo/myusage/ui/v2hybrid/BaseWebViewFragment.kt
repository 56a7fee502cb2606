/*
 * Shows a server-driven web screen inside a WebView and keeps it in step with a view model. After
 * onViewCreated sets up the binding, WebView, clients and back callback, the fragment collects the
 * view model's WebUiState while STARTED. Each state becomes a loading, content or error layout, or
 * a URL load. Every navigation passes through handleSsoUrl, which sends payment, map, SSO-error
 * and add-account URLs to outside apps or to the view models, and otherwise lets the WebView load
 * normally. Page callbacks report the committed URL back to the view model. Hiding, showing and
 * resuming keep the view model's isVisible and the back callback in step.
 */
package com.galnozo.myusage.ui.v2hybrid

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.annotation.RequiresApi
import androidx.core.text.HtmlCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.galnozo.myusage.R
import com.galnozo.myusage.SplashActivity
import com.galnozo.myusage.databinding.FragmentBaseWebviewBinding
import com.galnozo.myusage.new_ui.ProgressLogo
import com.galnozo.myusage.ui.v2hybrid.viewmodel.AlertsWebViewModel
import com.galnozo.myusage.ui.v2hybrid.viewmodel.BaseWebViewModel
import com.galnozo.myusage.ui.v2hybrid.viewmodel.PaymentsWebViewModel
import com.galnozo.myusage.ui.v2hybrid.viewmodel.SharedAccountViewModel
import com.galnozo.myusage.ui.v2hybrid.viewmodel.WebUiState
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import timber.log.Timber

@AndroidEntryPoint
abstract class BaseWebViewFragment : Hilt_BaseWebViewFragment(), WebViewNavigable {
    /**
     * Scoped to the activity, so every screen built on this class shares its SSO error handling,
     * session refresh and page-committed flag.
     */
    private val sharedAccountViewModel: SharedAccountViewModel by activityViewModels()
    protected abstract val viewModel: BaseWebViewModel
    abstract val screenName: String
    /**
     * Assigned from the binding in onViewCreated; reading it earlier throws, and after
     * onDestroyView it refers to a destroyed WebView.
     */
    lateinit var webView: WebView
    protected lateinit var onBackPressedCallback: OnBackPressedCallback
    /**
     * Set by reload() and consumed by the next onHiddenChanged(false), which then skips its forced
     * reload exactly once.
     */
    private var skipNextResume = false
    /**
     * Non-null only between onCreateView and onDestroyView; WebView callbacks check it because
     * they can fire after the view is gone.
     */
    private var binding: FragmentBaseWebviewBinding? = null
    private val requireBinding get() = binding!!
    private var progressLogo: ProgressLogo? = null
    /**
     * A non-null result is exposed to page scripts under the name "Android" in setupWebView; null
     * registers nothing.
     */
    protected abstract fun getJavascriptBridge(): Any?

    protected open fun onPageLoaded(url: String?) {}

    private fun setupEmptyState() {}

    private fun setupRefresh() {
        // When a page is already shown, only the WebView's current page is reloaded; in loading,
        // error or other states the view model is asked to rebuild, and the outcome arrives later
        // as a new state.
        requireBinding.swipeRefresh.setOnRefreshListener {
            when (viewModel.uiState.value) {
                is WebUiState.Success, is WebUiState.ForceReloadSuccess -> webView.reload()
                else -> viewModel.forceReload()
            }
        }
    }

    /**
     * Returning true means the navigation was consumed here and the WebView will not load it;
     * false lets the WebView continue. The checks are ordered substring matches, so a URL
     * containing both "maps" and "error=EMU-" takes the maps branch.
     */
    protected fun handleSsoUrl(
        view: WebView,
        request: WebResourceRequest
    ): Boolean {
        val urlString = request.url.toString()
        Timber.w("SSO Override URL in BaseFrag. $urlString")

        return when {

            urlString.contains("pay.google") ||
                    urlString.contains("wallet.google") -> {

                // Only PaymentsWebViewModel reacts to wallet URLs; on other screens the navigation
                // is still stopped and consumed, with nothing else done.
                view.stopLoading()

                (viewModel as? PaymentsWebViewModel)
                    ?.onGoogleWalletUrlDetected(urlString)

                true
            }

            // OPEN MAPS DIRECTLY
            urlString.contains("maps") -> {

                view.stopLoading()

                // The maps app is tried first; if it is missing, the same URL is loaded in this
                // WebView. Either way true is returned, so the default handling does not load it a
                // second time.
                val mapsUri = Uri.parse(urlString)
                val mapIntent = Intent(Intent.ACTION_VIEW, mapsUri)
                mapIntent.setPackage("com.google.android.apps.maps")

                if (mapIntent.resolveActivity(requireActivity().packageManager) != null) {
                    startActivity(mapIntent)
                } else {
                    view.loadUrl(urlString)
                }

                true
            }

            urlString.contains("error=EMU-") -> {
                Timber.w("SSO EMU error in BaseFrag. Handle error codes.")
                val uri = android.net.Uri.parse(urlString)
                // getQueryParameter only finds the marker when it sits in a query parameter named
                // error. If it appears elsewhere, such as in the fragment, errorCode is null and
                // the URL falls through to the add-account check.
                val errorCode = uri.getQueryParameter("error")
                if (errorCode != null) {
                    view.stopLoading()

                    // Alerts screens keep the error inside their own view model; every other
                    // screen hands it to the shared account view model.
                    if (viewModel is AlertsWebViewModel) {
                        Timber.e(
                            "SSO Alerts Error $errorCode detected. " +
                                    "Handling locally to preserve SSO session."
                        )
                        (viewModel as AlertsWebViewModel).onAlertsTokenError(errorCode)
                    } else {
                        // Other screens route SSO errors to the shared account view model.
                        sharedAccountViewModel.handleSsoErrorCode(errorCode)
                    }

                    true
                } else {
                    // Without an error code, go on with the Add Account check
                    handleAddAccountUrl(view, urlString)
                }

            }

            else -> handleAddAccountUrl(view, urlString)
        }
    }

    private fun handleAddAccountUrl(view: WebView, urlString: String): Boolean {
        // Both markers must be present, with "+" matched literally as written; otherwise false is
        // returned and the WebView loads the URL normally.
        if (!(urlString.contains("appPageScreen=User") && urlString.contains("appTransition=Add+Account"))) {
            return false
        }
        Timber.d(
            "Add Account user flow encountered in Navigation tab screens. Refresh GetAccount"
        )

        // Both branches return true so the URL is not loaded. Only the Alerts branch also stops
        // the current load before reporting a token error; the other branch asks the shared view
        // model to refresh the SSO session.
        return if (viewModel is AlertsWebViewModel) {
            Timber.w("SSO Alerts generic token error. Handling locally.")
            view.stopLoading()
            (viewModel as AlertsWebViewModel)
                .onAlertsTokenError("Alerts session expired.")
            true
        } else {
            sharedAccountViewModel.refreshSsoSession()
            true
        }
    }

    /**
     * Used while a page shows a custom view, such as fullscreen video. exitFullscreen reverses
     * each step, including the keep-screen-on flag.
     */
    private fun enterFullscreen() {
        val window = requireActivity().window
        val insetsController = WindowCompat.getInsetsController(
            window,
            window.decorView
        )

        // Hide status bar + navigation bar
        insetsController.hide(WindowInsetsCompat.Type.systemBars())

        // Show the bars transiently on swipe
        insetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        // Keep the screen on
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
    /**
     * Showing the bars again and switching to touch behaviour undoes the swipe-only transient bars
     * set by enterFullscreen.
     */
    private fun exitFullscreen() {
        val window = requireActivity().window
        val insetsController = WindowCompat.getInsetsController(
            window,
            window.decorView
        )

        insetsController.show(WindowInsetsCompat.Type.systemBars())
        insetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_TOUCH

        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Remembers the displayed custom view, its callback, and the activity's prior system UI
     * visibility and orientation, so onHideCustomView can put them back.
     */
    private inner class MyChromeClient : WebChromeClient() {
        private var originalOrientation = 0
        private var originalSystemUiVisibility = 0
        private var customView: View? = null
        private var customViewCallback: CustomViewCallback? = null

        override fun onShowCustomView(
            paramView: View?,
            paramCustomViewCallback: CustomViewCallback?
        ) {
            // A new request is never stacked on an active one. If a view is already displayed and
            // the fragment is attached, it is hidden; a detached fragment shows nothing.
            if (customView != null || !isAdded) {
                onHideCustomView()
                return
            }
            customView = paramView
            originalSystemUiVisibility = requireActivity().window.decorView.systemUiVisibility
            originalOrientation = requireActivity().requestedOrientation
            // The callback is kept so onHideCustomView can tell the page the view closed. The view
            // covers the whole decor view, because -1 is MATCH_PARENT for both dimensions.
            customViewCallback = paramCustomViewCallback
            (requireActivity().window.decorView as FrameLayout).addView(
                customView,
                FrameLayout.LayoutParams(-1, -1)
            )
            enterFullscreen()
        }

        override fun onHideCustomView() {
            // Restores the saved UI visibility and orientation, leaves fullscreen, and only then
            // notifies the page through the stored callback.
            if (customView == null || !isAdded) return
            (requireActivity().window.decorView as FrameLayout).removeView(customView)
            customView = null
            requireActivity().window.decorView.systemUiVisibility = originalSystemUiVisibility
            requireActivity().requestedOrientation = originalOrientation
            exitFullscreen()
            customViewCallback?.onCustomViewHidden()
            customViewCallback = null
        }

        override fun getDefaultVideoPoster(): Bitmap? {
            // A poster is supplied only while a custom view is showing; returning null otherwise
            // leaves the WebView's default behaviour.
            if (customView == null) return null
            return BitmapFactory.decodeResource(requireContext().resources, R.drawable.video_poster)
        }
    }

    private fun showConnectionError() {
        // Returns quietly once the view is destroyed, because state collection can still reach
        // this method.
        if (binding == null) return
        requireBinding.contentLayout.visibility = View.VISIBLE
        requireBinding.webView.visibility = View.GONE
        requireBinding.progressLogo.visibility = View.GONE
        binding?.swipeRefresh?.isRefreshing = false
    }

    private fun showLoading() {
        // Reads the binding without a null check. Its callers are onViewCreated, state collection
        // and onHiddenChanged. The same WebView is hidden through both the field and the binding.
        requireBinding.contentLayout.visibility = View.GONE
        webView.visibility = View.GONE
        progressLogo?.visibility = View.VISIBLE
        progressLogo?.startAnimation()
        requireBinding.webView.visibility = View.GONE
    }

    private fun showDriveInstallPrompt() {
        // This runs from openPdf's failure path, so it stops when the fragment is detached or the
        // activity is finishing.
        if (!isAdded || context == null) return
        if (requireActivity().isFinishing) return
        try {
            val baseMessage = getString(R.string.error_no_viewer)
            val linkHtml = " <a href=\"https://play.google.com/store/apps/details?id=com.google.android.apps.docs&hl=en\">Google Drive</a>"

            @Suppress("DEPRECATION")
            val spanned = HtmlCompat.fromHtml(baseMessage + linkHtml, HtmlCompat.FROM_HTML_MODE_LEGACY)

            val dialog = MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.error_no_viewer_title)
                .setMessage(spanned)
                .setPositiveButton(android.R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                }
                .setCancelable(true)
                .show()

            // The link in the HTML message only becomes tappable once LinkMovementMethod is set.
            // The message TextView can only be found after show() has built the dialog.
            dialog.findViewById<TextView>(android.R.id.message)?.movementMethod =
                LinkMovementMethod.getInstance()
        } catch (e: Exception) {
            // Any failure while building the dialog falls back to a toast carrying just the title.
            Toast.makeText(activity, R.string.error_no_viewer_title, Toast.LENGTH_LONG).show()
        }
    }

    protected fun showWebView() {
        if (binding == null) return
        requireBinding.progressLogo.visibility = View.GONE
        requireBinding.contentLayout.visibility = View.GONE
        requireBinding.webView.visibility = View.VISIBLE
        binding?.swipeRefresh?.isRefreshing = false
    }

    private fun stripFragment(url: String?): String? = url?.substringBefore("#")

    private fun handleState(state: WebUiState) {
        when (state) {
            is WebUiState.Loading, is WebUiState.SsoHandshakeInProgress -> showLoading()
            is WebUiState.Success -> {
                val currentUrl = webView.url
                val targetUrl = state.url

                // With no current URL, navigate to the target.
                // On the same host, only navigate if the URL is truly different.
                if (currentUrl.isNullOrEmpty()) {
                    webView.loadUrl(targetUrl)
                } else {
                    val currentUri = Uri.parse(currentUrl)
                    val targetUri = Uri.parse(targetUrl)

                    if (currentUri.host == targetUri.host) {
                        val strippedCurrent = stripFragment(currentUrl)
                        val strippedTarget = stripFragment(targetUrl)

                        // Only reload if the base URL (stripped of hash) is actually different.
                        // This prevents reloads when only the hash changed.
                        if (strippedCurrent != strippedTarget) {
                            webView.loadUrl(state.url)
                        }
                    }
                }
            }
            is WebUiState.ForceReloadSuccess -> {
                // Bypass the cache for this load; onPageFinished restores the default mode.
                webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
                // restoreAfterReload is called right after the load starts, before the page has
                // finished.
                webView.loadUrl(state.url)
                viewModel.restoreAfterReload()
            }
            is WebUiState.Error -> {
                showConnectionError()
            }
            else -> Unit
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentBaseWebviewBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The order matters here. webView must be set before setupWebView and showLoading read it,
        // and the back callback must exist before onHiddenChanged or onResume toggle it.
        webView = requireBinding.webView

        setupBackPressHandling()

        progressLogo = view.findViewById(R.id.progress_logo)

        setupWebView()

        setupEmptyState()

        setupRefresh()

        showLoading()

        // Visibility is set before init so the first load sees it.
        viewModel.isVisible = !isHidden
        viewModel.init(
            sharedAccountViewModel,
            screenName
        )

        // Observe ViewModel
        viewLifecycleOwner.lifecycleScope.launch {
            // Uses the fragment's lifecycle, not the view's. Collection restarts each time the
            // fragment returns to STARTED, so handleState can run again for the current state; the
            // URL comparison in the Success branch stops that from reloading the same page.
            this@BaseWebViewFragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state ->
                    handleState(state)
                }
            }
        }
    }

    /**
     * The back callback is enabled only while the fragment is visible. Showing the fragment forces
     * a fresh load through the view model, unless reload() set skipNextResume beforehand.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (::onBackPressedCallback.isInitialized) {
            onBackPressedCallback.isEnabled = !hidden
        }

        viewModel.isVisible = !hidden
        if (!hidden) {
            if (skipNextResume) {
                skipNextResume = false
            } else {
                showLoading()
                viewModel.forceReload()
            }
        }
    }

    override fun reload() {
        // Does not reload anything itself; it only suppresses the forced reload on the next show.
        skipNextResume = true
    }

    override fun loadUrl(url: String, forceRefresh: Boolean) {
        Timber.d("WebNav: Loading URL: $url")
        // The view model decides whether and how to load; the result comes back through uiState
        // and handleState.
        viewModel.onNewUrlRequested(url, forceRefresh)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Only enables the callback; disabling it when hidden is left to onHiddenChanged.
        if (!isHidden && ::onBackPressedCallback.isInitialized) {
            onBackPressedCallback.isEnabled = true
        }
        viewModel.isVisible = !isHidden
    }

    override fun onDestroyView() {
        // Pending work is cancelled first so no new state targets the WebView. The WebView is
        // detached from its parent before destroy, and the binding is cleared last so later client
        // callbacks see null and return.
        viewModel.cancelPendingLoad()
        webView.stopLoading()
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
        binding = null
        super.onDestroyView()
    }

    protected open fun setupBackPressHandling() {
        // Starts disabled; enabled while the fragment is shown
        onBackPressedCallback = object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {}
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }

    @SuppressLint("JavascriptInterface")
    open fun setupWebView() {
        // Captured by the client below. It is set on a main-frame error and cleared at each page
        // start, and it stops onPageCommitVisible from replacing the error layout with the
        // WebView.
        var isBladeLoadFailed = false

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true)
        }


        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.webChromeClient = MyChromeClient()

        getJavascriptBridge()?.let { bridge ->
            webView.addJavascriptInterface(bridge, "Android")
        }

        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Timber.d("WebNav Client: onPageStarted for ${screenName}. URL: $url")
                if (binding == null) return
                onPageLoaded(url)
                isBladeLoadFailed = false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (binding == null) return
                onPageLoaded(url)
                requireBinding.swipeRefresh.isRefreshing = false
                // Pairs with the ForceReloadSuccess branch in handleState, so the no-cache mode
                // lasts for one finished page.
                if (view?.settings?.cacheMode == WebSettings.LOAD_NO_CACHE) {
                    view.settings.cacheMode = WebSettings.LOAD_DEFAULT
                }
            }

            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                val currentUrl = request.url.toString()
                Timber.d("WebNav Client: shouldOverrideUrlLoading for ${screenName}. URL: $currentUrl")
                // Every top-level navigation goes through handleSsoUrl, whose return value decides
                // whether the WebView proceeds.
                return handleSsoUrl(view, request)
            }

            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                request?.let {
                    // Only logs the request; returning the default leaves loading to the WebView.
                    Timber.d("WebNav NetLog: [${it.method}] ${it.url}")
                }
                return super.shouldInterceptRequest(view, request)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                if (binding == null) return
                // Subresource failures such as images or scripts are ignored; only a main-frame
                // failure swaps to the error content.
                if (request?.isForMainFrame == true) {
                    isBladeLoadFailed = true
                    view?.stopLoading()
                    view?.visibility = View.GONE
                    progressLogo?.visibility = View.GONE
                    requireBinding.contentLayout.visibility = View.VISIBLE
                }
            }

            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
                // 2. Safety Check
                if (binding == null) return

                // Check the Flag
                if (sharedAccountViewModel.flagStateFlow.value) {
                    // The page loaded, so clear the flag.
                    sharedAccountViewModel.clearFlag()
                    // This path returns before viewModel.onPageLoaded, so a page that commits
                    // while the shared flag is set is never reported to the view model.
                    if (!isBladeLoadFailed) {
                        showWebView()
                    }
                    return
                }

                // 3. Normal Navigation Logic
                if (url != null) {
                    // The WebView's own current URL is preferred, with the callback's argument as
                    // the fallback.
                    val actualUrl = view?.url ?: url
                    viewModel.onPageLoaded(actualUrl)
                }

                // 4. Show Content (Unless error occurred)
                if (!isBladeLoadFailed) {
                    showWebView()
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.O)
            override fun onRenderProcessGone(
                view: WebView?,
                detail: RenderProcessGoneDetail?
            ): Boolean {
                // Only restart if the Activity is still valid
                if (context != null && isAdded) {
                    // Restarts the app at SplashActivity in a cleared task, finishes this activity
                    // and ends the process. A detached fragment restarts nothing, and true is
                    // still returned to tell the WebView the loss was handled.
                    val intent = Intent(requireActivity(), SplashActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                    requireActivity().finish()
                    Runtime.getRuntime().exit(0)
                }
                return true
            }
        }
    }

    protected fun openPdf(fileUri: Uri) {
        val openIntent = Intent(Intent.ACTION_VIEW)
        openIntent.setDataAndType(fileUri, "application/pdf")
        // The read grant lets the chosen viewer open a content URI. With no PDF viewer installed,
        // ActivityNotFoundException leads to the install prompt.
        openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            startActivity(openIntent)
        } catch (e: ActivityNotFoundException) {
            showDriveInstallPrompt()
        }
    }
}
