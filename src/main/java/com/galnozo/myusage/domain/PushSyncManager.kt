/*
 * Keeps the server's push registration in step with the system notification state each time the
 * app process comes to the foreground. Creating the object subscribes it to the process lifecycle.
 * On each start it compares the stored setting with the current system value. On a mismatch it
 * sends at most one register or unregister request, and it flags PushSyncStateHolder as pending
 * while that request runs.
 */
package com.galnozo.myusage.domain

import android.content.Context
import android.os.Build
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.galnozo.myusage.MyUsageApp
import com.galnozo.myusage.data.datastore.NotificationPreferenceStore
import com.galnozo.myusage.data.network.PushRegisterApi
import com.galnozo.myusage.data.repository.PushRepository
import com.galnozo.myusage.utils.StringUtils
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PushSyncManager @Inject constructor(
    private val notificationPreferenceStore: NotificationPreferenceStore,
    private val pushSessionManager: PushSessionManager,
    private val pushRepository: PushRepository,
    private val pushSyncStateHolder: PushSyncStateHolder,
    @ApplicationContext private val context: Context
) : DefaultLifecycleObserver {

    init {
        // Because the observer is attached at construction, onStart is delivered on later
        // foreground transitions, and immediately if the process is already started.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    // Re-registers or removes the push record when the current state no longer matches the stored setting.
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        CoroutineScope(Dispatchers.IO).launch {
            val lastNotificationSetting = notificationPreferenceStore.getNotificationEnabled()
            val inBackground = MyUsageApp.areNotificationsEnabled(context)
            val versionName = StringUtils.getAppVersionName(context)
            val sharedPrefs = context.getSharedPreferences("FCM_TOKEN", Context.MODE_PRIVATE)
            // A missing token becomes an empty string rather than null, so the same value can be
            // passed as both pushToken and fcmToken.
            val registrationIdV1 = sharedPrefs.getString("REG_ID", null).orEmpty()

            // Nothing is sent when the stored setting already equals the system state. For
            // example, stored true and enabled true returns here before any session or record
            // lookup.
            if (lastNotificationSetting == inBackground) return@launch

            val versionCode = 155

            val session = pushSessionManager.firstSession()
            val isRecordExists = pushRepository.isPushRecordExistsForAccount(session.accountId)

            // true means register and false means remove. null means the server already matches:
            // notifications are enabled and a record exists, or they are disabled and none exists.
            val isAdd = when {
                inBackground && !isRecordExists -> true
                !inBackground && isRecordExists -> false
                else -> null
            }

            if (isAdd != null) {
                val params = PushRegisterApi.createParams(
                    isPushRegister = isAdd,
                    deviceId = session.deviceId,
                    token = session.alertToken,
                    pushToken = registrationIdV1,
                    isJEA = session.isJEA,
                    isActiveMigration = session.isActiveMigration,
                    oldDeviceId = session.oldDeviceId,
                    isV2 = session.isV2
                )
                // The flag is raised only around the request, and finally clears it even when
                // makePushRequest throws.
                pushSyncStateHolder.setPending(true)
                try {
                    pushRepository.makePushRequest(
                        parameters = params,
                        isTestMode = session.isTestMode,
                        isV3 = session.isV3,
                        isPushRegister = isAdd,
                        stackUrl = session.stackUrl,
                        accountId = session.accountId,
                        accountLogin = session.accountLogin,
                        fcmToken = registrationIdV1,
                        osVersion = Build.VERSION.SDK_INT,
                        appVersion = "$versionName($versionCode)",
                        null,
                        true
                    )
                } finally {
                    pushSyncStateHolder.setPending(false)
                }
            }
        }
    }
}
