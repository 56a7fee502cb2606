/*
 * Sends one Activate SOAP call and turns the reply into a NetworkResult. activate puts every
 * parameter on a nested User object and posts the envelope to the production Auth address, or in
 * test mode to testUrl with debugging on. It then reads Status from the response: Success yields a
 * reset-password result or the mapped device list as JSON, and Error yields an ActivationError.
 * Transport and parse failures are reported and mapped to connection or general errors. Status and
 * the device list live in fields, so each call overwrites what the previous one left.
 */
package com.galnozo.myusage.data.network

import android.content.Context
import com.galnozo.myusage.MyUsageApp
import com.galnozo.myusage.R
import com.galnozo.myusage.models.entity.Activate
import com.google.gson.Gson
import java.io.IOException
import javax.inject.Inject
import org.ksoap2.SoapFault
import org.ksoap2.serialization.SoapObject
import org.ksoap2.transport.HttpTransportSE
import org.xmlpull.v1.XmlPullParserException

/**
 * Activation against the Auth endpoint. In test mode the caller-provided test URL
 * is used instead, with transport debugging enabled.
 */
class ActivationApi @Inject constructor(): BaseSoapRepository() {
    private lateinit var transport: HttpTransportSE // run activation
    private lateinit var status: String // activation status

    private var resetPasswordUrl: String? = null // reset password url

    /*activation data*/
    private val namespace = "http://www.galnozo.com/PAMS/IHD/"
    private val methodName = "Activate"
    /**
     * Cleared on each call that gets a non-empty response, then refilled and serialized to JSON as
     * the Success payload.
     */
    private val activatedDevices = ArrayList<Activate>() // returned activated devices
    private val activation = Activate() // device mapped from the response
    private val soapAddress = "https://www.myusage.com/api/prod/3/Auth"


    /*
    * call activation
    * set provided credentials in properties
    * create activation request
    * call web service via httpTransport
    * receive result and parse it
    * return activated devices
    * */
    fun activate(context: Context, parameters: Map<String, String>, isTestMode: Boolean, testUrl: String): NetworkResult<String> { // params - activation method params and credentials
        val gson = Gson()
        val SOAP_ACTION = namespace+methodName
        val request = SoapObject(namespace, methodName)
        val soapUser = SoapObject("", "User")

        // add WebService properties
        for (entry in parameters) {
            // Each map entry becomes one attribute of the single User element rather than a child
            // property.
            soapUser.addAttribute(entry.key, entry.value)
        }
        request.addSoapObject(soapUser)

        // create envelope
        val envelope = createEnvelope()
        envelope.setOutputSoapObject(request)

        // call WebService via proxy
        transport = if (isTestMode) HttpTransportSE(testUrl).apply { debug = true } else HttpTransportSE(soapAddress)
        try {
            transport.call(SOAP_ACTION, envelope)
        } catch (exception: Exception) {
            MyUsageApp.reportError(exception.message, exception)
            // Parser, null-pointer and I/O failures count as connectivity problems; any other
            // exception becomes a generic Error.
            val isNetworkError = exception is XmlPullParserException ||
                exception is NullPointerException ||
                exception is IOException
            return if (isNetworkError) {
                NetworkResult.ConnectionError(exception.message)
            } else {
                NetworkResult.Error(exception.message)
            }
        }

        // parse result
        val result: SoapObject
        try {
            result = envelope.response as SoapObject
        } catch (exception: SoapFault) {
            MyUsageApp.reportError(exception.message, exception)
            return NetworkResult.ConnectionError(exception.message)
        } catch (exception: Exception) {
            MyUsageApp.reportError(exception.message, exception)
            return NetworkResult.Error(exception.message)
        }
        // An empty response object is treated as a server failure and reported with the localized
        // server error message.
        if (result.propertyCount != 0) {
            activatedDevices.clear()
            if (result.getPropertyAsString("Status").length > 0) {
                status = result.getPropertyAsString("Status")
            } else {
                status = ""
            }
            // Some replies fall through to a Success whose JSON is an empty list: any status other
            // than Success or Error, and a Success that has an empty ResetPasswordURL or neither
            // ResetPasswordURL nor MobileDevices.
            if (status == "Success") {
                if (result.hasProperty("ResetPasswordURL")) {
                    if (result.getPropertyAsString("ResetPasswordURL") != null && result.getPropertyAsString("ResetPasswordURL").length > 0) {
                        resetPasswordUrl = result.getPropertyAsString("ResetPasswordURL")
                        return NetworkResult.ActivationResetPassword(resetPasswordUrl!!)
                    }
                } else if (result.hasProperty("MobileDevices")) {
                    val mobileDevices = result.getProperty("MobileDevices") as SoapObject
                    val devicesCount = mobileDevices.propertyCount
                    activatedDevices.clear()
                    for (i in 0 until devicesCount) {
                        val device = mobileDevices.getProperty(i) as SoapObject
                        val activation = Activate()
                        // A missing UserName parameter becomes the text null through toString.
                        activation.loginId = parameters["UserName"].toString()
                        // Devices whose mapping returns false are dropped from the list.
                        if (activation.mapSoapObject(device)) {
                            activatedDevices.add(activation)
                        }
                    }
                }
            } else if (status == "Error") {
                var errorMsg = result.getPropertyAsString("Message")
                // When the reply has exactly three properties, GenericMessage replaces Message as
                // the reported text.
                if (result.propertyCount == 3) {
                    errorMsg = result.getPropertyAsString("GenericMessage")
                }
                return NetworkResult.ActivationError(errorMsg, null)
            }

            // map JSON
            val activatedDevicesJson = gson.toJson(activatedDevices)
            return NetworkResult.Success(activatedDevicesJson)
        } else {
            return NetworkResult.ConnectionError(context.getString(R.string.server_error_message))
        }
    }
}
