package com.galnozo.myusage.ui.v2hybrid

import android.webkit.JavascriptInterface
import com.galnozo.myusage.ui.v2hybrid.viewmodel.PaymentsWebViewModel

/**
 * A JavaScript interface for the Payments page. It exposes native Android functionality
 * to the web content, specifically for handling PDF data sent in chunks from the web page
 * and other payment-related features.
 */
class PaymentsWebAppInterface(private val viewModel: PaymentsWebViewModel) {

    /**
     * The JSON string is forwarded unparsed. Runs on the WebView bridge thread.
     */
    @JavascriptInterface
    fun fetchPaymentData(paymentRequestJson: String) {
        viewModel.onGooglePayRequested(paymentRequestJson)
    }

    /**
     * Returns nothing to the page.
     */
    @JavascriptInterface
    fun getUserLocation() {
        viewModel.onLocationRequested()
    }

    /**
     * Called from JavaScript with a chunk of the PDF data.
     * This method forwards the chunk to the ViewModel.
     * @param chunk The string data for a portion of the PDF.
     */
    @JavascriptInterface
    fun onPdfChunk(chunk: String) {
        // Chunks are appended in arrival order. All of them must come before onPdfComplete.
        viewModel.appendPdfChunk(chunk)
    }

    /**
     * Called from JavaScript after all PDF chunks have been sent. This signals the
     * ViewModel that the file is complete.
     * @param fileName The name for the PDF file.
     */
    @JavascriptInterface
    fun onPdfComplete(fileName: String) {
        // Ends the chunk sequence, and fileName is passed as the page sent it.
        viewModel.onPdfComplete(fileName)
    }

    /**
     * url and isMUP are forwarded without checks.
     */
    @JavascriptInterface
    fun handlePaymentLink(url: String, isMUP: Boolean) {
        viewModel.onHandlePaymentLink(url, isMUP)
    }
}
