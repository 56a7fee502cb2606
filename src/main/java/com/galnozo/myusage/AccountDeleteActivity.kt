/*
 * Shows a full-screen WebView with either an account data-deletion page for a utility code or a
 * privacy page, chosen by intent extras. onCreate sets up the toolbar, the title and the error
 * layout, then installs a WebViewClient and a WebChromeClient before the first load, so that load
 * already runs through both clients. The WebViewClient routes every link: dial and mail links go
 * to other apps, store and social links open outside the app, and all other links load in place.
 * Both clients switch the progress bar on and off. They also swap the WebView for an offline
 * layout based on GlobalVariables.isNetworkConnected, and the WebView history is kept in the saved
 * instance state.
 */
package com.galnozo.myusage

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PersistableBundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.galnozo.myusage.utils.DisplayUtil
import com.galnozo.myusage.utils.GlobalVariables

class AccountDeleteActivity : AppCompatActivity() {
    private lateinit var webView: WebView
    private lateinit var connectionErrorLayout: LinearLayout
    private lateinit var progressBar: ProgressBar
    /**
     * Utility code from the intent, added as the last path segment of the deletion URL.
     */
    private lateinit var currentUtility: String
    /**
     * Both flags come from intent extras; when both are true only the deletion page loads, because
     * loadContentFromIntent checks deleteAccount first.
     */
    private var deleteAccount = false
    private var privacyPolicy = false
    private lateinit var title: TextView

    private fun initWebView() {
        webView = findViewById(R.id.account_delete_webview)
        progressBar = findViewById(R.id.simpleProgressBar)
        webView.settings.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.domStorageEnabled = true
        webView.settings.useWideViewPort = true
        webView.settings.setSupportZoom(true)
        DisplayUtil.applyBottomMarginInsets(webView)

        webView.webViewClient = object : WebViewClient() {

            // Always returns true, so the WebView never navigates on its own: every link is handed
            // to another app, stopped, or loaded again through loadUrl.
            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // For tel: and mailto: links the parsed host is null, so orEmpty gives an empty
                // string and only the scheme checks below can match them. Host checks use
                // contains, so subdomains of the listed hosts also open externally.
                val host = Uri.parse(url!!).host.orEmpty()
                if (url.startsWith("tel:")) {
                    try {
                        // If no dialer or mail app handles the link, the exception is swallowed
                        // and the page stays as it is.
                        startActivity(Intent(Intent.ACTION_DIAL).apply { data = Uri.parse(url) })
                    } catch (_: ActivityNotFoundException) {
                    }
                } else if (url.startsWith("mailto:")) {
                    try {
                        startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(url)))
                    } catch (_: ActivityNotFoundException) {
                    }
                } else if (host.contains("play.google.com") || host.contains("facebook") || host.contains("linkedin") || host.contains("youtube") || host.contains("instagram") || host.contains("threads") || host.contains("x.com") || host.contains("apps.apple.com")) {
                    // Store and social links open outside the app
                    openExternally(url)
                } else if (url.contains("about:blank#blocked")) {
                    // A blocked navigation is stopped instead of being shown
                    webView.stopLoading()
                } else {
                    // In-app links are loaded by hand here, because returning true cancels the
                    // WebView's own navigation.
                    view?.loadUrl(url)
                }
                return true
            }

            // Checks connectivity again when the new page is about to be drawn, so a page that
            // arrives while offline is hidden behind the error layout.
            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
                if (GlobalVariables.isNetworkConnected()) {
                    hideConnectionError()
                } else {
                    showConnectionError()
                }
            }

            // Ends the load by showing the WebView and hiding the progress bar, without checking
            // the network state.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                view?.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
            }
        }
    }

    private fun loadContentFromIntent() {
        // Calling toString() on a missing extra gives the text null, which is then used as the
        // utility code in the URL.
        currentUtility = intent.getStringExtra("currentUtility").toString()
        deleteAccount = intent.getBooleanExtra("deleteAccount", false)
        privacyPolicy = intent.getBooleanExtra("privacyPolicy", false)
        if (deleteAccount) {
            webView.loadUrl("https://www.utility-portal.example/data_deletion/${this.currentUtility}")
            title!!.setText(R.string.delete_account_header)
        } else if (privacyPolicy) {
            webView.loadUrl("https://www.utility-portal.example/privacy")
            title!!.setText(R.string.privacy_policy)
        }
    }

    /**
     * Tries to open the URL in another app as a new task; if no activity accepts it, it tries
     * again through startIfResolvable.
     */
    private fun openExternally(url: String) {
        try {
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                },
            )
        } catch (_: ActivityNotFoundException) {
            startIfResolvable(url)
        }
    }

    /**
     * Starts the plain view intent only when the package manager finds a handler, so an unhandled
     * URL just opens nothing.
     */
    private fun startIfResolvable(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (intent.resolveActivity(packageManager) != null) startActivity(intent)
    }

    private fun initChromeClient() {
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)

                // Example: progress 40 shows the bar at 40, while progress 100 hides it.
                if (newProgress < 100) {
                    progressBar.visibility = View.VISIBLE
                    progressBar.progress = newProgress
                } else {
                    progressBar.visibility = View.GONE
                }
                // Runs on every progress step, so losing the network during a load swaps in the
                // error layout before the page finishes.
                if (GlobalVariables.isNetworkConnected()) {
                    view.visibility = View.VISIBLE
                    hideConnectionError()
                } else {
                    view.visibility = View.INVISIBLE
                    showConnectionError()
                }
            }
        }
    }

    /**
     * This helper and hideConnectionError keep the WebView and the error layout exclusive, so
     * exactly one of them is visible.
     */
    private fun showConnectionError() {
        webView.visibility = View.GONE
        connectionErrorLayout.visibility = View.VISIBLE
    }

    private fun hideConnectionError() {
        webView.visibility = View.VISIBLE
        connectionErrorLayout.visibility = View.GONE
    }

    /**
     * title and connectionErrorLayout are looked up before the clients are installed, because the
     * callbacks and loadContentFromIntent use them; loadContentFromIntent runs last so the first
     * load goes through both clients.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_webview)

        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)
        supportActionBar?.title = null
        DisplayUtil.applyTopPaddingInsets(myToolbar!!)

        title = findViewById(R.id.user_name)
        connectionErrorLayout = findViewById(R.id.ll_network_error)
        initWebView()
        initChromeClient()
        loadContentFromIntent()
    }

    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent?,
    ): Boolean {
        // Only the key-down of the back key is consumed: it steps back in the WebView history, or
        // closes the activity on the first page. Other keys get the default handling.
        if (event!!.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    if (webView!!.canGoBack()) {
                        webView!!.goBack()
                    } else {
                        finish()
                    }
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * This overload and the persistent onSaveInstanceState are called for activities that persist
     * across reboots; both keep the WebView history in the plain bundle.
     */
    override fun onRestoreInstanceState(
        savedInstanceState: Bundle?,
        persistentState: PersistableBundle?,
    ) {
        super.onRestoreInstanceState(savedInstanceState, persistentState)
        savedInstanceState?.let {
            webView!!.restoreState(it)
        }
    }

    /**
     * Runs after onCreate, so the WebView already holds the load started there when the saved
     * history is restored into it.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        webView.restoreState(savedInstanceState)
    }

    /**
     * Loads from the intent when the WebView reports no current URL. If neither flag is set
     * nothing loads, so this repeats without effect on every resume.
     */
    override fun onResume() {
        super.onResume()
        if (webView.url == null) loadContentFromIntent()
    }

    /**
     * Puts the WebView back/forward list into the bundle the activity saves, for the restore
     * overloads above.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webView.saveState(outState)
    }

    override fun onSaveInstanceState(
        outState: Bundle,
        outPersistentState: PersistableBundle,
    ) {
        super.onSaveInstanceState(outState, outPersistentState)
        webView!!.saveState(outState)
    }
}
