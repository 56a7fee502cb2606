/*
 * Passes push registration lookups through to RegisteredPushDao: a LiveData list by login, a
 * suspend single-record read and a blocking existence check.
 */
package com.galnozo.myusage.models.db

import androidx.lifecycle.LiveData
import com.galnozo.myusage.models.dao.RegisteredPushDao
import com.galnozo.myusage.models.entity.RegisteredPush

class RegisteredPushRepo(private val registeredPushDao: RegisteredPushDao) {
    fun getRegisteredPushListForAccount(accountLogin: String): LiveData<List<RegisteredPush>> {
        return registeredPushDao.getRegisteredPushListForAccount(accountLogin)
    }

    suspend fun getPushRecordForAccount(accountId: String): RegisteredPush? {
        return registeredPushDao.getPushRecordForAccount(accountId)
    }

    /**
     * Runs on the calling thread, so it must be called off the main thread; it returns true once
     * any row has this accountId.
     */
    fun isPushRecordExistsForAccount(accountId: String): Boolean {
        return registeredPushDao.isPushRecordExistsForAccount(accountId)
    }
}
