/*
 * Holds the UI state for an outage screen: it loads an account's meters and outage history,
 * fetches outage map data, and submits outage reports with an optional photo. All state lives in
 * one immutable snapshot that each method replaces through copy-based updates, and observers read
 * it through the public read-only flow. Selecting an account cancels any earlier load, and the map
 * fetch runs as a child of that load, so the newest selection is the only one whose results reach
 * the state. Report submission runs separately and reads the currently selected images from the
 * state.
 */
package com.galnozo.myusage.ui.v2hybrid.viewmodel

import android.app.Application
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Base64
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galnozo.myusage.R
import com.galnozo.myusage.data.network.OutageApi
import com.galnozo.myusage.data.repository.DeviceRepository
import com.galnozo.myusage.ui.v2hybrid.data.repository.OutageNetworkSource
import com.galnozo.myusage.ui.v2hybrid.data.repository.V2AccountRepository
import com.galnozo.myusage.ui.v2hybrid.model.Account
import com.galnozo.myusage.ui.v2hybrid.model.Meter
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.ByteArrayOutputStream
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class OutageViewModel @Inject constructor(
    private val application: Application,
    private val accountRepository: V2AccountRepository,
    private val networkSource: OutageNetworkSource,
    private val outageApi: OutageApi,
    private val deviceRepository: DeviceRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(OutageUiState())
    val uiState = _uiState.asStateFlow()

    /**
     * Tracks the running account load so that a later selection can cancel it.
     */
    private var loadJob: Job? = null

    fun onAccountSelected(accountId: String?) {
        // Cancel first so a slower load for the previous account cannot overwrite the state of the
        // new one.
        loadJob?.cancel()
        // A null or empty id only stops loading and clears history; markers, spinner meters and
        // outage data from earlier loads stay as they were.
        if (accountId.isNullOrEmpty()) {
            _uiState.update { it.copy(isLoading = false, history = emptyList()) }
            return
        }
        _uiState.update {
            it.copy(
                isLoading = true,
                error = null,
                history = emptyList(),
                meterMarkers = emptyList(),
                hasOutageData = false,
                metersForSpinner = emptyList()
            )
        }

        loadJob = viewModelScope.launch(Dispatchers.IO) {
            val accountWithMeters = accountRepository.getAccountWithMeters(accountId)
            val history = accountRepository.getOutageHistory(accountId)
            // Both repository reads may finish after a newer selection cancelled this job; stop
            // here rather than publish stale data.
            ensureActive()

            if (accountWithMeters != null) {
                val (account, meters) = accountWithMeters
                _uiState.update {
                    it.copy(history = history, meterMarkers = meters, metersForSpinner = meters)
                }
                // isLoading stays true here; fetchOutageData is what turns it off once the map
                // data arrives or fails.
                fetchOutageData(account)
            } else {
                // Even if no account details, expose history
                _uiState.update { it.copy(isLoading = false, history = history) }
            }
        }
    }

    /**
     * An account without an account number ends loading with no map data and skips the network
     * call.
     */
    private suspend fun fetchOutageData(account: Account) {
        val accountNumber = account.accountId
        if (accountNumber.isNullOrEmpty()) {
            _uiState.update { it.copy(isLoading = false, hasOutageData = false) }
            return
        }

        // Passing the caller's job in the context makes it the parent, so cancelling loadJob also
        // cancels this network fetch.
        viewModelScope.launch(Dispatchers.IO + currentCoroutineContext().job) {
            try {
                // A base URL "B/" becomes "B/index.php?action=get_viewer_data&timestamp=<current
                // millis>", so the URL is different on every call; a null outageURL sends an empty
                // string.
                val result = networkSource.loadOutageData(account.outageURL?.let { "${it}index.php?action=get_viewer_data&timestamp=${System.currentTimeMillis()}" }.orEmpty())
                ensureActive()
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        hasOutageData = result.outages.isNotEmpty() || result.trucks.isNotEmpty(),
                        outageStats = result.stats,
                        outagePolygons = result.outages,
                        truckMarkers = result.trucks
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancellation by a newer selection is not reported to the user
                // as a load failure.
                throw e
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = "Failed to load outage map data.") }
            }
        }
    }

    /**
     * Clears only the error; loading flags and data are kept.
     */
    fun clearState() {
        _uiState.update { it.copy(error = null) }
    }

    /**
     * Also resets reportSuccess, so a finished report's result is not shown again.
     */
    fun clearPhotos() {
        _uiState.update { it.copy(selectedImages = emptyList(), reportSuccess = null) }
    }

    fun toggleDetailsVisible() {
        _uiState.update { it.copy(isStatsPanelVisible = !it.isStatsPanelVisible) }
    }

    fun addPhoto(uri: Uri) {
        // Appending allows the same URI twice; removePhoto drops only its first occurrence.
        _uiState.update { it.copy(selectedImages = it.selectedImages + uri) }
    }

    fun removePhoto(uri: Uri) {
        _uiState.update { it.copy(selectedImages = it.selectedImages - uri) }
    }

    /**
     * Sets isSubmittingReport, then on IO resolves the account, image and login token before
     * sending; each missing piece ends with reportSuccess false.
     */
    fun reportOutage(selectedMeter: Meter, comments: String, isTestMode: Boolean) {
        _uiState.update { it.copy(isSubmittingReport = true, reportSuccess = null) }

        viewModelScope.launch(Dispatchers.IO) {
            val currentAccountNumber = selectedMeter.accountId
            val account = accountRepository.getAccount(currentAccountNumber.toString())
            val accountId = account?.accountId
            if (accountId == null) {
                _uiState.update { it.copy(isSubmittingReport = false, reportSuccess = false) }
                return@launch
            }

            // Only the first selected image is sent. If it cannot be decoded, an empty string is
            // sent, and the placeholder is used only when no image is selected.
            val encodedImage = uiState.value.selectedImages.firstOrNull()?.let {
                encodeImageFromUri(it) ?: ""
            }
                ?: encodePlaceholderImage()

            val login = accountRepository.getLogin(account.accountLogin.orEmpty())
            val deviceId = deviceRepository.getDeviceId()
            // Without a stored login token no request is made.
            val authToken = login?.token ?: run {
                _uiState.update { it.copy(isSubmittingReport = false, reportSuccess = false) }
                return@launch
            }
            val params = OutageApi.createParams(
                deviceId,
                authToken,
                selectedMeter.pamsMeterId.toString(),
                comments,
                encodedImage
            )

            val result = outageApi.sendReport(params, isTestMode)

            // On success the report is recorded locally and the history reloaded before the
            // selected images are cleared.
            if (result is com.galnozo.myusage.data.network.NetworkResult.Success) {
                accountRepository.reportOutage(currentAccountNumber.toString())
                updateMeters(currentAccountNumber.toString())
                _uiState.update {
                    it.copy(
                        isSubmittingReport = false,
                        reportSuccess = true,
                        selectedImages = emptyList()
                    )
                }
            } else {
                _uiState.update { it.copy(isSubmittingReport = false, reportSuccess = false) }
            }
        }
    }

    /**
     * Replaces only the history with the repository's current history for the account; meter lists
     * are left untouched.
     */
    private fun updateMeters(accountId: String) {
        _uiState.update {
            it.copy(history = accountRepository.getOutageHistory(accountId))
        }
    }

    private fun encodePlaceholderImage(): String {
        // Returns an empty string if the drawable cannot be loaded.
        val drawable = ContextCompat.getDrawable(application, R.drawable.no_img) ?: return ""
        val bitmap = drawable.toBitmap()
        return ByteArrayOutputStream().use { stream ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream)
            // Base64.DEFAULT wraps the output with line breaks, the same encoding used for picked
            // photos.
            Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
        }
    }

    /**
     * Before Android P the image is decoded through MediaStore and from P on through ImageDecoder;
     * any decode or encode exception yields null, which the caller turns into an empty string.
     */
    private fun encodeImageFromUri(uri: Uri): String? = try {
            val bitmap = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                MediaStore.Images.Media.getBitmap(application.contentResolver, uri)
            } else {
                val source = ImageDecoder.createSource(application.contentResolver, uri)
                ImageDecoder.decodeBitmap(source)
            }
            ByteArrayOutputStream().use { o ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, o)
                Base64.encodeToString(o.toByteArray(), Base64.DEFAULT)
            }
        } catch (e: Exception) {
            null
        }
}
