package com.galnozo.myusage.ui.v2hybrid

import android.webkit.JavascriptInterface
import com.galnozo.myusage.ui.v2hybrid.viewmodel.HomeWebViewModel

/**
 * A JavaScript interface for the Home page. It exposes native Android functionality
 * to the web content.
 */
class HomeWebAppInterface(private val viewModel: HomeWebViewModel) {

    /**
     * Returns nothing to the page, and runs on the WebView bridge thread.
     */
    @JavascriptInterface
    fun getNativePushStatus() {
        viewModel.onGetNativePushStatus()
    }

    /**
     * Device details retrieval from the native side
     */
    @JavascriptInterface
    fun sendDeviceDetails() {
        // The fixed string is forwarded unchanged.
        viewModel.onSendDeviceDetails("handleDeviceDetails")
    }

    /**
     * url and isMUP are passed through without checks.
     */
    @JavascriptInterface
    fun handlePaymentLink(url: String, isMUP: Boolean) {
        viewModel.onHandlePaymentLink(url, isMUP)
    }

}
