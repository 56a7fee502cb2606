/*
 * Sends an outage report as a single SOAP 1.1 call to one of two fixed endpoints and turns the
 * outcome into a NetworkResult. createParams builds the string map, and sendReport copies its
 * entries into the request body as properties, picks the test or production URL, posts, and maps
 * each exception type to a result kind. The transport, action and request are stored in fields but
 * rebuilt at the start of every call. Every failure is passed to MyUsageApp.reportError before a
 * result is returned.
 */
package com.galnozo.myusage.data.network

import com.galnozo.myusage.MyUsageApp
import java.io.IOException
import javax.inject.Inject
import org.ksoap2.SoapEnvelope
import org.ksoap2.SoapFault
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE
import org.xmlpull.v1.XmlPullParserException

/**
 * Api to report an outage in MyUsage.
 */
class OutageApi @Inject constructor() : BaseSoapRepository() {
    private val namespace = "http://www.vendor.example/PAMS/IHD/"
    private val methodName = "ReportOutageV2"
    private val testUrl = "https://testv2.meterportal.example/ws/ihd2.asmx"
    private val productionUrl = "https://www.meterportal.example/ws/ihd2.asmx"
    /**
     * These lateinit fields are first assigned inside sendReport, so reading them before a call
     * would throw.
     */
    private lateinit var transport: HttpTransportSE;
    private lateinit var soapAction: String
    private lateinit var request: SoapObject

    fun sendReport(
        params: Map<String, String>,
        isTestMode: Boolean
    ): NetworkResult<String> {
        // Namespace and method name are joined with no separator to form the action header.
        soapAction = namespace + methodName
        request = SoapObject(namespace, methodName)

        // Add soap params to request
        for ((key, value) in params) {
            request.addProperty(key, value)
        }

        val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        envelope.setOutputSoapObject(request)
        // Switches ksoap2 to its .NET-compatible encoding of the request.
        envelope.dotNet = true

        if (isTestMode) {
            transport = HttpTransportSE(testUrl)
            // Debug is enabled only in test mode, so the transport keeps request and response
            // dumps there.
            transport.debug = true
        } else {
            transport = HttpTransportSE(productionUrl)
        }

        try {
            transport.call(soapAction, envelope)
        } catch (e: Exception) {
            MyUsageApp.reportError(e.message, e)
            // Checks run in order: IO or null-pointer failures become ConnectionError, an XML
            // parse failure becomes GetAccountInvalidToken, and anything else becomes Error. Each
            // result carries the exception message, which may be null.
            if (e is IOException || e is NullPointerException) {
                return NetworkResult.ConnectionError(e.message)
            }

            if (e is XmlPullParserException) {
                return NetworkResult.GetAccountInvalidToken(e.message)
            }

            return NetworkResult.Error(e.message)
        }
        try {
            // Reading response throws SoapFault when the server sent a fault body. An empty body
            // gives null, which counts as success.
            if (envelope.response == null) {
                return NetworkResult.Success("success")
            }
        } catch (fault: SoapFault) {
            MyUsageApp.reportError(fault.message, fault)
            return NetworkResult.GetAccountInvalidToken(fault.message)
        } catch (e: Exception) {
            MyUsageApp.reportError(e.message, e)
            return NetworkResult.Error(e.message)
        }

        // Any other non-fault reply also counts as success, and its content is never inspected.
        return NetworkResult.Success("success")
    }

    companion object {
        @JvmStatic
        fun createParams(
            device: String,
            token: String,
            pamsMeterId: String,
            comments: String,
            imageData: String,
        ): HashMap<String, String> {
            // The keys are the element names sent to the server. Because this is a HashMap, the
            // order of properties in the request is not fixed.
            val params = HashMap<String, String>()

            params["device"] = device
            params["token"] = token
            params["PAMSMeterID"] = pamsMeterId
            params["Comment"] = comments
            params["Picture"] = imageData

            return params
        }
    }
}
