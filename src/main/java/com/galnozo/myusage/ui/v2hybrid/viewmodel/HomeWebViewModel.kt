package com.galnozo.myusage.ui.v2hybrid.viewmodel

import androidx.lifecycle.viewModelScope
import com.galnozo.myusage.data.repository.DeviceRepository
import com.galnozo.myusage.ui.v2hybrid.model.V2Tab
import com.galnozo.myusage.utils.StringUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class HomeWebViewModel @Inject constructor(
    private val deviceRepository: DeviceRepository
) : BaseWebViewModel() {

    // --- Event Model ---
    sealed class HomeViewEvent {
        /**
         * Passes JSON data to the given JavaScript callback
         */
        data class ReturnDataToJavaScript(
            val callback: String,
            val data: String
        ) : HomeViewEvent()

        /**
         * Request to open a URL in the system browser
         */
        data class OpenInExternalBrowser(val url: String) : HomeViewEvent()
    }

    private val _eventFlow = MutableSharedFlow<HomeViewEvent>()
    val eventFlow: SharedFlow<HomeViewEvent> = _eventFlow.asSharedFlow()

    /**
     * Sends the current notification status to JS.
     * Falls back to false when no shared view model is available.
     */
    fun onGetNativePushStatus() {
        val hasPermission = sharedViewModel?.enabledStateFlow?.value ?: false
        // JSON is built by hand, e.g. {"isNativePushEnabled": true}.
        val response = "{\"isNativePushEnabled\": $hasPermission}"
        viewModelScope.launch {
            _eventFlow.emit(HomeViewEvent.ReturnDataToJavaScript("handleNativePushStatus", response))
        }
    }

    /**
     * MUP links load in the PAYMENT tab in the app, and others go to the system browser. With no
     * shared view model a MUP link does nothing.
     */
    fun onHandlePaymentLink(url: String, isMUP: Boolean) {
        viewModelScope.launch {
            if(isMUP){
                //Navigate in hybrid app
                Timber.d("JSBridge Home MUP onHandlePaymentLink triggered $url")
                sharedViewModel?.requestTabSwitchAndLoadUrl(V2Tab.PAYMENT,url)
            }
            else{
                _eventFlow.emit(HomeViewEvent.OpenInExternalBrowser(url))
            }
        }
    }

    /**
     * Sends the device id and the sanitized device name to the given JS callback
     */
    fun onSendDeviceDetails(jsCallbackFunction: String) {
        viewModelScope.launch {
            val deviceId = deviceRepository.getDeviceId()
            var deviceName = StringUtils.getDeviceName()
            // Strips quotes, brackets and similar punctuation so the name can't end the JSON
            // string early. For example, "Pixel 7 (Pro)" becomes "Pixel 7 Pro".
            deviceName = deviceName.replace("[|?*<\":>+\\[\\]\\(\\)/']".toRegex(), "")
            val jsonParam = "{\"eBillPushDevice\":\"$deviceId\",\"eBillPushDeviceName\":\"$deviceName\"}"
            viewModelScope.launch {
                _eventFlow.emit(HomeViewEvent.ReturnDataToJavaScript(jsCallbackFunction, jsonParam))
            }
        }
    }

    /**
     * Pushes the permission status to JS without waiting for a request.
     */
    fun pushNativePushStatusToJs() {
        // Same payload and callback as onGetNativePushStatus, sent on the native side's
        // initiative.
        val hasPermission = sharedViewModel?.enabledStateFlow?.value ?: false
        val response = "{\"isNativePushEnabled\": $hasPermission}"
        viewModelScope.launch {
            _eventFlow.emit(HomeViewEvent.ReturnDataToJavaScript("handleNativePushStatus", response))
        }
    }

}
