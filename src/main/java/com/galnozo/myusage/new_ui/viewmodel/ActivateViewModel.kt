/*
 * Runs the activation call and exposes locally stored activation rows. makeActivationRequest posts
 * Loading to activationResult from an IO coroutine in viewModelScope, then posts whatever
 * RemoteDataSource.activate returns. The login list is read once from ActivateRepo in init and
 * kept, while consumer ratings are queried on each call.
 */
package com.galnozo.myusage.new_ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galnozo.myusage.data.network.NetworkResult
import com.galnozo.myusage.data.network.RemoteDataSource
import com.galnozo.myusage.models.db.ActivateRepo
import com.galnozo.myusage.models.db.AppDatabaseV3
import com.galnozo.myusage.models.entity.Activate
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltViewModel
class ActivateViewModel @Inject constructor(
    application: Application,
    private val remoteDataSource: RemoteDataSource
) : AndroidViewModel(application) {
    private val activateRepo: ActivateRepo
    private val activationResult: MutableLiveData<NetworkResult<*>>

    /**
     * Built once in init, and getActivateLoginList returns this same instance, so every observer
     * shares one query.
     */
    private var activateLoginList: LiveData<List<Activate>>

    init {
        activationResult = MutableLiveData()
        activateRepo = ActivateRepo(AppDatabaseV3.getDatabase(application).activateDao())
        activateLoginList = activateRepo.getActivateLoginList()
    }

    fun getActivationResult(): LiveData<NetworkResult<*>> {
        return activationResult
    }


    fun getActivateLoginList(): LiveData<List<Activate>> {
        return activateLoginList
    }

    /**
     * Not cached: each call goes to the repository with the given login, which may be null.
     */
    fun getConsumerRating(accountLogin: String?): LiveData<String> {
        return activateRepo.getConsumerRatingForAccount(accountLogin)
    }


    fun makeActivationRequest(parameters: Map<*, *>, isTestMode: Boolean, testUrl: String) {
        viewModelScope.launch(Dispatchers.IO) {
            activationResult.postValue(NetworkResult.Loading())
            // Unlike the calls in the account view model, this one also receives the application
            // context, taken from AndroidViewModel.
            val response = remoteDataSource.activate(
                getApplication<Application>(),
                parameters,
                isTestMode,
                testUrl
            )
            activationResult.postValue(response)
        }
    }
}
