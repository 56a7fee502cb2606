/*
 * Serves outage data to the UI. List queries go to an OutageV3Repo built over the outageV3Dao of
 * AppDatabaseV3. Remote fetches go through RemoteDataSource, and their progress and outcome are
 * published on requestResult.
 */
package com.galnozo.myusage.new_ui.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.galnozo.myusage.data.network.NetworkResult
import com.galnozo.myusage.data.network.RemoteDataSource
import com.galnozo.myusage.models.db.AppDatabaseV3
import com.galnozo.myusage.models.db.OutageV3Repo

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltViewModel
class OutageV3ViewModel @Inject constructor(
    application: Application,
    private val remoteData: RemoteDataSource
) : AndroidViewModel(application) {

    private val _requestResult = MutableLiveData<NetworkResult<Any>>()
    val requestResult: LiveData<NetworkResult<Any>> get() = _requestResult

    private val repo: OutageV3Repo

    /**
     * The repo is built here from the constructor's application rather than injected. As a val, it
     * is assigned once per ViewModel.
     */
    init {

        val database = AppDatabaseV3.getDatabase(application)
        repo = OutageV3Repo(database.outageV3Dao())
    }

    fun getOutageListForAccount(
        accountId: String
    ) = repo.getOutageV3ListForAccount(accountId)

    fun getOutageListForMeter(
        meterId: String
    ) =
        repo.getOutageV3ListForMeter(meterId)

    fun makeOutageV3Request(
        parameters: Map<String, Any>,
        isTestMode: Boolean,
        stackUrl: String
    ) {
        // The request runs on the IO dispatcher inside viewModelScope, so it is cancelled when the
        // ViewModel is cleared. postValue is required off the main thread. Because pending posts
        // are merged, an observer may see only the final result and miss Loading if the call
        // returns quickly.
        viewModelScope.launch(Dispatchers.IO) {
            _requestResult.postValue(NetworkResult.Loading())
            val result = remoteData.getOutageV3(parameters, isTestMode, stackUrl)
            _requestResult.postValue(result)
        }
    }

}
