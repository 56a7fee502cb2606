package com.galnozo.myusage.data.network

import com.galnozo.myusage.MyUsageApp
import com.galnozo.myusage.models.ws.Account
import com.google.gson.Gson
import java.io.IOException
import javax.inject.Inject
import org.ksoap2.SoapFault
import org.ksoap2.serialization.SoapObject
import org.ksoap2.transport.HttpTransportSE
import org.xmlpull.v1.XmlPullParserException

/**
 * Fetches the account list. In test mode the test endpoint is used with
 * transport debugging enabled; otherwise the production endpoint is used.
 */
class GetAccountApi @Inject constructor(): BaseSoapRepository() {

    private lateinit var transport: HttpTransportSE // load accounts

    /*get_account data*/
    private val namespace = "http://www.galnozo.com/PAMS/IHD/"
    private val methodName = "GetAccount"
    private val testEndpoint = "https://testv2.myusage.com/ws/ihd2.asmx"
    private val prodEndpoint = "https://www.myusage.com/ws/ihd2.asmx"
    private val accounts = ArrayList<Account>() // returned Accounts

    companion object {
        // Request parameters built from an activation token and a device id.
        @JvmStatic
        fun tokenParams(activationToken: String, deviceId: String): HashMap<String, String> {
            val map = HashMap<String, String>()
            map["token"] = activationToken
            map["device"] = deviceId
            return map
        }
    }

    /*
    * get user accounts data
    * set provided credentials and concerned account in properties
    * create request
    * call web service via http transport
    * receive result and parse it
    * return Gson-formatted account list
    * */
    fun fetchAccounts(parameters: Map<String, String>, isTestMode: Boolean, loginId: String): NetworkResult<String> {
        val gson = Gson()
        val SOAP_ACTION = namespace + methodName
        val request = SoapObject(namespace, methodName)

        // add WebService properties
        for (entry in parameters) {
            // Properties go out in the map's iteration order; a HashMap, as tokenParams returns,
            // has no fixed order.
            request.addProperty(entry.key, entry.value)
        }

        // create envelope
        val envelope = createEnvelope()
        envelope.setOutputSoapObject(request)

        // call WebService via proxy
        val soapAddress = if (isTestMode) testEndpoint else prodEndpoint
        transport = HttpTransportSE(soapAddress)
        if (isTestMode) transport.debug = true
        try {
            transport.call(SOAP_ACTION, envelope)
        } catch (exception: Exception) {
            MyUsageApp.reportError(exception.message, exception)
            // Null pointer and I/O failures are connection errors; a parser failure is taken as an
            // invalid token.
            val isNetworkError = exception is IOException || exception is NullPointerException
            return when {
                isNetworkError -> NetworkResult.ConnectionError(exception.message)
                exception is XmlPullParserException -> NetworkResult.GetAccountInvalidToken(exception.message)
                else -> NetworkResult.Error(exception.message)
            }
        }

        // parse result
        val result: SoapObject
        try {
            result = envelope.response as SoapObject
        } catch (exception: SoapFault) {
            MyUsageApp.reportError(exception.message, exception)
            return NetworkResult.GetAccountInvalidToken(exception.message)
        } catch (exception: Exception) {
            MyUsageApp.reportError(exception.message, exception)
            return NetworkResult.Error(exception.message)
        }
        // Each child of Accounts is one account.
        try {
            val accountsList = result.getProperty("Accounts") as SoapObject
            val count = accountsList.propertyCount
            accounts.clear() // drop results of a previous call
            for (i in 0 until count) {
                val account = accountsList.getProperty(i) as SoapObject
                val getAccount = Account()
                // The login is set before mapping, so every kept account carries it.
                getAccount.accountLogin = loginId
                // Accounts that fail to map are dropped silently.
                if (getAccount.mapFromSoapObject(account)) {
                    accounts.add(getAccount)
                }
            }
        } catch (exception: Exception) {
            MyUsageApp.reportError(exception.message, exception)
            return NetworkResult.Error(exception.message)
        }

        // map JSON
        if (accounts.size == 0) return NetworkResult.GetAccountNoAccountError("No Account")
        val accountsJson = gson.toJson(accounts)
        return NetworkResult.Success(accountsJson)
    }

}
