/*
 * Backs account screens with two kinds of data: remote calls made through RemoteDataSource, and
 * local account rows read from AccountV3Repo over the V3 database. Each make…Request method starts
 * an IO coroutine that posts Loading to its own MutableLiveData, waits for the remote response,
 * and posts that response to the same holder. The UI reads each holder through its matching
 * getter. The nine holders are independent, so one request never changes another request's state.
 * The three list methods at the end pass straight through to the repository.
 */
package com.galnozo.myusage.new_ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galnozo.myusage.data.network.NetworkResult
import com.galnozo.myusage.data.network.RemoteDataSource
import com.galnozo.myusage.models.db.AccountV3Repo
import com.galnozo.myusage.models.db.AppDatabaseV3
import com.galnozo.myusage.models.entity.AccountV3
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Hilt supplies both constructor arguments; the Application is also used once in init to open the
 * database.
 */
@HiltViewModel
class AccountV3ViewModel @Inject constructor(
    application: Application,
    private val remoteDataSource: RemoteDataSource
) : AndroidViewModel(application) {
    private val accountRepo: AccountV3Repo
    /**
     * Empty query, used only in init to build accountList; nothing in this class changes it
     * afterwards.
     */
    private var currentAccountQuery: String = ""
    /**
     * Each holder carries one request's state: Loading while the call runs, then whatever
     * NetworkResult the data source returns. The payload type is a star projection, so observers
     * must check or cast it themselves.
     */
    private val accountV3Data: MutableLiveData<NetworkResult<*>>
    private val accountData: MutableLiveData<NetworkResult<*>>
    private val intervalData: MutableLiveData<NetworkResult<*>>
    private val paymentsData: MutableLiveData<NetworkResult<*>>
    private val addFundsUrlData: MutableLiveData<NetworkResult<*>>
    private val manageAutoPayUrlData: MutableLiveData<NetworkResult<*>>
    private val eBillData: MutableLiveData<NetworkResult<*>>
    private val updateEBillData: MutableLiveData<NetworkResult<*>>
    private val outageV2Data: MutableLiveData<NetworkResult<*>>

    /**
     * Built from the repository in init, using currentAccountQuery.
     */
    private var accountList: LiveData<*>

    init {
        accountV3Data = MutableLiveData()
        accountData = MutableLiveData()
        intervalData = MutableLiveData()
        paymentsData = MutableLiveData()
        addFundsUrlData = MutableLiveData()
        manageAutoPayUrlData = MutableLiveData()
        eBillData = MutableLiveData()
        updateEBillData = MutableLiveData()
        outageV2Data = MutableLiveData()
        // This assignment has to come before accountList's, because accountList reads accountRepo
        // and Kotlin rejects reading a val before it is assigned.
        accountRepo = AccountV3Repo(AppDatabaseV3.getDatabase(application).accountV3Dao())
        accountList = accountRepo.getAccountList(currentAccountQuery)
    }

    fun getAccountV3Data(): LiveData<NetworkResult<*>> {
        return accountV3Data
    }

    fun getAccountData(): LiveData<NetworkResult<*>> {
        return accountData
    }

    fun getIntervalData(): LiveData<NetworkResult<*>> {
        return intervalData
    }

    /**
     * Unlike the getters above, this one and the next four are typed LiveData<*>, so callers lose
     * the NetworkResult type and must cast before reading.
     */
    fun getPaymentsData(): LiveData<*> {
        return paymentsData
    }

    fun getAddFundsUrlData(): LiveData<*> {
        return addFundsUrlData
    }

    fun getManageAutoPayUrlData(): LiveData<*> {
        return manageAutoPayUrlData
    }

    fun getEBillData(): LiveData<*> {
        return eBillData
    }

    fun getUpdateEBillData(): LiveData<*> {
        return updateEBillData
    }

    fun getOutageV2Data(): LiveData<NetworkResult<*>> {
        return outageV2Data
    }

    /**
     * The coroutine lives in viewModelScope, so clearing the view model cancels an unfinished call
     * and its final post. postValue is needed because the block runs off the main thread. LiveData
     * keeps only the latest pending posted value, so if the response arrives before the main
     * thread handles Loading, observers see only the response.
     */
    fun makeGetAccountV3Request(parameters: Map<*, *>, isTestMode: Boolean, stackUrl: String) {
        viewModelScope.launch(Dispatchers.IO) {
            accountV3Data.postValue(NetworkResult.Loading())
            val response = remoteDataSource.getAccountV3(
                parameters,
                isTestMode,
                stackUrl
            )
            // If this is called again before the first call finishes, both results go to the same
            // holder, and whichever call completes last is the value that remains.
            accountV3Data.postValue(response)
        }
    }

    fun makeGetAccountRequest(parameters: Map<*, *>, isTestMode: Boolean, loginId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            accountData.postValue(NetworkResult.Loading())
            val response = remoteDataSource.getAccount(
                parameters,
                isTestMode,
                loginId
            )
            accountData.postValue(response)
        }
    }

    /**
     * Same Loading-then-result pattern; the meter id and account id are only passed through to the
     * data source.
     */
    fun makeIntervalDataRequest(
        params: Map<*, *>,
        isTestMode: Boolean,
        pamsMeterId: String,
        accountID: String,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            intervalData.postValue(NetworkResult.Loading())
            val response = remoteDataSource.getIntervalData(
                params,
                isTestMode,
                pamsMeterId,
                accountID
            )
            intervalData.postValue(response)
        }
    }

    fun makeGetPaymentsDataRequest(
        params: Map<*, *>,
        accountId: String,
        isTestMode: Boolean,
        isPaymentURL: Boolean,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            paymentsData.postValue(NetworkResult.Loading())
            val response = remoteDataSource.getPaymentsData(
                params,
                accountId,
                isTestMode,
                isPaymentURL
            )
            paymentsData.postValue(response)
        }
    }


    /**
     * Takes the same parameters as the payments request but posts to its own holder, so the two
     * results never overwrite each other.
     */
    fun makeGetAddFundsURLRequest(
        params: Map<*, *>,
        accountId: String,
        isTestMode: Boolean,
        isPaymentURL: Boolean,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            addFundsUrlData.postValue(NetworkResult.Loading())
            val response = remoteDataSource.getPaymentsUrl(
                params,
                accountId,
                isTestMode,
                isPaymentURL
            )
            addFundsUrlData.postValue(response)
        }
    }

    /**
     * Differs from the add-funds request only in calling getPaymentsUrl2 and posting to
     * manageAutoPayUrlData.
     */
    fun makeGetManageAutoPayURLRequest(
        params: Map<*, *>,
        accountId: String,
        isTestMode: Boolean,
        isPaymentURL: Boolean,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            manageAutoPayUrlData.postValue(NetworkResult.Loading())
            val response = remoteDataSource.getPaymentsUrl2(
                params,
                accountId,
                isTestMode,
                isPaymentURL
            )
            manageAutoPayUrlData.postValue(response)
        }
    }

    fun makeGetEBillDataRequest(params: Map<*, *>, isTestMode: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            eBillData.postValue(NetworkResult.Loading())
            val response = remoteDataSource.getEBillData(
                params,
                isTestMode
            )
            eBillData.postValue(response)
        }
    }

    fun makeUpdateEBillDataRequest(params: Map<*, *>, isTestMode: Boolean) {
        // Launched in a new CoroutineScope rather than viewModelScope, so clearing the view model
        // does not cancel this call, and the holder can still be posted to afterwards.
        CoroutineScope(Dispatchers.IO).launch {
            updateEBillData.postValue(NetworkResult.Loading())
            val response = remoteDataSource.updateEBillData(
                params,
                isTestMode
            )
            updateEBillData.postValue(response)
        }
    }

    fun makeOutageV2Request(params: Map<*, *>, isTestMode: Boolean) {
        // Same scope as the e-bill update: the call runs to completion regardless of the view
        // model's lifetime.
        CoroutineScope(Dispatchers.IO).launch {
            outageV2Data.postValue(NetworkResult.Loading())
            val response = remoteDataSource.getOutage(
                params,
                isTestMode
            )
            outageV2Data.postValue(response)
        }
    }

    /**
     * Pass-through to the repository; this view model adds no filtering or caching.
     */
    fun getAccountDataList(): LiveData<List<AccountV3>> {
        return accountRepo.getAccountDataList()
    }

    /**
     * accountLogin may be null and is handed to the repository unchanged.
     */
    fun getAccountList(accountLogin: String?): LiveData<List<AccountV3>> {
        return accountRepo.getAccountList(accountLogin)
    }

    /**
     * Same pass-through, but it queries by account id through getAccountListForId.
     */
    fun getAccountListById(accountId: String?): LiveData<List<AccountV3>> {
        return accountRepo.getAccountListForId(accountId)
    }


}
