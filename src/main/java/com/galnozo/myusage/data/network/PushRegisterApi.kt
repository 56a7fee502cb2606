/*
 * Registers or unregisters a device for push notifications with a SOAP call and reduces the reply
 * to success or failure. createParams builds an ordered map with one of two key sets.
 * sendRegistration adds those entries as request properties, then picks the method from isRegister
 * and the endpoint from isV3 and isTestMode, and posts. The transport and soapAction live in
 * fields that are reassigned on each call. Exceptions map to ConnectionError,
 * GetAccountInvalidToken or Error, and each one is passed to MyUsageApp.reportError first.
 */
package com.galnozo.myusage.data.network

import android.os.Build
import com.galnozo.myusage.GlobalConstants
import com.galnozo.myusage.MyUsageApp
import com.galnozo.myusage.utils.StringUtils
import java.io.IOException
import javax.inject.Inject
import org.ksoap2.SoapFault
import org.ksoap2.serialization.SoapObject
import org.ksoap2.transport.HttpTransportSE
import org.xmlpull.v1.XmlPullParserException

/**
 * Api to register and unregister push notifications with the server.
 */
class PushRegisterApi @Inject constructor() : BaseSoapRepository() {
    private val alertsUrl = "https://www.meterportal.example/api/prod/3/Alerts"
    private val registerMethod = "PushRegister"
    private val unregisterMethod = "PushUnRegister"
    private lateinit var transport: HttpTransportSE;
    private lateinit var soapAction: String

    fun sendRegistration(
        parameters: Map<String, String>,
        isTestMode: Boolean,
        isV3: Boolean,
        isRegister: Boolean,
        stackUrl: String
    ): NetworkResult<String> {
        val request: SoapObject

        if (isRegister) {
            // The alerts URL serves as the namespace, and the action is that URL with the method
            // name appended directly.
            soapAction = alertsUrl + registerMethod;
            request = SoapObject(alertsUrl, registerMethod)
        } else {
            soapAction = alertsUrl + unregisterMethod;
            request = SoapObject(alertsUrl, unregisterMethod)
        }

        // Add soap params to request
        for ((key, value) in parameters) {
            request.addProperty(key, value)
        }

        val envelope = createEnvelope()
        envelope.setOutputSoapObject(request)

        if (isTestMode) {
            // With isV3, both modes use stackUrl plus "/soap/api"; without it, test mode uses the
            // dev constant and production uses a fixed address. Test mode also turns on transport
            // debug.
            transport = if (isV3) HttpTransportSE(stackUrl + "/soap/api") else HttpTransportSE(
                GlobalConstants.ALERTS_DEV_URL
            )
            transport.debug = true
        } else {
            transport = if (isV3) HttpTransportSE(stackUrl + "/soap/api") else HttpTransportSE(
                "https://www.meterportal.example/api/prod/3/Alerts"
            )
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
            // The reply is reduced to its text and matched against lowercase "success" as a
            // substring, so "registered success" passes but "Success" becomes Error("failed"). A
            // fault body makes reading response throw SoapFault.
            val response = envelope.response.toString()
            return if (response.contains("success")) {
                NetworkResult.Success("success");
            } else {
                NetworkResult.Error("failed");
            }
        } catch (fault: SoapFault) {
            MyUsageApp.reportError(fault.message, fault)
            return NetworkResult.GetAccountInvalidToken(fault.message)
        } catch (e: Exception) {
            MyUsageApp.reportError(e.message, e)
            return NetworkResult.Error(e.message)
        }
    }

    companion object {
        @JvmStatic
        fun createParams(
            isPushRegister: Boolean,
            deviceId: String,
            token: String,
            pushToken: String,
            isJEA: Boolean,
            isActiveMigration: Boolean,
            oldDeviceId: String,
            isV2: Boolean,
        ): HashMap<String, String> {

            // LinkedHashMap keeps insertion order, so properties are sent in the order written
            // below. It still satisfies the declared HashMap return type because it extends
            // HashMap.
            val params = LinkedHashMap<String, String>()

            if (isPushRegister) {
                // Removes the characters | ? * < " : > + [ ] ( ) / ' from the device name; for
                // example "Pixel (7)" becomes "Pixel 7".
                params["DeviceName"] = StringUtils.getDeviceName()
                    .replace("[|?*<\":>+\\[\\]()/']".toRegex(), "");
                params["DeviceId"] = deviceId
                params["OS"] = "Android"
                // OSVersion is the numeric SDK level rather than a release name.
                params["OSVersion"] = Build.VERSION.SDK_INT.toString()
                params["AppVersion"] =
                    "3.3.9" + "(" + 155 + ")"
                params["PushGateway"] = "GCM"
                params["token"] = token;
                params["PushToken"] = pushToken

                // AppName is sent only when isV2 is set, and isJEA picks its value. OldDeviceId is
                // added only for an active migration.
                if (isV2) params["AppName"] =
                    if (isJEA) "JEAMyWay" else "MyUsage";
                if (isActiveMigration) {
                    params["OldDeviceId"] = oldDeviceId
                }
            } else {
                // Unregistering sends only the token, the device id and the same fixed app version
                // string as the register branch.
                params["token"] = token
                params["DeviceId"] = deviceId
                params["AppVersion"] =
                    "3.3.9" + "(" + 155 + ")"
            }

            return params
        }
    }
}
