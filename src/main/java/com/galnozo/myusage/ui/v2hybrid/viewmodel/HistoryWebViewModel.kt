/*
 * Gathers Base64 text chunks into one buffer through onPdfChunk, then onPdfComplete decodes the
 * whole buffer and emits the bytes with a file name on eventFlow. Both methods are synchronized on
 * the view model, so they never touch the shared buffer at the same time, and completion must come
 * after all chunks.
 */
package com.galnozo.myusage.ui.v2hybrid.viewmodel

import android.util.Base64
import androidx.lifecycle.viewModelScope
import com.galnozo.myusage.MyUsageApp
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class HistoryWebViewModel @Inject constructor() : BaseWebViewModel() {

    // --- Event Model ---
    sealed class HistoryViewEvent {
        /**
         * Carries decoded PDF bytes to be saved under the given file name
         */
        data class SavePdfFromData(val data: ByteArray, val fileName: String) : HistoryViewEvent()
    }

    /**
     * Has no replay and no buffer, so emit waits for active collectors, and an event emitted with
     * no collector is lost.
     */
    private val _eventFlow = MutableSharedFlow<HistoryViewEvent>()
    val eventFlow: SharedFlow<HistoryViewEvent> = _eventFlow.asSharedFlow()

    // --- State for PDF ---
    private val pdfBuffer = StringBuilder()
    /**
     * True from the first chunk until completion, and onPdfComplete ignores calls while it is
     * false.
     */
    private var isCollectingPdf = false

    @Synchronized
    fun onPdfChunk(chunk: String) {
        // An empty buffer marks a new transfer, so the first chunk switches collection on.
        if (pdfBuffer.isEmpty()) {
            isCollectingPdf = true
        }
        if (isCollectingPdf) {
            pdfBuffer.append(chunk)
        }
    }

    @Synchronized
    fun onPdfComplete(fileName: String) {
        if (!isCollectingPdf) {
            return
        }

        if (pdfBuffer.isNotEmpty()) {
            try {

                try {
                    // The joined text is decoded at once because chunk boundaries need not fall on
                    // Base64 four-character groups.
                    val pdfBytes = Base64.decode(pdfBuffer.toString(), Base64.DEFAULT)
                    Timber.d("JSBridge: PDF Download complete. Size: ${pdfBytes.size}")
                    // Emitting in a coroutine keeps this synchronized method from waiting on
                    // collectors.
                    viewModelScope.launch {
                        _eventFlow.emit(HistoryViewEvent.SavePdfFromData(pdfBytes, fileName))
                    }
                } catch (e: IllegalArgumentException) {
                    MyUsageApp.Companion.reportError("Base64 decoding for PDF failed", e)
                }
            } finally {
                // Runs whether decoding succeeds or fails, so the next transfer starts empty.
                pdfBuffer.setLength(0)
                isCollectingPdf = false
            }
        }
    }
}
