package com.galnozo.myusage.ui.v2hybrid.viewmodel

import android.app.Application
import android.content.SharedPreferences
import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galnozo.myusage.MyUsageApp
import com.galnozo.myusage.data.datastore.NotificationPreferenceStore
import com.galnozo.myusage.data.network.NetworkResult
import com.galnozo.myusage.data.network.PushRegisterApi
import com.galnozo.myusage.data.repository.DeviceRepository
import com.galnozo.myusage.data.repository.PushRepository
import com.galnozo.myusage.ui.v2hybrid.model.Account
import com.galnozo.myusage.utils.StringUtils
import com.google.firebase.messaging.FirebaseMessaging
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Handles push registration and notification permission UI state for the V2 hybrid dashboard.
 */
@HiltViewModel
class PushViewModel
@Inject
constructor(
    private val pushRepository: PushRepository,
    private val deviceRepository: DeviceRepository,
    private val notificationPreferenceStore: NotificationPreferenceStore,
    private val firebaseMessaging: FirebaseMessaging,
    @Named(StringUtils.FCM_TOKEN_PREF) private val fcmTokenPrefs: SharedPreferences,
    @Named(StringUtils.REMIND_LATER_TIMER) private val remindLaterPrefs: SharedPreferences,
    @Named(StringUtils.REMIND_NEVER_TIMER) private val neverShowPrefs: SharedPreferences,
    private val application: Application,
) : ViewModel() {

    private val _uiState = MutableStateFlow(PushUiState())
    val uiState: StateFlow<PushUiState> = _uiState.asStateFlow()

    /** Transient storage for the FCM registration ID during an active registration flow. */
    private var pendingRegId: String? = null

    /**
     * Triggers push registration or push session submission for the newly selected account.
     *
     * @param account The newly selected account.
     * @param forceRegister The test-mode flag the host passes; it selects the test server.
     */
    fun onAccountSelected(account: Account, forceRegister: Boolean) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }

            // "REG_ID" is the same key that fetchNewFcmToken and savePendingRegId write.
            val fcmToken = fcmTokenPrefs.getString("REG_ID", null)
            // An empty stored token is treated like a missing one. A freshly fetched token is
            // persisted immediately, so a later savePendingRegId writes the same value again.
            val regId = if (fcmToken.isNullOrEmpty()) {
                try {
                    fetchNewFcmToken()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    _uiState.update { it.copy(isLoading = false) }
                    return@launch
                }
            } else fcmToken
            pendingRegId = regId

            // A null result means no register or disconnect call is needed, and only the push
            // session is submitted.
            val isPushRegister = determinePushAction(account.accountId)

            if (isPushRegister != null) {
                // Path 1 — register / re-register / disconnect via V2 API.
                val result =
                    pushRepository.makePushRequest(
                        parameters = registerPush(regId, account.alertToken.toString(), isPushRegister),
                        isTestMode = forceRegister,
                        isV3 = false,
                        isPushRegister = isPushRegister,
                        stackUrl = "V2",
                        accountId = account.accountId,
                        accountLogin = account.accountLogin.toString(),
                        fcmToken = regId,
                        osVersion = Build.VERSION.SDK_INT,
                        appVersion = StringUtils.getAppVersionName(application),
                        isPushSyncRequest = false,
                    )
                // Persist the pending registration ID only after confirmed backend success.
                if (result is NetworkResult.Success<*>) savePendingRegId()
                // Failure results are published too, so the UI can react to them. isLoading is
                // cleared on both outcomes.
                _uiState.update { it.copy(pushRegistrationResult = result, isLoading = false) }
            } else {
                // Path 2 — no push action needed; only the push session is submitted.
                pushRepository.submitPushSession(
                    parameters = registerPush(regId, account.alertToken.toString(), true),
                    isTestMode = forceRegister,
                    isV3 = false,
                    stackUrl = "",
                    accountId = account.accountId,
                    accountLogin = account.accountLogin.toString(),
                )
                // The submitPushSession result is not kept in state, and only loading is cleared.
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    /**
     * Handles the result of the notification permission request. On denial, evaluates the
     * "never show" and "remind later" guards before showing the re-nudge snackbar.
     */
    fun onNotificationPermissionResult(granted: Boolean) {
        viewModelScope.launch {
            // The permission outcome is stored before any snackbar decision, whether it was
            // granted or denied.
            notificationPreferenceStore.setNotificationEnabled(granted)
            if (!granted) {
                val remindLaterClicked =
                    remindLaterPrefs.getBoolean("remindLaterClicked", false)
                val remindLaterNeverShow =
                    neverShowPrefs.getBoolean("neverShowAgain", false)

                // Guard: never show again — skip entirely.
                if (remindLaterNeverShow) {
                    _uiState.update { it.copy(showEnableNotificationsSnackbar = false) }
                    // This exits only this coroutine and leaves any earlier snackbar state from
                    // the update above.
                    return@launch
                }
                // Guard: "Remind Me Later" was tapped; show again only once 24 hours have elapsed.
                if (remindLaterClicked) {
                    val remindLaterTime =
                        remindLaterPrefs.getLong("remindLaterTime", 0L)
                    // A missing remindLaterTime defaults to 0, so elapsed becomes the full epoch
                    // time and the 24-hour check passes.
                    val elapsed = System.currentTimeMillis() - remindLaterTime
                    val elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(elapsed)
                    // 86400 seconds is 24 hours. For example, 90,000,000 ms elapsed is 90,000 s,
                    // so the snackbar is shown.
                    if (elapsedSeconds >= 86400L) {
                        _uiState.update { it.copy(showEnableNotificationsSnackbar = true) }
                    }
                } else {
                    // Normal case: first time showing the snackbar (both flags are false).
                    _uiState.update { it.copy(showEnableNotificationsSnackbar = true) }
                }
            } else {
                // Granting permission always hides the re-nudge snackbar.
                _uiState.update { it.copy(showEnableNotificationsSnackbar = false) }
            }
        }
    }

    /** Dismisses the push prompt snackbar. */
    fun dismissPushPrompt() {
        _uiState.update { it.copy(showEnableNotificationsSnackbar = false) }
    }

    // ── FCM token helpers ─────────────────────────────────────────────────────

    /** Fetches a fresh FCM token from Firebase, persists it to [fcmTokenPrefs], and returns it. */
    private suspend fun fetchNewFcmToken(): String {
        // If the token task fails, await throws and the caller clears isLoading and stops.
        val token = firebaseMessaging.token.await()
        fcmTokenPrefs.edit().putString("REG_ID", token).apply()
        return token
    }

    /** Persists the FCM registration ID confirmed by a successful backend push registration. */
    private fun savePendingRegId() {
        // Does nothing when no registration ID is pending.
        pendingRegId?.let { fcmTokenPrefs.edit().putString("REG_ID", it).apply() }
    }

    // ── Push parameter helpers ────────────────────────────────────────────────

    private fun registerPush(fcmToken: String, authToken: String, isPushRegister: Boolean): Map<String, String> {
        val packageName = application.packageName
        // The match ignores case, so any package name containing "jea" in any casing sets isPulse.
        val isPulse = packageName.contains("jea", true)

        return PushRegisterApi.createParams(
            isPushRegister = isPushRegister,
            deviceId = deviceRepository.getDeviceId(),
            token = authToken,
            pushToken = fcmToken,
            isJEA = isPulse,
            isActiveMigration = false,
            oldDeviceId = "",
            isV2 = true,
        )
    }

    /**
     * Returns `true` (register/re-register), `false` (disconnect), or `null` (skip).
     *
     * State matrix:
     * - Sync ON, record missing or lacking auth token or stack URL → `true`
     * - Sync ON, record complete → `null`
     * - Sync OFF, record exists → `false`
     * - Sync OFF, record missing → `null`
     */
    private suspend fun determinePushAction(accountId: String): Boolean? {
        val isSyncEnabled = MyUsageApp.areNotificationsEnabled(application)
        val pushRecord = pushRepository.getPushRecordForAccount(accountId)
        val hasRecord = pushRecord != null
        // The && short-circuits, so pushRecord!! is evaluated only when a record exists.
        val hasStackUrl = hasRecord && pushRecord!!.authToken.isNotEmpty()
        val hasStackUrlV2 = hasRecord && pushRecord!!.stackUrl.isNotEmpty()

        return when {
            // The first arm catches every incomplete record, so this arm is reached only when a
            // record exists with both a non-empty authToken and a non-empty stackUrl.
            isSyncEnabled && (!hasRecord || !hasStackUrl || !hasStackUrlV2) -> true
            isSyncEnabled && hasRecord -> null
            !isSyncEnabled && hasRecord -> false
            else -> null
        }
    }
}
