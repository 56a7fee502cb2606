/*
 * Stores meter rows in metersV3, deletes them by login and reads one account's meters as LiveData.
 */
package com.galnozo.myusage.models.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.galnozo.myusage.models.entity.MeterV3

@Dao
interface MeterV3Dao {

    @Insert
    fun insertMeterV3Data(meterV3: List<MeterV3>)

    @Query("DELETE FROM metersV3 WHERE accountLogin =:accountLogin")
    fun deleteMeterV3Data(accountLogin: String)

    /**
     * Runs the same query as getMeterDataForAccount, so both return identical lists.
     */
    @Query("SELECT * FROM metersV3 WHERE accountId =:accountId")
    fun getMeterIds(accountId: String): LiveData<List<MeterV3>>

    @Query("SELECT * FROM metersV3 WHERE accountId =:accountId")
    fun getMeterDataForAccount(accountId: String): LiveData<List<MeterV3>>


}
