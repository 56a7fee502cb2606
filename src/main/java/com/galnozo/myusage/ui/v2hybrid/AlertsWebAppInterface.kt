package com.galnozo.myusage.ui.v2hybrid

import android.webkit.JavascriptInterface
import com.galnozo.myusage.ui.v2hybrid.viewmodel.AlertsWebViewModel

/**
 * A JavaScript interface for the Alerts page. It exposes native Android functionality
 * to the web content.
 */
class AlertsWebAppInterface(private val viewModel: AlertsWebViewModel) {

    /**
     * Called from JavaScript when the page URL changes; forwards it to the ViewModel.
     * @param newUrl The new URL.
     */
    @JavascriptInterface
    fun onUrlChanged(newUrl: String) {
        // JavascriptInterface methods run on a WebView background thread, not the main thread.
        viewModel.onUrlChanged(newUrl)
    }
}
