/*
 * Passes accountsV3 reads straight to the injected AccountV3Dao and returns its LiveData without
 * caching or mapping.
 */
package com.galnozo.myusage.models.db

import androidx.lifecycle.LiveData
import com.galnozo.myusage.models.dao.AccountV3Dao
import com.galnozo.myusage.models.entity.AccountV3
import javax.inject.Inject

class AccountV3Repo @Inject constructor(private val accountV3Dao: AccountV3Dao) {

    fun getAccountDataList(): LiveData<List<AccountV3>> {
        return accountV3Dao.getAccountDataList()
    }

    /**
     * A null login matches no row in SQL, so the list comes back empty.
     */
    fun getAccountList(accountLogin: String?): LiveData<List<AccountV3>> {
        return accountV3Dao.getAccountData(accountLogin)
    }

    fun getAccountListForId(accountId: String?): LiveData<List<AccountV3>> {
        return accountV3Dao.getAccountDataForID(accountId)
    }
}
