/*
 * Forwards one account's meter reads from MeterV3Dao as LiveData, unchanged.
 */
package com.galnozo.myusage.models.db

import androidx.lifecycle.LiveData
import com.galnozo.myusage.models.dao.MeterV3Dao
import com.galnozo.myusage.models.entity.MeterV3

class MeterV3Repo(private val meterV3Dao: MeterV3Dao) {

    fun getMeterDataForAccount(accountId: String): LiveData<List<MeterV3>> {
        return meterV3Dao.getMeterDataForAccount(accountId)
    }

    /**
     * Returns the same rows as getMeterDataForAccount, because both DAO methods run one query.
     */
    fun getMeterIds(accountId: String): LiveData<List<MeterV3>> {
        return meterV3Dao.getMeterIds(accountId)
    }

}
