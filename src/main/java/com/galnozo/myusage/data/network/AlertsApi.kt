/*
 * Runs one alerts SOAP operation described by an AlertsMethod. The method object builds the
 * request and parses the reply, while sendAlertsRequest supplies the envelope, picks the dev or
 * production MobileAlerts address and maps failures to NetworkResult variants.
 */
package com.galnozo.myusage.data.network

import com.galnozo.myusage.GlobalConstants
import com.galnozo.myusage.MyUsageApp
import java.io.IOException
import javax.inject.Inject
import org.ksoap2.SoapFault
import org.ksoap2.serialization.SoapObject
import org.ksoap2.transport.HttpTransportSE
import org.xmlpull.v1.XmlPullParserException

class AlertsApi @Inject constructor(): BaseSoapRepository() {

    private lateinit var transport: HttpTransportSE

    private val alertsUrl: String = "https://www.myusage.com/api/prod/3/Alerts"

    fun sendAlertsRequest(soapMethod: AlertsMethod<String>, isTestMode: Boolean): NetworkResult<String> {
        // The SOAP action is the Alerts base address followed by the method name, while the
        // request is posted to a different address chosen below.
        val requestUrl = alertsUrl + soapMethod.methodName
        val request = soapMethod.buildRequest(alertsUrl)

        val envelope = createEnvelope()
        envelope.setOutputSoapObject(request)

        // call web service and assign proxy
        transport = if (isTestMode) HttpTransportSE(GlobalConstants.ALERTS_DEV_URL).apply { debug = true } else HttpTransportSE("https://www.myusage.com/api/prod/3/MobileAlerts")
        try {
            transport.call(requestUrl, envelope)
        } catch (exception: Exception) {
            MyUsageApp.reportError(exception.message, exception)
            val connectionError = (exception is IOException || exception is NullPointerException)
            // Here a parser failure is read as an invalid token, unlike ActivationApi where it
            // counts as a connection error.
            return when {
                connectionError -> NetworkResult.ConnectionError(exception.message)
                exception is XmlPullParserException -> NetworkResult.GetAccountInvalidToken(exception.message)
                else -> NetworkResult.Error(exception.message)
            }
        }

        // retrieve result and parse
        val result: SoapObject
        try {
            result = envelope.response as SoapObject
            // Parsing inside the try lets parse exceptions be reported and mapped; a SoapFault in
            // either step becomes GetAccountInvalidToken.
            soapMethod.parseResponse(result)
        } catch (exception: SoapFault) {
            MyUsageApp.reportError(exception.message, exception)
            return NetworkResult.GetAccountInvalidToken(exception.message)
        } catch (exception: Exception) {
            MyUsageApp.reportError(exception.message, exception)
            return NetworkResult.Error(exception.message)
        }

        return soapMethod.parseResponse(result)
    }
}
