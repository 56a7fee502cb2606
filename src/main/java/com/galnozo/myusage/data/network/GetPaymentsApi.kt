/*
 * Requests payment history or a payment URL over SOAP, and returns either one as a String in a
 * NetworkResult. The caller chooses a PaymentsMethod, builds the three shared parameters with
 * buildParams, and calls fetchPayments, whose isPaymentURL flag alone decides how the reply is
 * read. With the flag set, the reply's text is returned as is. Otherwise each child of the
 * Payments object becomes a Payment with a parsed date, the amount string and the caller's account
 * id, and the list is serialized to JSON.
 */
package com.galnozo.myusage.data.network

import com.galnozo.myusage.MyUsageApp
import com.galnozo.myusage.models.Payment
import com.galnozo.myusage.models.ws.IMapSoapObject
import com.google.gson.Gson
import java.io.IOException
import java.text.ParseException
import java.util.HashMap
import javax.inject.Inject
import org.ksoap2.SoapFault
import org.ksoap2.serialization.SoapObject
import org.ksoap2.transport.HttpTransportSE
import org.xmlpull.v1.XmlPullParserException

class GetPaymentsApi @Inject constructor() : BaseSoapRepository() {

    private val namespace: String = "http://www.galnozo.com/PAMS/IHD/"

    /**
     * Overwritten at the start of every fetchPayments call.
     */
    private lateinit var httpTransport: HttpTransportSE

    private val testUrl: String = "https://testv2.myusage.com/ws/ihd2.asmx"
    private val productionUrl: String = "https://www.myusage.com/ws/ihd2.asmx"
    /**
     * Each subtype supplies only the operation name that is appended to the namespace to form the
     * SOAP action.
     */
    sealed class PaymentsMethod<T>(val methodName: String) {
        class GetPaymentsData : PaymentsMethod<String>("GetPaymentData")
        class GetPaymentsURL : PaymentsMethod<String>("GetPaymentURL")
        class GetPaymentsURL2 : PaymentsMethod<String>("GetPaymentURL2")
    }

    companion object {
        @JvmStatic
        fun buildParams(
            deviceId: String,
            token: String,
            accountID: String,
        ): HashMap<String, String> {
            return hashMapOf(
                "device" to deviceId,
                "token" to token,
                "AccountID" to accountID,
            )
        }
    }

    /**
     * isPaymentURL, not soapMethod, decides how the reply is read: with true, the raw reply text
     * is returned for whichever method was called.
     */
    fun fetchPayments(
        soapMethod: PaymentsMethod<*>,
        params: Map<String, String>,
        accountId: String,
        isTestMode: Boolean,
        isPaymentURL: Boolean
    ): NetworkResult<String> {
        val soapAction = namespace + soapMethod.methodName
        val methodName = soapMethod.methodName
        val request = SoapObject(namespace, methodName)
        val gson = Gson()

        params.forEach { (key, value) ->
            request.addProperty(key, value)
        }

        val envelope = createEnvelope().apply {
            this.setOutputSoapObject(request)
        }

        httpTransport = if (isTestMode) {
            HttpTransportSE(testUrl).apply { debug = true }
        } else {
            HttpTransportSE(productionUrl)
        }

        try {
            // Transport errors become ConnectionError, GetAccountInvalidToken or Error by
            // exception type, as in the other SOAP APIs.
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

        val response = try {
            // The early return sits inside the try, so a SoapFault raised while reading a URL
            // reply is still mapped to GetAccountInvalidToken.
            if (isPaymentURL) {
                val response = envelope.response.toString()
                return NetworkResult.Success(response)
            }

            envelope.response as SoapObject
        } catch (e: SoapFault) {
            MyUsageApp.logError(e.message, e)
            return NetworkResult.GetAccountInvalidToken(e.message)
        } catch (e: Exception) {
            MyUsageApp.logError(e.message, e)
            return NetworkResult.Error(e.message)
        }

        val result = mutableListOf<Payment>()

        // The reply must contain a Payments object whose children are all SoapObjects; these casts
        // are outside the try blocks.
        val payments = response.getProperty("Payments") as SoapObject

        for (i in 0 until payments.propertyCount) {
            val paymentObj = payments.getProperty(i) as SoapObject
            val payment = Payment()
            val posted = paymentObj.getAttribute("Posted") as String
            // An unparsable Posted value is only printed, and the payment is still added with
            // paymentDate not set by this code.
            try {
                payment.paymentDate = IMapSoapObject.dateFormat.parse(posted)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            payment.amount = paymentObj.getAttribute("Amount") as String
            // The account id comes from the caller rather than from the reply, so every payment in
            // the list carries the same id.
            payment.setAccountId(accountId)
            result.add(payment)
        }

        return NetworkResult.Success(gson.toJson(result))
    }

}
