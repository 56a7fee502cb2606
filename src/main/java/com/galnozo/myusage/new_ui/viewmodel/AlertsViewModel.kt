/*
 * Holds the alerts screen state: the alert type, contact, subscription and alert history lists,
 * plus the outcome of each create, edit, enable/disable and delete call, each exposed as read-only
 * LiveData over a private MutableLiveData. Most request methods post Loading, call
 * RemoteDataSource on the IO dispatcher, then post the NetworkResult it returns. A shared
 * processing flag gates sync, which returns early while the flag is true unless it is called as a
 * background sync. When PushRepository reports a successful push sync with new data, init
 * refetches all three lists with the first session's token, raises syncCompletedFlow before
 * contacts are posted, then clears the pending state and resets the repository status.
 */
package com.galnozo.myusage.new_ui.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.galnozo.myusage.data.network.AlertsMethod
import com.galnozo.myusage.data.network.NetworkResult
import com.galnozo.myusage.data.network.RemoteDataSource
import com.galnozo.myusage.data.repository.PushRepository
import com.galnozo.myusage.domain.PushSessionManager
import com.galnozo.myusage.domain.PushSyncStateHolder
import com.galnozo.myusage.models.AlertTypes
import com.galnozo.myusage.models.Contacts
import com.galnozo.myusage.models.Subscriptions

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.ksoap2.serialization.SoapObject

@HiltViewModel
class AlertsViewModel @Inject constructor(
    application: Application,
    private val remoteDataSource: RemoteDataSource,
    private val pushRepository: PushRepository,
    private val sessionManager: PushSessionManager,
    private val syncStateHolder: PushSyncStateHolder
) : AndroidViewModel(application) {

    /**
     * Exposes the holder's state unchanged; the only write shown here is setPending(false) at the
     * end of the push-sync refresh in init.
     */
    val syncState = syncStateHolder.state
    /**
     * Set true before a sync or subscription change; sync and clearProcessing read .value, which
     * shows a posted value only after the main thread has applied it. Nothing in
     * fetchSubscriptionAndContacts sets it back to false; the only false writes are the failure
     * branch of processSubscriptionChange and clearProcessing.
     */
    private val _processing = MutableLiveData<Boolean>()
    /**
     * Set true only on the push-sync path in init, through markSyncCompleted, and set false only
     * by resetSyncCompleted.
     */
    private val _syncCompleted = MutableStateFlow(false)
    val syncCompletedFlow: StateFlow<Boolean> get() = _syncCompleted

    /**
     * Star-projected because RemoteDataSource returns NetworkResult<*>, so observers must cast
     * data themselves.
     */
    private val _subscriptionList = MutableLiveData<NetworkResult<*>>()
    private val _contactList = MutableLiveData<NetworkResult<*>>()
    private val _alertTypeList = MutableLiveData<NetworkResult<*>>()
    private val _alertHistory = MutableLiveData<NetworkResult<*>>()
    /**
     * Written by createSubscription and also by processSubscriptionChange when a create does not
     * return "success".
     */
    private val _createSubscriptionResult = MutableLiveData<NetworkResult<*>>()
    private val _createContactResult = MutableLiveData<NetworkResult<*>>()
    /**
     * Shared by editSubscription, enableDisableSubscription and failed updates in
     * processSubscriptionChange, so an observer cannot tell which call produced a value.
     */
    private val _subscriptionEditResult = MutableLiveData<NetworkResult<*>>()
    /**
     * Shared by editContact and enableDisableContact.
     */
    private val _contactEditResult = MutableLiveData<NetworkResult<*>>()
    private val _deleteSubscriptionResult = MutableLiveData<NetworkResult<*>>()
    private val _deleteContactResult = MutableLiveData<NetworkResult<*>>()
    val alertTypeListLive: LiveData<NetworkResult<*>> get() = _alertTypeList
    val contactListLive: LiveData<NetworkResult<*>> get() = _contactList
    val subscriptionListLive: LiveData<NetworkResult<*>> get() = _subscriptionList
    val processingLive: LiveData<Boolean> get() = _processing
    val createContactResultLive: LiveData<NetworkResult<*>> get() = _createContactResult
    val createSubscriptionResultLive: LiveData<NetworkResult<*>> get() = _createSubscriptionResult
    val deleteContactResultLive: LiveData<NetworkResult<*>> get() = _deleteContactResult
    val deleteSubscriptionResultLive: LiveData<NetworkResult<*>> get() = _deleteSubscriptionResult
    val contactEditResultLive: LiveData<NetworkResult<*>> get() = _contactEditResult
    val subscriptionEditResultLive: LiveData<NetworkResult<*>> get() = _subscriptionEditResult
    val alertHistoryLive: LiveData<NetworkResult<*>> get() = _alertHistory

    /**
     * Collects for the life of viewModelScope, and collect handles one emission at a time.
     * distinctUntilChangedBy compares only consecutive items that passed the filters, so if push
     * syncs A, A, B succeed in that order, only A and B trigger a refresh, even with resetStatus
     * called in between.
     */
    init {
        viewModelScope.launch {
            pushRepository.status
                .filterNotNull()
                .filter { it.isFromPushSync && it.result is NetworkResult.Success }
                .distinctUntilChangedBy { (it.result as? NetworkResult.Success)?.data }
                .collect {
                    // Read on each emission, so the token and test mode come from the session
                    // current at that moment.
                    val firstUserSession = sessionManager.firstSession()
                    // This skips the processing guard in sync, so this refresh runs even
                    // while a foreground request is marked processing.
                    _processing.postValue(true)
                    // Completion is flagged inside, just before the contacts are delivered.
                    fetchSubscriptionAndContacts(
                        firstUserSession.alertToken, firstUserSession.isTestMode, markSyncCompleted = true
                    )
                    // The fetches have finished here, so pending is cleared after the lists arrive.
                    syncStateHolder.setPending(false)
                    pushRepository.resetStatus()
                }
        }
    }

    /**
     * Picks the create endpoint; this call blocks and is made only from the IO coroutine in
     * processSubscriptionChange.
     */
    private fun createSubscriptionRemote(
        tokenParam: Map<String, String>,
        soapObject: SoapObject,
        isTestMode: Boolean
    ): NetworkResult<*> =
        remoteDataSource.createPushSubscription(tokenParam, soapObject, isTestMode)

    /**
     * Same as above but for the edit endpoint, chosen when isCreatingNew is false.
     */
    private fun updateSubscriptionRemote(
        tokenParam: Map<String, String>,
        soapObject: SoapObject,
        isTestMode: Boolean
    ): NetworkResult<*> =
        remoteDataSource.editPushSubscription(tokenParam, soapObject, isTestMode)

    /**
     * Leaves markSyncCompleted at false, so a user-requested sync never raises syncCompletedFlow.
     */
    private fun syncSubscriptionAndContacts(alertToken: String, isTestMode: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchSubscriptionAndContacts(alertToken, isTestMode)
        }
    }

    /**
     * Runs the three requests one after another with identical token params, posting each list as
     * soon as its request returns. Observers can therefore see alert types before subscriptions.
     * No Loading is posted here, unlike the single-list getters. The caller suspends until all
     * three have returned.
     */
    private suspend fun fetchSubscriptionAndContacts(
        alertToken: String, isTestMode: Boolean, markSyncCompleted: Boolean = false
    ) {
        withContext(Dispatchers.IO) {
            val alertTypeResult = remoteDataSource.getAlertTypes(
                AlertsMethod.GetSubscription.createTokenParams(alertToken), isTestMode
            )
            _alertTypeList.postValue(alertTypeResult)

            val subscriptionResult = remoteDataSource.getSubscription(
                AlertsMethod.GetSubscription.createTokenParams(alertToken), isTestMode
            )
            _subscriptionList.postValue(subscriptionResult)

            val contactResult = remoteDataSource.getContact(
                AlertsMethod.GetSubscription.createTokenParams(alertToken), isTestMode
            )
            if (markSyncCompleted) {
                // Set on the main thread after the alert types and subscriptions are delivered
                // and before the contacts are, so the contact observer sees the completed sync.
                // Stays true until resetSyncCompleted. A StateFlow emits only on change, so a
                // second completion before the reset reaches no collector.
                withContext(Dispatchers.Main) { _syncCompleted.value = true }
            }
            _contactList.postValue(contactResult)
        }
    }

    fun createContact(
        tokenParam: Map<String, String>,
        contactName: String,
        contactDestination: String,
        contactType: String,
        isTestMode: Boolean
    ) {
        // This scope is separate from viewModelScope, so onCleared does not cancel the request.
        CoroutineScope(Dispatchers.IO).launch {
            // postValue keeps only the latest pending value, so if the request returns before the
            // main thread runs, observers may see the result without ever seeing Loading.
            _createContactResult.postValue(NetworkResult.Loading())
            val result =
                remoteDataSource.createContact(
                    tokenParam,
                    contactName,
                    contactDestination,
                    contactType,
                    isTestMode
                )
            _createContactResult.postValue(result)
        }
    }

    fun createSubscription(
        tokenParam: Map<String, String>, subParams: Map<String, String>,
        detailParams: Map<String, String>,
        meterParams: Map<String, String>,
        isTestMode: Boolean
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            _createSubscriptionResult.postValue(NetworkResult.Loading())
            // The local name shadows the remoteDataSource property; it holds the result posted
            // below.
            val remoteDataSource =
                remoteDataSource.createSubscription(
                    tokenParam, subParams, detailParams,
                    meterParams, isTestMode
                )
            _createSubscriptionResult.postValue(remoteDataSource)
        }
    }

    fun deleteContact(tokenParam: Map<String, String>, contactId: String, isTestMode: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            _deleteContactResult.postValue(NetworkResult.Loading())
            // Posts Loading then the delete outcome for the given contact id, following the same
            // pattern as the other mutating calls.
            _deleteContactResult.postValue(
                remoteDataSource.deleteContact(
                    tokenParam,
                    contactId,
                    isTestMode
                )
            )
        }
    }

    /**
     * The whole Subscriptions object is passed on rather than an id.
     */
    fun deleteSubscription(
        tokenParam: Map<String, String>,
        selectedSubscription: Subscriptions,
        isTestMode: Boolean
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            _deleteSubscriptionResult.postValue(NetworkResult.Loading())
            val result =
                remoteDataSource.deleteSubscription(tokenParam, selectedSubscription, isTestMode)
            _deleteSubscriptionResult.postValue(result)
        }
    }

    /**
     * Result lands in the same LiveData as enableDisableContact.
     */
    fun editContact(
        tokenParam: Map<String, String>,
        selectedContact: Contacts,
        contactType: String,
        isTestMode: Boolean
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            _contactEditResult.postValue(NetworkResult.Loading())
            _contactEditResult.postValue(
                remoteDataSource.editContact(
                    tokenParam,
                    selectedContact,
                    contactType,
                    isTestMode
                )
            )
        }
    }

    /**
     * contactID is forwarded as given, and the outcome lands in the shared subscription edit
     * LiveData.
     */
    fun editSubscription(
        tokenParam: Map<String, String>,
        selectedSubscription: Subscriptions,
        selectedAlertType: AlertTypes,
        contactID: String,
        isTestMode: Boolean
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            _subscriptionEditResult.postValue(NetworkResult.Loading())
            val result = remoteDataSource.editSubscription(
                tokenParam,
                selectedSubscription,
                selectedAlertType,
                contactID,
                isTestMode
            )
            _subscriptionEditResult.postValue(result)
        }
    }

    fun enableDisableContact(
        tokenParam: Map<String, String>,
        selectedContact: Contacts,
        contactType: String,
        isTestMode: Boolean
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            _contactEditResult.postValue(NetworkResult.Loading())
            _contactEditResult.postValue(
                remoteDataSource.enableDisableContact(
                    tokenParam,
                    selectedContact,
                    contactType,
                    isTestMode
                )
            )
        }
    }

    /**
     * Note the argument order in the call below: subscriptionStatus comes before isTestMode,
     * unlike this method's parameter order.
     */
    fun enableDisableSubscription(
        tokenParam: Map<String, String>,
        selectedSubscription: Subscriptions,
        subscriptionName: String,
        isTestMode: Boolean,
        subscriptionStatus: Boolean
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            _subscriptionEditResult.postValue(NetworkResult.Loading())
            val result = remoteDataSource.enableDisableSubscription(
                tokenParam, selectedSubscription,
                subscriptionName, subscriptionStatus, isTestMode
            )
            _subscriptionEditResult.postValue(result)
        }
    }

    /**
     * Date strings are passed through unchanged, without any parsing here.
     */
    fun getAlertHistoryRemote(
        tokenParam: Map<String, String>, dateFrom: String, dateTo: String, isTestMode: Boolean
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            _alertHistory.postValue(NetworkResult.Loading())
            _alertHistory.postValue(
                remoteDataSource.getAlertHistory(
                    tokenParam, dateFrom, dateTo,
                    isTestMode
                )
            )
        }
    }

    /**
     * Unlike the mutating calls this uses viewModelScope, so clearing the ViewModel cancels it; it
     * shares _alertTypeList with fetchSubscriptionAndContacts, so whichever posts last wins.
     */
    fun getAlertTypes(parameters: Map<String, String>, isTestMode: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            _alertTypeList.postValue(NetworkResult.Loading())
            val result = remoteDataSource.getAlertTypes(parameters, isTestMode)
            _alertTypeList.postValue(result)
        }
    }

    /**
     * Shares _contactList with the sync path; last post wins.
     */
    fun getContacts(parameters: Map<String, String>, isTestMode: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            _contactList.postValue(NetworkResult.Loading())
            val result = remoteDataSource.getContact(parameters, isTestMode)
            _contactList.postValue(result)
        }
    }

    /**
     * Shares _subscriptionList with the sync path; last post wins.
     */
    fun getSubscriptions(parameters: Map<String, String>, isTestMode: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            _subscriptionList.postValue(NetworkResult.Loading())
            val result = remoteDataSource.getSubscription(parameters, isTestMode)
            _subscriptionList.postValue(result)
        }
    }

    /**
     * On success this does not post to the create or edit LiveData; observers learn of it through
     * the refreshed lists instead.
     */
    fun processSubscriptionChange(
        alertToken: String,
        isTestMode: Boolean,
        soapObject: SoapObject,
        isCreatingNew: Boolean
    ) {
        // Posted before launching so the flag is pending before any network work starts.
        _processing.postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            val result = if (isCreatingNew) {
                createSubscriptionRemote(
                    AlertsMethod.GetSubscription.createTokenParams(alertToken),
                    soapObject,
                    isTestMode
                )
            } else {
                updateSubscriptionRemote(
                    AlertsMethod.GetSubscription.createTokenParams(alertToken),
                    soapObject,
                    isTestMode
                )
            }
            // Only a Success whose data equals the string "success" counts. Success("failed"),
            // Error or anything else goes to the else branch. The background flag is needed
            // because processing was set true above, and the guard in sync would otherwise drop
            // the refresh.
            if (result is NetworkResult.Success && result.data == "success") {
                sync(alertToken, isTestMode, isFromBackgroundSync = true)
            } else {
                // Routes the failure to the LiveData matching the operation and releases the
                // processing flag.
                if (isCreatingNew) _createSubscriptionResult.postValue(result)
                else _subscriptionEditResult.postValue(result)
                _processing.postValue(false)
            }
        }
    }

    /**
     * Always a foreground sync, so it is dropped while processing is already true.
     */
    fun requestSync(alertToken: String, isTestMode: Boolean) {
        sync(alertToken, isTestMode)
    }

    fun sync(alertToken: String, isTestMode: Boolean, isFromBackgroundSync: Boolean = false) {
        // Example: a call during an in-flight request with isFromBackgroundSync false returns here
        // and fetches nothing, while processSubscriptionChange passes true and proceeds.
        if (_processing.value == true && !isFromBackgroundSync) {
            return
        }
        _processing.postValue(true)
        syncSubscriptionAndContacts(alertToken, isTestMode)
    }

    /**
     * Sets the StateFlow directly, which is allowed from any thread; the next completion emits
     * only after this reset.
     */
    fun resetSyncCompleted() {
        _syncCompleted.value = false
    }

    /**
     * Lets the UI mark work in progress, which makes foreground sync calls return early.
     */
    fun markProcessing() {
        _processing.postValue(true)
    }

    /**
     * Checks the applied value, so a true still waiting in postValue is not seen and no false is
     * posted.
     */
    fun clearProcessing() {
        if (_processing.value == true) {
            _processing.postValue(false)
        }
    }
}
