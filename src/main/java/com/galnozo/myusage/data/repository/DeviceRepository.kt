/*
 * Provides a stable device identifier: a random UUID made on first need, saved to private shared
 * preferences and kept in memory so later calls skip the disk.
 */
package com.galnozo.myusage.data.repository

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DeviceRepository @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private var cachedId: String? = null

    /**
     * Synchronized so that concurrent first calls cannot each generate and store a different UUID.
     */
    @Synchronized
    fun getDeviceId(): String {
        if (cachedId != null) return cachedId!!
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        var id = prefs.getString(KEY_UUID, null)
        if (id == null) {
            id = UUID.randomUUID().toString()
            prefs.edit().putString(KEY_UUID, id).apply()
        }
        cachedId = id
        return id
    }

    companion object {
        private const val PREFS_NAME = "MyUsageUniqueID"
        private const val KEY_UUID = "UUID"
    }
}
