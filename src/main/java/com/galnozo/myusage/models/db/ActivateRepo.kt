/*
 * Wraps ActivateDao, forwarding inserts, rating updates and LiveData reads unchanged.
 */
package com.galnozo.myusage.models.db

import androidx.lifecycle.LiveData
import com.galnozo.myusage.models.dao.ActivateDao
import com.galnozo.myusage.models.entity.Activate

class ActivateRepo(private val activateDao: ActivateDao) {

    /**
     * Blocks the calling thread; Room rejects this on the main thread, because AppDatabaseV3 is
     * built without allowMainThreadQueries.
     */
    fun insertActivateData(activate: List<Activate>) {
        activateDao.insertActivateData(activate)
    }

    fun getActivateLoginList(): LiveData<List<Activate>> {
        return activateDao.getActivateLoginList()
    }

    fun getConsumerRatingForAccount(loginId: String?): LiveData<String> {
        return activateDao.getConsumerRatingForAccount(loginId)
    }

    /**
     * A login with no activate row matches nothing here, so the call leaves the table as it was.
     */
    fun updateConsumerRatingForAccount(consumerRating: String, loginId: String) {
        activateDao.updateConsumerRatingForAccount(consumerRating, loginId)
    }

}
