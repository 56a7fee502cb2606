/*
 * Reads and writes accountsV3 through Room. Reads return LiveData that re-emits when the table
 * changes, while writes block the calling thread. A login's accounts are replaced as one unit by
 * deleteAndInsertAccountV3Data.
 */
package com.galnozo.myusage.models.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import com.galnozo.myusage.models.entity.AccountV3

@Dao
interface AccountV3Dao {

    @Insert
    fun insertAccountV3Data(accountV3: List<AccountV3>)

    @Query("DELETE FROM accountsV3 WHERE accountLogin =:accountLogin")
    fun deleteAccountV3Data(accountLogin: String)

    @Query("SELECT * FROM accountsV3")
    fun getAccountDataList(): LiveData<List<AccountV3>>

    /**
     * A null login never equals anything in SQL, so the LiveData emits an empty list.
     */
    @Query("SELECT * FROM accountsV3 WHERE accountLogin =:accountLogin")
    fun getAccountData(accountLogin: String?): LiveData<List<AccountV3>>

    @Query("SELECT * FROM accountsV3 WHERE accountId =:accountId")
    fun getAccountDataForID(accountId: String?): LiveData<List<AccountV3>>

    /**
     * Deletes before inserting so that re-sent accountIds don't clash with the old rows; if the
     * insert throws, the transaction rolls back and the old rows stay.
     */
    @Transaction
    fun deleteAndInsertAccountV3Data(accountLogin: String, accountV3: List<AccountV3>) {
        deleteAccountV3Data(accountLogin)
        insertAccountV3Data(accountV3)
    }

    @Query("UPDATE accountsV3 SET isEnabled=:value WHERE accountId =:accountId")
    fun updateIsEnabled(value: Boolean, accountId: String)
}
