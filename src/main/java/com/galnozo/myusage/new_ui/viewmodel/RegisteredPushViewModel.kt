/*
 * Decides, for one account, whether to send a register push request, a non-register push request
 * or only a push session, runs that work on the IO dispatcher and reports each outcome through
 * three LiveData streams. The Room-backed registered-push repo is built in init and serves two
 * roles: it backs the observe methods and supplies the stored record that drives the decision.
 * Results that the push repository's status flow marks as coming from a push sync are forwarded
 * with a true flag, while results of direct requests carry false.
 */
package com.galnozo.myusage.new_ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.galnozo.myusage.MyUsageApp
import com.galnozo.myusage.data.datastore.NotificationPreferenceStore
import com.galnozo.myusage.data.network.NetworkResult
import com.galnozo.myusage.data.repository.PushRepository
import com.galnozo.myusage.models.db.AppDatabaseV3
import com.galnozo.myusage.models.db.RegisteredPushRepo
import com.galnozo.myusage.utils.GlobalUiLoader
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

@HiltViewModel
class RegisteredPushViewModel @Inject constructor(
    application: Application,
    private val pushRepository: PushRepository,
    private val notificationPreferenceStore: NotificationPreferenceStore
) : AndroidViewModel(application) {

    /**
     * Built in init from the database DAO rather than injected, so it is ready before any method
     * runs.
     */
    private val registeredPushRepo: RegisteredPushRepo

    private val _pushResultLiveData = MutableLiveData<NetworkResult<Any>>()
    val pushResultLiveData: LiveData<NetworkResult<Any>> get() = _pushResultLiveData

    private val _pushCompletedLiveData = MutableLiveData<Boolean>()
    val pushCompletedLiveData: LiveData<Boolean> = _pushCompletedLiveData

    /**
     * The Boolean in the Pair is true for results that arrive from the push-sync status flow and
     * false for the loading state and results of makePushRequest.
     */
    private val _pushResultWithFlagLiveData =
        MutableLiveData<Pair<NetworkResult<Any>, Boolean>>()

    init {
        val dao = AppDatabaseV3.getDatabase(application).registeredPushDao()
        registeredPushRepo = RegisteredPushRepo(dao)

        // This collection runs for the ViewModel's lifetime, and every push-sync event updates all
        // three streams.
        viewModelScope.launch {
            // Only forward results flagged as coming from a push sync
            pushRepository.status
                .filterNotNull()
                .filter { it.isFromPushSync }
                .collect { event ->
                    _pushResultLiveData.postValue(event.result)
                    _pushCompletedLiveData.postValue(true)
                    _pushResultWithFlagLiveData.postValue(Pair(event.result, true))
                }
        }
    }

    fun observeRegisteredPushesForAccount(accountLogin: String) =
        registeredPushRepo.getRegisteredPushListForAccount(accountLogin)
    /**
     * Queries once on the IO dispatcher and emits a single value, so the result does not follow
     * later changes to the records.
     */
    fun observePushRecordExistsForAccount(accountId: String): LiveData<Boolean> = liveData(Dispatchers.IO) {
    emit(registeredPushRepo.isPushRecordExistsForAccount(accountId))
}

    fun makePushRequest(
        parameters: Map<String, String>,
        isTestMode: Boolean,
        isV3: Boolean,
        stackUrl: String,
        accountId: String,
        accountLogin: String,
        fcmToken: String,
        osVersion: Int,
        appVersion: String,
        overrideIsRegister: Boolean? = null,
        onComplete: (() -> Unit)? = null,
    ) {
        // This scope is not tied to viewModelScope, so the request keeps running after the
        // ViewModel is cleared.
        CoroutineScope(Dispatchers.IO).launch {
            // While the global loader reports loading, nothing is sent and only onComplete is
            // invoked.
            if (GlobalUiLoader.getLoadingStateFlow().value) {
                onComplete?.invoke()
                return@launch
            }
            val context = getApplication<Application>().applicationContext
            val notificationsEnabled = MyUsageApp.areNotificationsEnabled(context)
            val pushRecordForAccount = registeredPushRepo.getPushRecordForAccount(accountId)

            // True only when a record exists and its authToken or stackUrl is empty; a missing
            // record gives false.
            val isPushIncomplete = pushRecordForAccount?.let {
                it.authToken.isEmpty() || it.stackUrl.isEmpty()
            } ?: false

            // Examples: with notifications enabled and a record whose authToken is empty, the
            // result is true. Enabled with a complete record, or disabled with no record, takes
            // the session-only branch. Disabled with an existing record gives false.
            val isRegister = when {
                // Explicit override from the caller
                overrideIsRegister != null -> overrideIsRegister

                // Registration path
                notificationsEnabled && isPushIncomplete ||
                        notificationsEnabled && pushRecordForAccount == null -> true

                // Only submit the push session, no push request
                notificationsEnabled || pushRecordForAccount == null -> {
                    pushRepository.submitPushSession(
                        parameters, isTestMode, isV3,
                        stackUrl, accountId, accountLogin,
                    )
                    // onComplete is invoked only here and on the loader skip, never after the full
                    // push request below.
                    onComplete?.invoke()
                    return@launch
                }

                !notificationsEnabled -> false

                else -> false
            }

            // Loading is posted before the request so observers can show progress, flagged false
            // as a direct request.
            _pushResultLiveData.postValue(NetworkResult.Loading())
            _pushResultWithFlagLiveData.postValue(Pair(NetworkResult.Loading(), false))

              val patternResult = pushRepository.makePushRequest(
                parameters, isTestMode, isV3, isRegister,
                stackUrl, accountId, accountLogin, fcmToken,
                osVersion, appVersion, overrideIsRegister,
                 false
            )

            _pushResultLiveData.postValue(patternResult)
            // Posting false lets observers tell this direct-request completion apart from
            // push-sync events, which post true.
            _pushCompletedLiveData.postValue(false)
            _pushResultWithFlagLiveData.postValue(Pair(patternResult, false))
        }
    }


    fun onNotificationPermissionResult(isEnabled: Boolean) {
        // Stores the permission outcome asynchronously, tied to the ViewModel's lifetime.
        viewModelScope.launch {
            notificationPreferenceStore.setNotificationEnabled(isEnabled)
        }
    }

    /**
     * Exposes the flagged stream as read-only LiveData.
     */
    fun getPushResultWithFlagLiveData(): LiveData<Pair<NetworkResult<Any>, Boolean>> {
        return _pushResultWithFlagLiveData
    }
}
