/*
 * Sends an outage report as a SOAP call to a host chosen by the caller, then checks the reply text
 * to decide the result. The endpoint is stackUrl plus a fixed path, and the envelope comes from
 * createEnvelope in the base class. Only the transport is kept in a field; the action and request
 * are local to each call. Exceptions are mapped to NetworkResult kinds in the same order as the
 * transport call's catch block.
 */
package com.galnozo.myusage.data.network

import com.galnozo.myusage.MyUsageApp
import java.io.IOException
import java.util.Vector
import javax.inject.Inject
import org.ksoap2.SoapFault
import org.ksoap2.serialization.SoapObject
import org.ksoap2.transport.HttpTransportSE
import org.xmlpull.v1.XmlPullParserException

class OutageV3Api @Inject constructor() : BaseSoapRepository() {
    private lateinit var transport: HttpTransportSE;
    private val namespace = "http://www.vendor.example/PAMS/IHD/"
    private val methodName = "ReportOutageV2"
    private val path = "/soap/mdm/"

    fun sendReport(
        parameters: Map<String, String>,
        isTestMode: Boolean,
        stackUrl: String
    ): NetworkResult<String> {
        val soapAction = namespace + methodName
        val request = SoapObject(namespace, methodName)

        // Add soap params to request
        for ((key, value) in parameters) {
            request.addProperty(key, value)
        }

        val envelope = createEnvelope()
        envelope.setOutputSoapObject(request)

        transport = HttpTransportSE(stackUrl + path)

        if (isTestMode) {
            transport.debug = true
        }

        try {
            transport.call(soapAction, envelope)
        } catch (e: Exception) {
            MyUsageApp.reportError(e.message, e)
            if (e is IOException || e is NullPointerException) {
                return NetworkResult.ConnectionError(e.message)
            }

            if (e is XmlPullParserException) {
                return NetworkResult.GetAccountInvalidToken(e.message)
            }

            return NetworkResult.Error(e.message)
        }

        try {
            // ksoap2 returns a Vector when the body holds several values. That case is reported as
            // OutageV3SoapError with the vector's toString text.
            if (envelope.response is Vector<*>) {
                val errorResponse = envelope.response as Vector<*>
                return NetworkResult.OutageV3SoapError(responseToString(errorResponse).toString())
            }

            // A single value must be a String; any other type fails the cast and ends in the
            // generic Error branch. Only the exact, case-sensitive "Success" succeeds, and any
            // other text becomes an Error carrying that text.
            val successResponse = envelope.response as String
            return if (successResponse == "Success") {
                NetworkResult.Success(wrapResponse(successResponse).toString())
            } else {
                NetworkResult.Error(successResponse.toString())
            }
        } catch (fault: SoapFault) {
            MyUsageApp.reportError(fault.message, fault)
            return NetworkResult.GetAccountInvalidToken(fault.message)
        } catch (e: Exception) {
            MyUsageApp.reportError(e.message, e)
            return NetworkResult.Error(e.message)
        }
    }

    /**
     * Returns its input unchanged, so a successful result carries "Success".
     */
    private fun wrapResponse(response: String): Any {
        return response
    }

    /**
     * Gives null only when the vector itself is null.
     */
    private fun responseToString(response: Vector<*>?): Any? {
        return response?.toString();
    }
}
