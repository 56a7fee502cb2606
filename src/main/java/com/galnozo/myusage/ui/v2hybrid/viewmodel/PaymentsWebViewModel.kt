package com.galnozo.myusage.ui.v2hybrid.viewmodel

import android.util.Base64
import androidx.lifecycle.viewModelScope
import com.galnozo.myusage.MyUsageApp
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * ViewModel for WebViews that can initiate payment flows.
 * It extends the base ViewModel to inherit common functionality and adds methods
 * specific to handling payment-related events.
 */
@HiltViewModel
class PaymentsWebViewModel @Inject constructor() : BaseWebViewModel() {

    /**
     * With no replay or buffer, events emitted while nothing collects are dropped, and emit
     * suspends until every collector has taken the value.
     */
    private val eventFlow = MutableSharedFlow<PaymentsViewEvent>()
    val events = eventFlow.asSharedFlow()

    private val pdfBuffer = StringBuilder()
    
    // --- WebView Lifecycle ---

    fun onStop() {
        // No specific cleanup needed for this ViewModel on stop.
    }

    // --- PDF Streaming Handlers ---

    @Synchronized
    fun appendPdfChunk(chunk: String) {
        pdfBuffer.append(chunk)
    }

    /**
     * Shares the lock with appendPdfChunk, so no chunk can be appended between decoding and
     * clearing the buffer; an empty buffer emits nothing.
     */
    @Synchronized
    fun onPdfComplete(fileName: String) {
        if (pdfBuffer.isNotEmpty()) {
            try {
                // Chunks are joined and decoded as one string, so the whole encoded PDF stays in
                // memory until completion.
                val pdfBytes = Base64.decode(pdfBuffer.toString(), Base64.DEFAULT)
                viewModelScope.launch {
                    eventFlow.emit(PaymentsViewEvent.SavePdfFromData(pdfBytes, fileName))
                }
            } catch (e: IllegalArgumentException) {
                // Invalid Base64 input is reported instead of crashing.
                MyUsageApp.reportError("Base64 decoding for PDF failed", e)
            } finally {
                // The buffer is always cleared, whether decoding succeeded or not.
                pdfBuffer.setLength(0)
            }
        }
    }


    // --- Public Action Handlers ---

    fun onGooglePayRequested(paymentRequestJson: String) {
        // Wrap in a try-catch for extra safety.
        try {
            // Any parsing failure is reported, and then no LaunchGooglePay event is emitted.
            val request = PaymentDataRequest.fromJson(paymentRequestJson)
            viewModelScope.launch {
                eventFlow.emit(PaymentsViewEvent.LaunchGooglePay(request))
            }
        } catch (e: Exception) {
            MyUsageApp.reportError("GPay JSON parsing failed", e)
        }
    }

    fun onGooglePaySuccess(paymentData: PaymentData) {
        val paymentDataJson = paymentData.toJson()
        // If viewModelScope is cancelled during the delay, the result is never sent.
        viewModelScope.launch {
            // Wait 5 seconds before sending the result to the WebView.
            delay(5000)
            eventFlow.emit(PaymentsViewEvent.SendGPayResultToWebView(paymentDataJson))
        }
    }

    fun onGoogleWalletUrlDetected(url: String) {
        viewModelScope.launch {
            eventFlow.emit(PaymentsViewEvent.HandleGoogleWalletRedirect(url))
        }
    }

    fun onHandlePaymentLink(url: String, isMUP: Boolean) {
        viewModelScope.launch {
            // Non-MUP links open outside the app, and MUP links are loaded internally.
            if (!isMUP) {
                eventFlow.emit(PaymentsViewEvent.OpenInExternalBrowser(url))
            } else {
                Timber.d("JSBridge onHandlePaymentLink MUP triggered for URL: $url")
                eventFlow.emit(PaymentsViewEvent.LoadInternalUrl(url))
            }
        }
    }

    fun onLocationRequested() {
        viewModelScope.launch {
            eventFlow.emit(PaymentsViewEvent.RequestUserLocation("sendLocationData"))
        }
    }


    // --- UI Events ---

    sealed class PaymentsViewEvent {
        data class LaunchGooglePay(val request: PaymentDataRequest) : PaymentsViewEvent()
        data class SendGPayResultToWebView(val paymentDataJson: String) : PaymentsViewEvent()
        data class HandleGoogleWalletRedirect(val url: String) : PaymentsViewEvent()
        data class OpenInExternalBrowser(val url: String) : PaymentsViewEvent()
        data class RequestUserLocation(val callback: String) : PaymentsViewEvent()
        data class LoadInternalUrl(val url: String) : PaymentsViewEvent()
        /**
         * ByteArray in a data class compares by reference, so two events with equal bytes are not
         * equal.
         */
        data class SavePdfFromData(val data: ByteArray, val fileName: String) : PaymentsViewEvent()
    }
}
