/*
 * Builds and sends the e-bill SOAP requests, and turns each outcome into a NetworkResult holding a
 * String. A caller picks an EBillMethod subtype, builds its parameter map with that subtype's
 * buildParams, and passes both to executeSoapCall. That method wraps the map in a SoapObject,
 * posts it to the test or production endpoint, and maps any failure to a result class. For
 * GetEbillData, the reply's attributes are copied into one EBill and serialized to JSON with Gson;
 * for any other method, the reply is read as a primitive and returned as a boolean string.
 */
package com.galnozo.myusage.data.network

import com.galnozo.myusage.MyUsageApp
import com.galnozo.myusage.models.EBill
import com.google.gson.Gson
import java.io.IOException
import java.util.HashMap
import javax.inject.Inject
import org.ksoap2.SoapFault
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapPrimitive
import org.ksoap2.transport.HttpTransportSE
import org.xmlpull.v1.XmlPullParserException

class GetEBillDataApi @Inject constructor() : BaseSoapRepository() {
    /**
     * Serves both as the request namespace and as the prefix of the SOAP action, which is this
     * value followed by the method name, such as GetEbillData.
     */
    private val namespace: String = "http://www.galnozo.com/PAMS/IHD/"

    /**
     * Replaced at every executeSoapCall before call() runs, so it is always initialized when used;
     * it keeps the transport of the latest call.
     */
    private lateinit var httpTransport: HttpTransportSE

    private val testUrl: String = "https://testv2.myusage.com/ws/ihd2.asmx"
    private val productionUrl: String = "https://www.myusage.com/ws/ihd2.asmx"

    /**
     * The methodName string is what goes on the wire, and it is also what executeSoapCall compares
     * to choose how to read the reply; the shown code does not use the type parameter.
     */
    sealed class EBillMethod<T>(val methodName: String) {
        class GetEBillData : EBillMethod<String>("GetEbillData") {
            companion object {
                @JvmStatic
                fun buildParams(
                    deviceId: String,
                    token: String,
                    accountID: String,
                    deviceName: String
                ): HashMap<String, String> {
                    // Keys must match the service's parameter names exactly, including
                    // capitalization.
                    return hashMapOf(
                        "device" to deviceId,
                        "token" to token,
                        "AccountID" to accountID,
                        "DeviceName" to deviceName
                    )
                }
            }
        }

        class UpdateEBillData : EBillMethod<String>("UpdateEbillData") {
            companion object {
                @JvmStatic
                fun buildParams(
                    deviceId: String, token: String, accountID: String, eBillEnabled: Boolean,
                    eBillEmail: String, print: Boolean, eBillPushEnabled: String, eBillPushDevice: String,
                    eBillPushDeviceName: String
                ): HashMap<String, String> {
                    // Booleans become "true" or "false" through string templates, while
                    // eBillPushEnabled is passed on as the caller's own string.
                    return hashMapOf(
                        "device" to deviceId,
                        "token" to token,
                        "AccountID" to accountID,
                        "eBillEnabled" to "$eBillEnabled",
                        "eBillEmail" to eBillEmail,
                        "Print" to "$print",
                        "eBillPushEnabled" to eBillPushEnabled,
                        "eBillPushDevice" to eBillPushDevice,
                        "eBillPushDeviceName" to eBillPushDeviceName
                    )
                }
            }
        }
    }

    /**
     * Reads the five attributes as strings and returns them as a one-element list of EBill, so the
     * JSON is an array holding one object; a null response yields null, which Gson writes as the
     * text null.
     */
    private fun parseEBillResponse(response: SoapObject?): Any? {
        if (response == null) {
            return null
        }
        val billsList = mutableListOf<EBill>()
        val eBillEnabled = response.getAttribute("eBillEnabled") as String
        val eBillEmail = response.getAttribute("eBillEmail") as String
        val print = response.getAttribute("Print") as String
        val eBillPushEnabled = response.getAttribute("eBillPushEnabled") as String
        val eBillPushDevice = response.getAttribute("eBillPushDevice") as String

        val eBill = EBill().apply {
            this.seteBillEnabled(eBillEnabled)
            this.seteBillEmail(eBillEmail)
            this.setPrint(print)
            this.seteBillPushEnabled(eBillPushEnabled)
            this.seteBillPushDevice(eBillPushDevice)
        }
        billsList.add(eBill)
        return billsList
    }

    /**
     * Kotlin's toBoolean is true only for "true" in any letter case: a reply of True gives true, a
     * reply of 1 or yes gives false, and a null reply gives null.
     */
    private fun parseBooleanResponse(response: SoapPrimitive?): Any? {
        return response?.toString()?.toBoolean()
    }

    /**
     * Runs the network call on the calling thread, and isTestMode selects the test endpoint with
     * debug dumps turned on; exceptions from the call and from reading envelope.response are
     * logged and returned as results.
     */
    fun executeSoapCall(
        soapMethod: EBillMethod<*>,
        params: Map<String, String>,
        isTestMode: Boolean
    ): NetworkResult<String> {

        val soapAction = namespace + soapMethod.methodName
        val methodName = soapMethod.methodName
        val request = SoapObject(namespace, methodName)
        val gson = Gson()


        // Properties are added in the map's iteration order, and every value is sent as a string.
        params.forEach { (key, value) ->
            request.addProperty(key, value)
        }

        val envelope = createEnvelope().apply {
            this.setOutputSoapObject(request)
        }

        httpTransport = if (isTestMode) {
            HttpTransportSE(testUrl).apply {
                debug = true
            }
        } else {
            HttpTransportSE(productionUrl)
        }

        try {
            // Transport failures map by type: IOException or NullPointerException becomes
            // ConnectionError, XmlPullParserException becomes GetAccountInvalidToken, and anything
            // else becomes Error, each carrying the exception message.
            httpTransport.call(soapAction, envelope)
        } catch (e: Exception) {
            MyUsageApp.logError(e.message, e)
            return when (e) {
                // device don't have the internet connectivity
                is IOException, is NullPointerException -> {
                    NetworkResult.ConnectionError(e.message)
                }
                is XmlPullParserException -> {
                    NetworkResult.GetAccountInvalidToken(e.message)
                }
                else -> {
                    NetworkResult.Error(e.message)
                }
            }
        }

        // The branch is chosen by the method name string, not by the subtype, so only GetEbillData
        // expects a SoapObject; every other method, such as UpdateEbillData, expects a
        // SoapPrimitive.
        return if (soapMethod.methodName == "GetEbillData") {
            val response = try {
                // Reading response raises SoapFault when the service returned a fault, which is
                // reported as an invalid token; a reply of another shape fails the cast and
                // becomes a generic Error.
                envelope.response as SoapObject
            } catch (e: SoapFault) {
                MyUsageApp.logError(e.message, e)
                return NetworkResult.GetAccountInvalidToken(e.message)
            } catch (e: Exception) {
                MyUsageApp.logError(e.message, e)
                return NetworkResult.Error(e.message)
            }
            val result = gson.toJson(parseEBillResponse(response))
            NetworkResult.Success(result)
        } else {
            val response = try {
                envelope.response as SoapPrimitive
            } catch (e: SoapFault) {
                MyUsageApp.logError(e.message, e)
                return NetworkResult.GetAccountInvalidToken(e.message)
            } catch (e: Exception) {
                MyUsageApp.logError(e.message, e)
                return NetworkResult.Error(e.message)
            }
            // Calling toString on the nullable Boolean gives "true", "false" or "null", and that
            // string is the Success payload.
            val result = parseBooleanResponse(response).toString()
            NetworkResult.Success(result)
        }

    }
}
