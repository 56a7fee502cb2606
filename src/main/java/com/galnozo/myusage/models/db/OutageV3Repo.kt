/*
 * Forwards outage reads by account or by meter from OutageV3Dao as LiveData, which re-emits
 * whenever outageV3 changes.
 */
package com.galnozo.myusage.models.db

import androidx.lifecycle.LiveData
import com.galnozo.myusage.models.dao.OutageV3Dao
import com.galnozo.myusage.models.entity.OutageV3

class OutageV3Repo(private val outageV3Dao: OutageV3Dao) {

    fun getOutageV3ListForAccount(accountId: String): LiveData<List<OutageV3>> {
        return outageV3Dao.getOutageV3ListForAccount(accountId)
    }

    fun getOutageV3ListForMeter(meterId: String): LiveData<List<OutageV3>> {
        return outageV3Dao.getOutageV3ListForMeter(meterId)
    }
}
