/*
 * Stores outage rows in outageV3 and reads them as LiveData by account or by meter; rows are
 * deleted by login.
 */
package com.galnozo.myusage.models.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.galnozo.myusage.models.entity.OutageV3

@Dao
interface OutageV3Dao {
    @Query("SELECT * FROM outageV3 WHERE accountId =:accountId")
    fun getOutageV3ListForAccount(accountId: String): LiveData<List<OutageV3>>

    @Query("SELECT * FROM outageV3 WHERE meterId =:meterId")
    fun getOutageV3ListForMeter(meterId: String): LiveData<List<OutageV3>>

    /**
     * Room's default conflict handling aborts, so an outageId already present as the table's
     * primary key makes the whole insert throw.
     */
    @Insert
    fun insertOutageV3Data(outageV3: List<OutageV3>)

    @Query("DELETE FROM outageV3 WHERE accountLogin =:accountLogin")
    fun deleteOutageV3Data(accountLogin: String)
}
