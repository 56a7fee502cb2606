/*
 * Keeps one push-notification session record in a Preferences DataStore file named push_session.
 * savePushSessionData writes every field in one transaction. firstSession reads the current record
 * back, turning unset keys into empty strings or false. clearSession wipes the file, so the next
 * read yields that all-default record. The class is a Hilt singleton because DataStore refuses two
 * active instances over the same file.
 */
package com.galnozo.myusage.domain

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

@Singleton
class PushSessionManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * If the file can't be parsed, the handler swaps in empty preferences instead of failing
     * reads, so callers then see the all-default record.
     */
    private val dataStore: DataStore<Preferences> = PreferenceDataStoreFactory.create(
        corruptionHandler = ReplaceFileCorruptionHandler {
            emptyPreferences()
        },
        produceFile = { context.preferencesDataStoreFile("push_session") }
    )

    /**
     * These strings are the names stored on disk. Renaming one leaves the old value unread, and
     * that field falls back to its default.
     */
    object Keys {
        val accountIdKey = stringPreferencesKey("account_id")
        val accountLoginKey = stringPreferencesKey("account_login")
        val alertTokenKey = stringPreferencesKey("alert_token")
        val deviceIdKey = stringPreferencesKey("device_id")
        val oldDeviceIdKey = stringPreferencesKey("old_device_id")
        val stackUrlKey = stringPreferencesKey("stack_url")
        val isTestModeKey = booleanPreferencesKey("is_test_mode")
        val isV3Key = booleanPreferencesKey("is_v3")
        val isV2Key = booleanPreferencesKey("is_v2")
        val isJeaKey = booleanPreferencesKey("is_jea")
        val isActiveMigrationKey = booleanPreferencesKey("is_active_migration")
    }

    /**
     * The whole edit is one atomic write, so readers see either all old or all new fields. If the
     * edit throws, nothing is stored.
     */
    suspend fun savePushSessionData(data: PushSessionData) {
        dataStore.edit { prefs ->
            prefs[Keys.accountIdKey] = data.accountId
            prefs[Keys.accountLoginKey] = data.accountLogin
            prefs[Keys.alertTokenKey] = data.alertToken
            prefs[Keys.deviceIdKey] = data.deviceId
            prefs[Keys.oldDeviceIdKey] = data.oldDeviceId
            prefs[Keys.stackUrlKey] = data.stackUrl
            prefs[Keys.isTestModeKey] = data.isTestMode
            prefs[Keys.isV3Key] = data.isV3
            prefs[Keys.isV2Key] = data.isV2
            prefs[Keys.isJeaKey] = data.isJEA
            prefs[Keys.isActiveMigrationKey] = data.isActiveMigration
        }
    }

    /**
     * This is declared after dataStore on purpose: properties initialise in order, and moving it
     * above would read a dataStore that is not yet set during construction.
     */
    private val pushSessionFlow: Flow<PushSessionData> = dataStore.data.map { prefs ->
        PushSessionData(
            accountId = prefs[Keys.accountIdKey] ?: "",
            accountLogin = prefs[Keys.accountLoginKey] ?: "",
            alertToken = prefs[Keys.alertTokenKey] ?: "",
            deviceId = prefs[Keys.deviceIdKey] ?: "",
            oldDeviceId = prefs[Keys.oldDeviceIdKey] ?: "",
            stackUrl = prefs[Keys.stackUrlKey] ?: "",
            isTestMode = prefs[Keys.isTestModeKey] ?: false,
            isV3 = prefs[Keys.isV3Key] ?: false,
            isV2 = prefs[Keys.isV2Key] ?: false,
            isJEA = prefs[Keys.isJeaKey] ?: false,
            isActiveMigration = prefs[Keys.isActiveMigrationKey] ?: false
        )
    }

    /**
     * Suspends until the file is read, then returns that single snapshot without staying
     * subscribed, so later saves do not show up in the returned object.
     */
    suspend fun firstSession(): PushSessionData {
        return pushSessionFlow.first()
    }

    suspend fun clearSession() {
        dataStore.edit { it.clear() }
    }

    data class PushSessionData(
        val alertToken: String,
        val accountId: String,
        val accountLogin: String,
        val deviceId: String,
        val oldDeviceId: String,
        val stackUrl: String,
        val isTestMode: Boolean,
        val isV3: Boolean,
        val isV2: Boolean,
        val isJEA: Boolean,
        val isActiveMigration: Boolean
    )
}
