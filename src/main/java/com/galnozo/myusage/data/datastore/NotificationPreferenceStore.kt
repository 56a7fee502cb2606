/*
 * Persists one boolean, whether notifications are enabled, in a Preferences DataStore file named
 * push_prefs. As a Hilt singleton it opens that file once for the app, and both suspend accessors
 * share the same dataStore.
 */
package com.galnozo.myusage.data.datastore

import android.content.Context

import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStoreFile

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.first

@Singleton
class NotificationPreferenceStore @Inject constructor(
    @ApplicationContext private val appContext: Context
) {
    /**
     * A corrupt file is replaced by empty preferences, which then reads back as enabled.
     */
    private val dataStore = PreferenceDataStoreFactory.create(
        corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
        produceFile = { appContext.preferencesDataStoreFile("push_prefs") }
    )

    // Notifications count as enabled until the user turns them off
    suspend fun getNotificationEnabled(): Boolean = dataStore.data.first()[enabledKey] ?: true

    suspend fun setNotificationEnabled(enabled: Boolean) {
        // edit suspends until the change is written to the file.
        dataStore.edit { prefs -> prefs[enabledKey] = enabled }
    }

    companion object {
        private val enabledKey = booleanPreferencesKey("key_notification_enabled")
    }
}
