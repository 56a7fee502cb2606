/*
 * Fetches accounts from a caller-chosen stack. Each parameter becomes a top-level property of a
 * GetAccount request, which is sent to the stack URL with the service path appended. Each
 * AccountV3 entry under Accounts that maps successfully is collected and returned as JSON.
 * Failures at the transport, response and mapping stages are reported and turned into
 * NetworkResult errors, and an empty result is its own error.
 */
package com.galnozo.myusage.data.network

import com.galnozo.myusage.MyUsageApp
import com.galnozo.myusage.models.entity.AccountV3
import com.google.gson.Gson
import java.io.IOException
import javax.inject.Inject
import org.ksoap2.SoapFault
import org.ksoap2.serialization.SoapObject
import org.ksoap2.transport.HttpTransportSE
import org.xmlpull.v1.XmlPullParserException

/**
 * Fetches accounts using the IHD namespace on the given stack URL,
 * under the soap/mdm/ihd path.
 */
class GetAccountV3Api @Inject constructor(): BaseSoapRepository() {

    private lateinit var transport: HttpTransportSE

    private val namespace = "http://www.galnozo.com/PAMS/IHD/"
    private val methodName = "GetAccount"
    private val servicePath = "/soap/mdm/ihd"
    /**
     * Shared across calls on this instance and emptied only after the Accounts property has been
     * read, so a call that fails before that point leaves the previous list in place.
     */
    private val accounts = ArrayList<AccountV3>()

    /*
    * get user accounts data from stack URL
    * */
    fun fetchAccounts(parameters: Map<String, String>, isTestMode: Boolean, stackUrl: String): NetworkResult<String> {
        val gson = Gson()
        val SOAP_ACTION = namespace + methodName
        val request = SoapObject(namespace, methodName)

        for (entry in parameters) {
            request.addProperty(entry.key, entry.value)
        }

        val envelope = createEnvelope()
        envelope.setOutputSoapObject(request)

        // Plain concatenation, so a stack URL ending in a slash yields a double slash before soap.
        val soapAddress = stackUrl + servicePath
        transport = HttpTransportSE(soapAddress)
        if (isTestMode) transport.debug = true
        try {
            transport.call(SOAP_ACTION, envelope)
        } catch (exception: Exception) {
            MyUsageApp.reportError(exception.message, exception)
            val isNetworkError = exception is IOException || exception is NullPointerException
            return when {
                isNetworkError -> NetworkResult.ConnectionError(exception.message)
                // A parser failure is read as an invalid token; I/O and null-pointer failures are
                // checked first and count as connection errors.
                exception is XmlPullParserException -> NetworkResult.GetAccountInvalidToken(exception.message)
                else -> NetworkResult.Error(exception.message)
            }
        }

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
        try {
            // A missing Accounts property or a non-object entry throws here and ends in a generic
            // Error.
            val accountsList = result.getProperty("Accounts") as SoapObject
            val count = accountsList.propertyCount
            accounts.clear()
            for (i in 0 until count) {
                val account = accountsList.getProperty(i) as SoapObject
                val getAccount = AccountV3()
                if (getAccount.mapFromSoapObject(account)) {
                    accounts.add(getAccount)
                }
            }
        } catch (exception: Exception) {
            MyUsageApp.reportError(exception.message, exception)
            return NetworkResult.Error(exception.message)
        }

        // Entries rejected by mapFromSoapObject are skipped, so a reply whose every entry is
        // rejected also returns this No Account error.
        if (accounts.size == 0) return NetworkResult.GetAccountNoAccountError("No Account")
        val accountsJson = gson.toJson(accounts)
        return NetworkResult.Success(accountsJson)
    }
}
