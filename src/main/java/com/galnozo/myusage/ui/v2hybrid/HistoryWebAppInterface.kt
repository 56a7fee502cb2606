package com.galnozo.myusage.ui.v2hybrid

import android.webkit.JavascriptInterface
import com.galnozo.myusage.ui.v2hybrid.viewmodel.HistoryWebViewModel
import timber.log.Timber

/**
 * A JavaScript interface for the History page. It exposes native Android functionality
 * to the web content, specifically for handling PDF data sent in chunks from the web page.
 */
class HistoryWebAppInterface(private val viewModel: HistoryWebViewModel) {

    /**
     * Called from JavaScript with a chunk of the PDF data.
     * This method forwards the chunk to the ViewModel.
     * @param chunk The string data for a portion of the PDF.
     */
    @JavascriptInterface
    fun onPdfChunk(chunk: String) {
        // Chunks are forwarded in arrival order, one call per chunk. The page must send every
        // chunk before onPdfComplete.
        viewModel.onPdfChunk(chunk)
    }

    /**
     * Called from JavaScript after all PDF chunks have been sent. This signals the
     * ViewModel that the file is complete.
     * @param fileName The name for the PDF file.
     */
    @JavascriptInterface
    fun onPdfComplete(fileName: String) {
        // Runs on the WebView bridge thread, and fileName is logged exactly as the page sent it.
        Timber.d("JSBridge: onPdfComplete called with fileName: $fileName")
        viewModel.onPdfComplete(fileName)
    }
}
