/*
 * Registers and unregisters an account for push notifications by calling the remote push endpoint,
 * publishing successful responses through a StateFlow and driving a global loading indicator.
 * After a successful call it updates the push session manager and the registered-push table to
 * match. makePushRequest is the main path. submitPushSession only saves session data, and the two
 * DAO readers query stored records off the caller's thread. A synchronized set of account IDs
 * stops overlapping requests for the same account.
 */
package com.galnozo.myusage.data.repository

import android.content.Context
import com.galnozo.myusage.MyUsageApp
import com.galnozo.myusage.data.datastore.NotificationPreferenceStore
import com.galnozo.myusage.data.local.DBWorkerAsync
import com.galnozo.myusage.data.network.NetworkResult
import com.galnozo.myusage.data.network.PushApiResult
import com.galnozo.myusage.data.network.RemoteDataSource
import com.galnozo.myusage.domain.PushSessionManager
import com.galnozo.myusage.models.dao.RegisteredPushDao
import com.galnozo.myusage.models.entity.RegisteredPush
import com.galnozo.myusage.utils.GlobalUiLoader
import com.galnozo.myusage.utils.StringUtils
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Collections
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * As a singleton, the in-flight set and the status flow are shared by every caller that injects
 * this repository.
 */
@Singleton
class PushRepository @Inject constructor(
    private val remoteData: RemoteDataSource,
    private val pushSessionManager: PushSessionManager,
    private val registeredPushDao: RegisteredPushDao,
    private val notificationPreferenceStore: NotificationPreferenceStore,
    @param:ApplicationContext private val context: Context
) {

    // Accounts with a push request in flight, to prevent duplicate concurrent submissions
    private val inProgressAccounts = Collections.synchronizedSet(HashSet<String>())

    /**
     * Only a successful network call assigns this, so a null value means no success has been
     * recorded yet or resetStatus has cleared it.
     */
    private val _status = MutableStateFlow<PushApiResult?>(null)
    val status: StateFlow<PushApiResult?> = _status

    /**
     * Runs once, when the single instance is first created.
     */
    init {
        StringUtils.loadAlertsUrl(context)
    }

    fun resetStatus() {
        _status.value = null
    }

    /**
     * Both readers switch to Dispatchers.IO so the DAO query does not block the calling thread,
     * often the main one.
     */
    suspend fun getPushRecordForAccount(accountId: String): RegisteredPush? {
        return withContext(Dispatchers.IO) {
            registeredPushDao.getPushRecordForAccount(accountId)
        }
    }

    suspend fun isPushRecordExistsForAccount(accountId: String): Boolean {
        return withContext(Dispatchers.IO) {
            registeredPushDao.isPushRecordExistsForAccount(accountId)
        }
    }

    suspend fun makePushRequest(
        parameters: Map<String, String>,
        isTestMode: Boolean,
        isV3: Boolean,
        isPushRegister: Boolean,
        stackUrl: String,
        accountId: String,
        accountLogin: String,
        fcmToken: String,
        osVersion: Int,
        appVersion: String,
        overrideIsRegister: Boolean? = null,
        isPushSyncRequest: Boolean
    ): NetworkResult<String> {

        Timber.d("Push API: Initiating request for AccountID: '$accountId', Register: $isPushRegister, override: $overrideIsRegister")

        // add returns false when the ID is already present, so a second concurrent call for the
        // same account gets an Error at once. That early return sits outside the try, so it never
        // removes the first call's ID.
        if (!inProgressAccounts.add(accountId)) {
            return NetworkResult.Error("Request in progress.")
        }

        return try {
            withContext(Dispatchers.Main) { GlobalUiLoader.setLoading(true) }

            // Read before the network call, but written to the preference store only after a
            // success.
            val finalSyncState = MyUsageApp.areNotificationsEnabled(context)

            val result = remoteData.registerPush(parameters, isTestMode, isV3, isPushRegister, stackUrl)

            // On failure the loader is hidden and the error returned before any session or
            // database change, so local state stays as it was.
            if (result is NetworkResult.Success) {
                withContext(Dispatchers.Main) {
                    if (isPushSyncRequest) {
                        _status.value = PushApiResult(result, true)

                        // Keep the loader visible for a short while after a sync request
                        launch {
                            delay(2500)
                            GlobalUiLoader.setLoading(false)
                        }
                    } else {
                        _status.value = PushApiResult(result, false)
                        GlobalUiLoader.setLoading(false)
                    }
                }
                notificationPreferenceStore.setNotificationEnabled(finalSyncState)
            } else {
                withContext(Dispatchers.Main) { GlobalUiLoader.setLoading(false) }
                return result
            }

            // Missing keys become empty strings. For example, AppName "myusage-android" matches
            // "MyUsage" because the match ignores case, and an absent OldDeviceId gives hasOldDid
            // false.
            val token = parameters["token"] ?: ""
            val newDid = parameters["DeviceId"] ?: ""
            val oldDid = parameters["OldDeviceId"] ?: ""
            val appName = parameters["AppName"] ?: ""
            val isMyUsage = appName.contains("MyUsage", true)
            val isJea = appName.contains("JEA", true)
            val hasOldDid = oldDid.isNotEmpty()

            val dbWorker = DBWorkerAsync(context)

            if (isPushRegister) {
                pushSessionManager.savePushSessionData(
                    PushSessionManager.PushSessionData(
                        token, accountId, accountLogin, newDid, oldDid, stackUrl,
                        isTestMode, isV3, isMyUsage, isJea, hasOldDid
                    )
                )
                dbWorker.insertRegisteredPushData(
                    listOf(RegisteredPush(accountId, accountLogin, fcmToken, osVersion, appVersion, token, stackUrl))
                )
            } else {

                // Only an explicit false clears the session and deletes by login. Both null and
                // true take the else branch, which deletes by account ID and keeps the session.
                if (overrideIsRegister == false) {
                    pushSessionManager.clearSession()
                    dbWorker.deleteRegisteredPushData(accountLogin)

                } else {
                    dbWorker.deleteRegisteredPushDataByAccountID(accountId)
                }
            }

            result
        } catch (e: Throwable) {
            // Catching Throwable also covers cancellation. NonCancellable lets the switch to Main
            // still run in a cancelled coroutine, so the loader is hidden before the exception is
            // rethrown.
            withContext(NonCancellable + Dispatchers.Main) { GlobalUiLoader.setLoading(false) }
            throw e
        } finally {
            // Frees the account ID on success, error return or exception, so later requests for it
            // are accepted again.
            inProgressAccounts.remove(accountId)
        }
    }

    /**
     * Builds the same session data as the register path of makePushRequest, using the same
     * parameter keys, but makes no network call and changes neither the status flow nor the
     * database.
     */
    suspend fun submitPushSession(
        parameters: Map<String, String>,
        isTestMode: Boolean,
        isV3: Boolean,
        stackUrl: String,
        accountId: String,
        accountLogin: String
    ) {
        val token = parameters["token"] ?: ""
        val newDid = parameters["DeviceId"] ?: ""
        val oldDid = parameters["OldDeviceId"] ?: ""
        val appName = parameters["AppName"] ?: ""
        val isMyUsage = appName.contains("MyUsage", true)
        val isJea = appName.contains("JEA", true)
        val hasOldDid = oldDid.isNotEmpty()

        pushSessionManager.savePushSessionData(
            PushSessionManager.PushSessionData(
                token,
                accountId,
                accountLogin,
                newDid,
                oldDid,
                stackUrl,
                isTestMode,
                isV3,
                isMyUsage,
                isJea,
                hasOldDid
            )
        )
    }

}
