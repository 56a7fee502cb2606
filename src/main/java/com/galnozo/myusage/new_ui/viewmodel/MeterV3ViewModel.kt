/*
 * Reads an account's meter rows from the local V3 database through MeterV3Repo, with no network
 * access and no state beyond the repository.
 */
package com.galnozo.myusage.new_ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.galnozo.myusage.models.db.AppDatabaseV3
import com.galnozo.myusage.models.db.MeterV3Repo
import com.galnozo.myusage.models.entity.MeterV3

/**
 * Has no Hilt annotation; its single Application parameter matches what the default
 * AndroidViewModel factory supplies.
 */
class MeterV3ViewModel(application: Application) : AndroidViewModel(application) {

    private val meterRepo: MeterV3Repo

    init {
        meterRepo = MeterV3Repo(AppDatabaseV3.getDatabase(application).meterV3Dao())
    }

    /**
     * Typed LiveData<*>, so callers must cast the emitted ids.
     */
    fun getMeterIdsForAccount(accountId: String): LiveData<*> {
        return meterRepo.getMeterIds(accountId)
    }

    fun getMeterDataForAccount(accountId: String): LiveData<List<MeterV3>> {
        return meterRepo.getMeterDataForAccount(accountId)
    }
}
