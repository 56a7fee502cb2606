/*
 * Manages registration records in registered_push, one per accountId. It offers a suspend lookup
 * by account, an existence check that blocks its thread, and deletion by login or by account.
 */
package com.galnozo.myusage.models.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.galnozo.myusage.models.entity.RegisteredPush

@Dao
interface RegisteredPushDao {

    @Insert
    fun insertRegisteredPushData(registeredPush: List<RegisteredPush>)

    @Query("DELETE FROM registered_push WHERE accountLogin =:accountLogin")
    fun deleteRegisteredPushData(accountLogin: String)

    /**
     * Returns the count of rows removed; because accountId is the primary key, that count is 0 or
     * 1.
     */
    @Query("DELETE FROM registered_push WHERE accountId =:accountId")
    fun deleteRegisteredPushDataByAccountId(accountId: String): Int

    @Query("SELECT * FROM registered_push WHERE accountLogin =:accountLogin")
    fun getRegisteredPushListForAccount(accountLogin: String): LiveData<List<RegisteredPush>>

    /**
     * Returns null when the account has no record.
     */
    @Query("SELECT * FROM registered_push WHERE accountId =:accountId")
    suspend fun getPushRecordForAccount(accountId: String): RegisteredPush?

    @Query("SELECT EXISTS(SELECT * FROM registered_push WHERE accountId =:accountId)")
    fun isPushRecordExistsForAccount(accountId: String): Boolean

}
