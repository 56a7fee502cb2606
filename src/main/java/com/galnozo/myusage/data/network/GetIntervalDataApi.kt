/*
 * Fetches interval usage for one meter over SOAP and returns it as a JSON list of HourlyUsage.
 * buildParams formats the request fields, rendering the date through IMapSoapObject.dateFormat.
 * fetchIntervals sends them to the test or production endpoint and maps transport and fault errors
 * to NetworkResult classes. Each child of the reply's Intervals object goes through a single
 * IntervalUsageMapper built from the meter and account ids, and the hourly rows are concatenated
 * in order.
 */
package com.galnozo.myusage.data.network

import com.galnozo.myusage.MyUsageApp
import com.galnozo.myusage.models.HourlyUsage
import com.galnozo.myusage.models.ws.IMapSoapObject
import com.galnozo.myusage.models.ws.IntervalUsageMapper
import com.google.gson.Gson
import java.io.IOException
import java.util.Date
import java.util.HashMap
import javax.inject.Inject
import org.ksoap2.SoapFault
import org.ksoap2.serialization.SoapObject
import org.ksoap2.transport.HttpTransportSE
import org.xmlpull.v1.XmlPullParserException

class GetIntervalDataApi @Inject constructor() : BaseSoapRepository() {
    private val namespace: String = "http://www.galnozo.com/PAMS/IHD/"
    private val methodName = "GetIntervalData"
    /**
     * Set anew by each fetchIntervals call before use.
     */
    private lateinit var httpTransport: HttpTransportSE

    companion object {
        @JvmStatic
        fun buildParams(
            deviceId: String,
            token: String,
            pamsMeterId: String,
            lastDay: Date
        ): HashMap<String, String> {
            return hashMapOf(
                "device" to deviceId,
                "token" to token,
                "PAMSMeterID" to pamsMeterId,
                "LastDay" to IMapSoapObject.dateFormat.format(lastDay)
            )
        }
    }

    /**
     * Fetches the interval usage for a meter and returns the extracted hourly usage as JSON.
     */
    fun fetchIntervals(
        parameters: Map<String, String>,
        isTestMode: Boolean,
        pamsMeterId: String,
        accountID: String
    ): NetworkResult<String> {
        val gson = Gson()
        val soapAction = namespace + methodName
        val request = SoapObject(namespace, methodName)

        parameters.forEach { (key, value) ->
            request.addProperty(key, value)
        }

        val envelope = createEnvelope().apply {
            this.setOutputSoapObject(request)
        }

        // Test mode turns on ksoap2 debug so that the request and response dumps are kept.
        httpTransport = if (isTestMode) {
            HttpTransportSE("https://testv2.myusage.com/ws/ihd2.asmx").apply {
                debug = true
            }
        } else {
            HttpTransportSE("https://www.myusage.com/ws/ihd2.asmx")
        }

        try {
            // Failures map as in the other SOAP APIs: IO and null-pointer errors become
            // ConnectionError, XML parse errors become GetAccountInvalidToken, and all others
            // become Error.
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
            envelope.response as SoapObject
        } catch (e: SoapFault) {
            MyUsageApp.logError(e.message, e)
            return NetworkResult.GetAccountInvalidToken(e.message)
        } catch (e: Exception) {
            MyUsageApp.logError(e.message, e)
            return NetworkResult.Error(e.message)
        }

        val result = mutableListOf<HourlyUsage>()

        // These casts sit outside the try blocks, so the reply must hold an Intervals object whose
        // children are all SoapObjects; otherwise the exception reaches the caller.
        val intervalsObj = response.getProperty("Intervals") as SoapObject

        // Concatenate the hourly usage extracted from each interval of the soap response
        val hourlyUsageMapper = IntervalUsageMapper(pamsMeterId, accountID)

        // With no intervals the loop is skipped and the result is the JSON text []; with three
        // intervals yielding 24 rows each, the list holds 72 rows in interval order.
        for (j in 0 until intervalsObj.propertyCount) {

            val soapObject = intervalsObj.getProperty(j) as SoapObject
            val hourlyUsageFromInterval = hourlyUsageMapper.extractHourlyFromInterval(soapObject)

            result.addAll(hourlyUsageFromInterval)
        }

        return NetworkResult.Success(gson.toJson(result))
    }

}
