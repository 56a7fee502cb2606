/*
 * Acts as a single entry point for the app's remote calls. Each method hands its work to one of
 * ten injected API objects and returns that API's NetworkResult<String> unchanged. Alert
 * operations are first wrapped in an AlertsMethod value that describes the request, and they all
 * go through alertsApi.sendAlertsRequest. Account, outage, interval, payment, e-bill, activation
 * and push calls are forwarded directly instead. The class keeps no state beyond the injected
 * APIs, so its methods can be called in any order, and isTestMode is passed straight through on
 * every call.
 */
package com.galnozo.myusage.data.network

import android.content.Context
import com.galnozo.myusage.models.AlertTypes
import com.galnozo.myusage.models.Contacts
import com.galnozo.myusage.models.Subscriptions
import javax.inject.Inject
import org.ksoap2.serialization.SoapObject

/**
 * Constructor injection supplies every API; nothing in this class creates or configures them.
 */
class RemoteDataSource @Inject constructor(
    private val activationApi: ActivationApi,
    private val getAccountV3Api: GetAccountV3Api,
    private val getAccountApi: GetAccountApi,
    private val outageV3Api: OutageV3Api,
    private val pushRegisterApi: PushRegisterApi,
    private val alertsApi: AlertsApi,
    private val getIntervalDataApi: GetIntervalDataApi,
    private val getPaymentsApi: GetPaymentsApi,
    private val getEBillDataApi: GetEBillDataApi,
    private val outageApi: OutageApi
) {

    /**
     * This is the only call that takes a Context. Because generic types are erased, the cast to
     * Map<String, String> checks only that the argument is a Map, so its keys and values are not
     * verified at this point.
     */
    fun activate(context: Context, parameters: Map<*, *>, isTestMode: Boolean, testUrl: String): NetworkResult<String> =
        activationApi.activate(context, parameters as Map<String, String>, isTestMode, testUrl)

    fun createContact(
        tokenParam: Map<String, String>,
        contactName: String,
        contactDestination: String,
        contactType: String,
        isTestMode: Boolean
    ): NetworkResult<String> {
        // Each alert call follows this shape: it builds the AlertsMethod variant from the token
        // map plus its own arguments, sends it, and returns the result as given.
        val method = AlertsMethod.CreateContact(tokenParam, contactName, contactDestination, contactType)
        return alertsApi.sendAlertsRequest(method, isTestMode)
    }

    fun createPushSubscription(
        tokenParam: Map<String, String>, pushSubSoapObject: SoapObject, isTestMode: Boolean
    ): NetworkResult<String> {
        // Push subscriptions take a prebuilt ksoap2 SoapObject instead of string maps, so the
        // caller must assemble that payload before this point.
        val method = AlertsMethod.CreatePushSubscription(tokenParam, pushSubSoapObject)
        return alertsApi.sendAlertsRequest(method, isTestMode)
    }

    fun createSubscription(
        tokenParam: Map<String, String>, subParams: Map<String, String>, detailParams: Map<String, String>,
        meterParams: Map<String, String>, isTestMode: Boolean
    ): NetworkResult<String> {
        // Subscription creation keeps its inputs in four separate maps and hands them over without
        // merging them.
        val method = AlertsMethod.CreateSubscription(tokenParam, subParams, detailParams, meterParams)
        return alertsApi.sendAlertsRequest(method, isTestMode)
    }

    fun deleteContact(tokenParam: Map<String, String>, contactId: String, isTestMode: Boolean): NetworkResult<String> {
        val method = AlertsMethod.DeleteContact(tokenParam, contactId)
        return alertsApi.sendAlertsRequest(method, isTestMode)
    }

    fun deleteSubscription(
        tokenParam: Map<String, String>, selectedSubscription: Subscriptions, isTestMode: Boolean
    ): NetworkResult<String> {
        val method = AlertsMethod.DeleteSubscription(tokenParam, selectedSubscription)
        return alertsApi.sendAlertsRequest(method, isTestMode)
    }

    fun editContact(
        tokenParam: Map<String, String>, selectedContact: Contacts, contactType: String, isTestMode: Boolean
    ): NetworkResult<String> {
        val method = AlertsMethod.EditContact(tokenParam, selectedContact, contactType)
        return alertsApi.sendAlertsRequest(method, isTestMode)
    }

    fun editPushSubscription(
        tokenParam: Map<String, String>, pushSubSoapObject: SoapObject, isTestMode: Boolean
    ): NetworkResult<String> {
        val method = AlertsMethod.EditPushSubscription(tokenParam, pushSubSoapObject)
        return alertsApi.sendAlertsRequest(method, isTestMode)
    }

    fun editSubscription(
        tokenParam: Map<String, String>, selectedSubscription: Subscriptions,
        selectedAlertType: AlertTypes, contactID: String, isTestMode: Boolean
    ): NetworkResult<String> {
        // contactID is passed as a plain String, while the subscription and alert type are passed
        // as model objects.
        val method = AlertsMethod.EditSubscription(tokenParam, selectedSubscription, selectedAlertType, contactID)
        return alertsApi.sendAlertsRequest(method, isTestMode)
    }

    fun enableDisableContact(
        tokenParam: Map<String, String>, selectedContact: Contacts, contactType: String, isTestMode: Boolean
    ): NetworkResult<String> {
        val method = AlertsMethod.EnableDisableContact(tokenParam, selectedContact, contactType)
        return alertsApi.sendAlertsRequest(method, isTestMode)
    }

    fun enableDisableSubscription(
        tokenParam: Map<String, String>, selectedSubscription: Subscriptions,
        subscriptionName: String, subscriptionStatus: Boolean, isTestMode: Boolean
    ): NetworkResult<String> {
        // subscriptionStatus is a Boolean and goes into the request together with the name and the
        // selected subscription.
        val method = AlertsMethod.EnableDisableSubscription(
            tokenParam, selectedSubscription, subscriptionName, subscriptionStatus
        )
        return alertsApi.sendAlertsRequest(method, isTestMode)
    }

    /**
     * This account lookup passes a loginId, whereas getAccountV3 below passes a stackUrl to a
     * separate API; both cast the map in the same way as activate.
     */
    fun getAccount(parameters: Map<*, *>, isTestMode: Boolean, loginId: String): NetworkResult<String> =
        getAccountApi.fetchAccounts(parameters as Map<String, String>, isTestMode, loginId)

    fun getAccountV3(parameters: Map<*, *>, isTestMode: Boolean, stackUrl: String): NetworkResult<String> =
        getAccountV3Api.fetchAccounts(parameters as Map<String, String>, isTestMode, stackUrl)

    /**
     * The date strings are passed on as received, with no format or range check here.
     */
    fun getAlertHistory(tokenParam: Map<String, String>, dateFrom: String, dateTo: String, isTestMode: Boolean): NetworkResult<String> {
        val method = AlertsMethod.GetAlertHistory(tokenParam, dateFrom, dateTo)
        return alertsApi.sendAlertsRequest(method, isTestMode)
    }

    fun getAlertTypes(parameters: Map<String, String>, isTestMode: Boolean): NetworkResult<String> {
        val method = AlertsMethod.GetAlertTypes(parameters)
        return alertsApi.sendAlertsRequest(method, isTestMode)
    }

    fun getContact(tokenParam: Map<String, String>, isTestMode: Boolean): NetworkResult<String> {
        val method = AlertsMethod.GetContact(tokenParam)
        return alertsApi.sendAlertsRequest(method, isTestMode)
    }

    /**
     * getEBillData and updateEBillData share getEBillDataApi and differ only in the EBillMethod
     * instance, which is created fresh on each call.
     */
    fun getEBillData(params: Map<*, *>, isTestMode: Boolean): NetworkResult<String> =
        getEBillDataApi.executeSoapCall(GetEBillDataApi.EBillMethod.GetEBillData(), params as Map<String, String>, isTestMode)

    /**
     * The meter and account identifiers are forwarded unchanged along with the cast parameters.
     */
    fun getIntervalData(
        params: Map<*, *>, isTestMode: Boolean,
        pamsMeterId: String, accountID: String
    ): NetworkResult<String> = getIntervalDataApi.fetchIntervals(params as Map<String, String>, isTestMode, pamsMeterId, accountID)

    /**
     * The three payment methods differ only in the PaymentsMethod they pass. isPaymentURL is
     * forwarded as given, whichever variant is chosen.
     */
    fun getPaymentsData(
        params: Map<*, *>, accountId: String, isTestMode: Boolean, isPaymentURL: Boolean
    ): NetworkResult<String> =
        getPaymentsApi.fetchPayments(
            GetPaymentsApi.PaymentsMethod.GetPaymentsData(), params as Map<String, String>, accountId, isTestMode, isPaymentURL
        )

    fun getPaymentsUrl2(
        params: Map<*, *>, accountId: String, isTestMode: Boolean, isPaymentURL: Boolean
    ): NetworkResult<String> =
        getPaymentsApi.fetchPayments(
            GetPaymentsApi.PaymentsMethod.GetPaymentsURL2(), params as Map<String, String>, accountId, isTestMode, isPaymentURL
        )

    fun getPaymentsUrl(
        params: Map<*, *>, accountId: String, isTestMode: Boolean, isPaymentURL: Boolean
    ): NetworkResult<String> =
        getPaymentsApi.fetchPayments(
            GetPaymentsApi.PaymentsMethod.GetPaymentsURL(), params as Map<String, String>, accountId, isTestMode, isPaymentURL
        )

    /**
     * Unlike most alert calls, this one and getAlertTypes build their request from a single
     * parameters map.
     */
    fun getSubscription(parameters: Map<String, String>, isTestMode: Boolean): NetworkResult<String> {
        val method = AlertsMethod.GetSubscription(parameters)
        return alertsApi.sendAlertsRequest(method, isTestMode)
    }

    /**
     * getOutage and getOutageV3 go to separate APIs, and only the V3 path receives a stackUrl.
     */
    fun getOutage(params: Map<*, *>, isTestMode: Boolean): NetworkResult<String> =
        outageApi.sendReport(params as Map<String, String>, isTestMode)

    fun getOutageV3(parameters: Map<*, *>, isTestMode: Boolean, stackUrl: String): NetworkResult<String> =
        outageV3Api.sendReport(parameters as Map<String, String>, isTestMode, stackUrl)

    /**
     * No cast is needed because parameters is already typed; isV3 and isRegister are forwarded for
     * pushRegisterApi to act on.
     */
    fun registerPush(
        parameters: Map<String, String>, isTestMode: Boolean, isV3: Boolean,
        isRegister: Boolean, stackUrl: String
    ): NetworkResult<String> = pushRegisterApi.sendRegistration(parameters, isTestMode, isV3, isRegister, stackUrl)

    fun updateEBillData(params: Map<*, *>, isTestMode: Boolean): NetworkResult<String> =
        getEBillDataApi.executeSoapCall(GetEBillDataApi.EBillMethod.UpdateEBillData(), params as Map<String, String>, isTestMode)
}
