/*
 * Forwards single write requests for activation, account, meter, outage and push-registration rows
 * to the matching DAO on a background thread. The constructor gets the database from
 * AppDatabaseV3.getDatabase and keeps one DAO per table. Each public method then launches its own
 * coroutine on Dispatchers.IO and returns at once. Callers get no result, no completion signal and
 * no exception back. Because every call is a separate job, two calls made one after another may
 * run in either order.
 */
package com.galnozo.myusage.data.local

import android.content.Context
import com.galnozo.myusage.models.dao.AccountV3Dao
import com.galnozo.myusage.models.dao.ActivateDao
import com.galnozo.myusage.models.dao.MeterV3Dao
import com.galnozo.myusage.models.dao.OutageV3Dao
import com.galnozo.myusage.models.dao.RegisteredPushDao
import com.galnozo.myusage.models.db.AppDatabaseV3
import com.galnozo.myusage.models.entity.AccountV3
import com.galnozo.myusage.models.entity.Activate
import com.galnozo.myusage.models.entity.MeterV3
import com.galnozo.myusage.models.entity.OutageV3
import com.galnozo.myusage.models.entity.RegisteredPush
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs DAO write operations on a background coroutine without waiting for them to finish.
 */

class DBWorkerAsync(context: Context) {

    /**
     * Used only to hand out the DAOs in init; no method touches it afterwards.
     */
    private val database: AppDatabaseV3
    private val activateDao: ActivateDao
    private val accountV3Dao: AccountV3Dao
    private val meterV3Dao: MeterV3Dao
    private val outageV3Dao: OutageV3Dao
    private val registeredPushDao: RegisteredPushDao


    /**
     * The DAOs are fetched once here, so every later call reuses the same instances instead of
     * asking the database again.
     */
    init {
        database = AppDatabaseV3.getDatabase(context)
        activateDao = database.activateDao()
        accountV3Dao = database.accountV3Dao()
        meterV3Dao = database.meterV3Dao()
        outageV3Dao = database.outageV3Dao()
        registeredPushDao = database.registeredPushDao()
    }

    fun updateUtilityCode(utilityCode: String, accountLogin: String) {
        // A new scope is made for each call, so the job is not tied to any lifecycle and this
        // class never cancels it.
        CoroutineScope(Dispatchers.IO).launch {
            activateDao.updateUtilityCodeForAccount(utilityCode, accountLogin)
        }
    }

    fun deleteAccountV3Data(accountLogin: String) {
        CoroutineScope(Dispatchers.IO).launch {
            accountV3Dao.deleteAccountV3Data(accountLogin)
        }
    }

    fun deleteActivateData(loginId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            activateDao.deleteActivateData(loginId)
        }
    }

    fun deleteMeterV3Data(accountLogin: String) {
        CoroutineScope(Dispatchers.IO).launch {
            meterV3Dao.deleteMeterV3Data(accountLogin)
        }
    }

    fun deleteOutageV3Data(accountLogin: String) {
        CoroutineScope(Dispatchers.IO).launch {
            outageV3Dao.deleteOutageV3Data(accountLogin)
        }
    }

    fun deleteRegisteredPushData(accountLogin: String) {
        CoroutineScope(Dispatchers.IO).launch {
            registeredPushDao.deleteRegisteredPushData(accountLogin)
        }
    }

    /**
     * Keyed by account ID, whereas deleteRegisteredPushData above is keyed by login.
     */
    fun deleteRegisteredPushDataByAccountID(accountID: String) {
        CoroutineScope(Dispatchers.IO).launch {
            registeredPushDao.deleteRegisteredPushDataByAccountId(accountID)
        }
    }

    /**
     * An empty list is passed straight to the DAO; nothing here filters or checks it.
     */
    fun insertActivateData(activateList: List<Activate>) {
        CoroutineScope(Dispatchers.IO).launch {
            activateDao.insertActivateData(activateList)
        }
    }

    fun insertMeterV3Data(meterV3List: List<MeterV3>) {
        CoroutineScope(Dispatchers.IO).launch {
            meterV3Dao.insertMeterV3Data(meterV3List)
        }
    }

    fun insertOutageV3Data(outageV3List: List<OutageV3>) {
        CoroutineScope(Dispatchers.IO).launch {
            outageV3Dao.insertOutageV3Data(outageV3List)
        }
    }

    fun insertRegisteredPushData(registeredPush: List<RegisteredPush>) {
        CoroutineScope(Dispatchers.IO).launch {
            registeredPushDao.insertRegisteredPushData(registeredPush)
        }
    }

    /**
     * The delete and the insert go through one DAO call inside one job, so the old rows for
     * accountLogin are removed before the new list is written. Two separate launches from this
     * class could not promise that order.
     */
    fun updateAccountV3Data(accountLogin: String, accountV3List: List<AccountV3>) {
        CoroutineScope(Dispatchers.IO).launch {
            accountV3Dao.deleteAndInsertAccountV3Data(accountLogin, accountV3List)
        }
    }

    fun updateConsumerRatingForAccount(consumerRating: String, loginId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            activateDao.updateConsumerRatingForAccount(consumerRating, loginId)
        }
    }

    /**
     * Keyed by accountId, while the other account methods take a login.
     */
    fun updateIsEnabled(isEnabled: Boolean, accountId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            accountV3Dao.updateIsEnabled(isEnabled, accountId)
        }
    }


}
