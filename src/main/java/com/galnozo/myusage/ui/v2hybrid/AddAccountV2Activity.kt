/*
 * Hosts a web-based add-account flow for a token passed in the launching intent. On creation the
 * WebView is configured and a GetAddAccountClient request is sent with the device id, token and
 * test-server flag. This activity is registered as that request's listener. A received URL gets
 * display-mode and language query parameters and is loaded in the WebView. MyWebViewClient watches
 * each navigation and, on the completion marker, calls back so the activity finishes with
 * RESULT_OK. A progress dialog spans the request and is dismissed by the listener callbacks, the
 * first finished page, or destruction.
 */
package com.galnozo.myusage.ui.v2hybrid

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.galnozo.myusage.MyUsageApp
import com.galnozo.myusage.R
import com.galnozo.myusage.data.repository.DeviceRepository
import com.galnozo.myusage.databinding.ActivityAddAccountBinding
import com.galnozo.myusage.utils.DisplayUtil
import com.galnozo.myusage.ws.GetAddAccountClient
import com.galnozo.myusage.ws.listener.GetAddAccountEventListener

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import timber.log.Timber

@AndroidEntryPoint
class AddAccountV2Activity : Hilt_AddAccountV2Activity(), GetAddAccountEventListener {

    private lateinit var binding: ActivityAddAccountBinding
    private var progressDialog: ProgressDialog? = null
    /**
     * Required request token; when it is null or empty the activity closes before any request is
     * made.
     */
    private var token: String? = null
    private var accountId: String? = null

    @Inject
    lateinit var deviceRepository: DeviceRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddAccountBinding.inflate(layoutInflater)
        setContentView(binding.root)

        DisplayUtil.applyTopPaddingInsets(binding.toolbar)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = null

        token = intent.getStringExtra("token")
        accountId = intent.getStringExtra("accountId")

        // The WebView is configured before the token check, so the settings and client are in
        // place before any URL can arrive.
        setupWebView()

        // Finishing here sets no result, so the caller receives the default RESULT_CANCELED.
        if (token.isNullOrEmpty()) {
            finish()
            return
        }
        submitAddAccount()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            MyUsageApp.markCameFromBackPress(this)
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event?.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first walks the WebView's own history and only leaves the screen once there is
            // nothing to go back to.
            if (binding.webView.canGoBack()) {
                binding.webView.goBack()
                return true
            }
            MyUsageApp.markCameFromBackPress(this)
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        dismissProgressDialog()
        super.onDestroy()
    }

    /**
     * The dialog shown here stays up until a listener callback or onPageFinished dismisses it. The
     * client reports through onAddAccountUrlReceived, onAddAccountFailed or onAddAccountError.
     */
    private fun submitAddAccount() {
        showProgressDialog()
        val addAccountClient = GetAddAccountClient()
        addAccountClient.addEventListener(this)
        addAccountClient.setDeviceId(deviceRepository.getDeviceId())
        addAccountClient.returnRawResponse = true
        addAccountClient.useTestServer = isTestMode
        addAccountClient.setToken(token)
        addAccountClient.execute()
    }

    /**
     * Read from the private preferences file on every access, defaulting to false when the key is
     * absent.
     */
    private val isTestMode: Boolean
        get() {
            val sharedPreferences = getSharedPreferences(
                "MyUsage_isTestMode",
                MODE_PRIVATE
            )
            return sharedPreferences.getBoolean("enableTest", false)
        }

    /**
     * The URL keeps its existing query and gains two parameters. A URL already holding "a=1" under
     * a dark Spanish setup becomes "a=1&displayMode=skin-dark&lang=es-us".
     */
    override fun onAddAccountUrlReceived(addAccountUrl: Any) {
        dismissProgressDialog()
        var url = addAccountUrl.toString()
        val currentMode =
            if (DisplayUtil.isDarkThemeActive(this)) "skin-dark" else "skin-default"
        val langCode = if (DisplayUtil.isSpanish()) "es-us" else "en-us"
        val uri = Uri.parse(url)
            .buildUpon()
            .appendQueryParameter("displayMode", currentMode)
            .appendQueryParameter("lang", langCode)
            .build()
        url = uri.toString()
        Timber.d("ADD ACCOUNT URL: $url")
        binding.webView.loadUrl(url)
    }

    /**
     * Only a toast is shown; the activity stays open with an empty WebView until the user backs
     * out.
     */
    override fun onAddAccountFailed(message: String) {
        dismissProgressDialog()
        Toast.makeText(this, R.string.general_error, Toast.LENGTH_SHORT).show()
    }

    override fun onAddAccountError(message: String) {
        dismissProgressDialog()
        Toast.makeText(this, R.string.human_error, Toast.LENGTH_SHORT).show()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        val webSettings = binding.webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Passing a function reference lets the client finish this activity without holding it as
        // a field.
        binding.webView.webViewClient = MyWebViewClient(::onAccountAddSuccess)
    }

    private fun showProgressDialog() {
        progressDialog = ProgressDialog.show(this, getString(R.string.progress_getting_account), "")
    }

    private fun dismissProgressDialog() {
        // Dismissing only a showing dialog lets this be called repeatedly from callbacks, page
        // loads and onDestroy.
        if (progressDialog != null && progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
    }

    private fun onAccountAddSuccess() {
        // Success returns RESULT_OK with an empty intent, so the caller gets only the result code.
        val intent = Intent()
        setResult(RESULT_OK, intent)
        finish()
    }

    companion object

    /**
     * Every navigation is intercepted, so the flow never opens an outside browser.
     */
    private class MyWebViewClient(private val onSuccess: () -> Unit) : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Timber.d("ADD ACCOUNT OVERRIDE URL: $url")
            // The web flow signals completion with appTransition=done in the URL.
            if (url.contains("appTransition=done")) {
                onSuccess()
                return true
            }
            // Loading the URL in the same view and returning true keeps each redirect inside this
            // WebView.
            view.loadUrl(url)
            return true
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            Timber.d("ADD ACCOUNT START URL: $url")
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Dismiss progress dialog when page finishes loading
            view?.context.let { context ->
                if (context is AddAccountV2Activity) {
                    context.dismissProgressDialog()
                }
            }
        }
    }
}
