/*
 * Fetches outage data over HTTP and turns the JSON into an OutageDataResponse of polygons, summed
 * customer statistics and truck markers. loadOutageData is the entry point: a blank URL returns
 * fixed sample data, otherwise downloadJson reads the body and parseOutageData builds the
 * response. The request runs synchronously on the calling thread, so on Android it must be called
 * off the main thread. Parsing errors and HTTP failures reach the caller as exceptions.
 */
package com.galnozo.myusage.ui.v2hybrid.data.repository

import com.galnozo.myusage.ui.v2hybrid.viewmodel.OutagePolygon
import com.galnozo.myusage.ui.v2hybrid.viewmodel.OutageStats
import com.galnozo.myusage.ui.v2hybrid.viewmodel.TruckMarker
import com.google.android.gms.maps.model.LatLng
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

/**
 * OutageNetworkSource — loads outage JSON from a URL.
 * Parses polygons, statistics, and truck locations.
 *
 * Usage:
 *   val outageNetworkSource = OutageNetworkSource()
 *   val response = outageNetworkSource.loadOutageData("https://outages.example/outages.json")
 */
@Singleton
class OutageNetworkSource @Inject constructor() {

    // Sample outage data (used when the URL is blank)
    private fun sampleOutageData(): OutageDataResponse {
        // The sample statistics are fixed values, not derived from the polygon below;
        // customersOutNow equals affected minus restored (150 - 25 = 125).
        val stats = OutageStats(
            totalOutages = 1,
            customersAffected = 150,
            customersRestored = 25,
            customersOutNow = 125,
            totalCalls = 30,
            callsLastHour = 5
        )

        // The first point is repeated at the end so the ring is closed.
        val outages = listOf(
            OutagePolygon(
                points = listOf(
                    LatLng(12.9716, 77.5946),
                    LatLng(12.9720, 77.6000),
                    LatLng(12.9700, 77.6000),
                    LatLng(12.9716, 77.5946)
                ),
                outageStatus = "Power Outage",
                lastUpdateTime = "Crews are on site."
            )
        )

        val trucks = listOf(
            TruckMarker(
                position = LatLng(12.9718, 77.598),
                vehicleName = "Truck #52"
            )
        )

        return OutageDataResponse(stats, outages, trucks)
    }

    // Download JSON text from a URL
    private fun downloadJson(url: String): String {

        // Lines are appended without separators, which is harmless for JSON since newlines are
        // only whitespace between tokens.
        val response = StringBuilder()
        var connection: HttpURLConnection? = null

        try {

            // Open HTTP connection
            val urlConnection = URL(url)
            // openConnection returns an HttpURLConnection for http and https URLs; other schemes
            // fail this cast.
            connection = urlConnection.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"

            // Read response body
            val reader = BufferedReader(
                InputStreamReader(connection.inputStream)
            )

            var line: String?

            while (reader.readLine().also { line = it } != null) {
                response.append(line)
            }

        } finally {
            // Disconnecting in finally releases the connection even when reading throws; for error
            // status codes getInputStream throws IOException, which propagates to the caller.
            connection?.disconnect()
        }

        return response.toString()
    }

    // Extract polygons, statistics, and truck locations from JSON
    private fun parseOutageData(jsonStr: String?): OutageDataResponse {

        // An empty body is rejected before JSONObject, which would otherwise fail with a less
        // specific JSONException.
        if (jsonStr.isNullOrEmpty()) {
            throw Exception("Received null or empty response from server.")
        }

        val rootObj = JSONObject(jsonStr)

        val outages = mutableListOf<OutagePolygon>()

        // The outages, call_summary and trucks keys are required; the get methods throw
        // JSONException when one is missing.
        val outagesData = rootObj.getJSONArray("outages")

        var totalAffected = 0
        var totalRestored = 0
        var totalOutNow = 0

        // Loop through each outage area
        for (i in 0 until outagesData.length()) {

            val outageObj = outagesData.getJSONObject(i)

            val boundaryList = outageObj.getJSONArray("boundary")
            // fieldvalue is positional: index 0 status, 1 last update text, 2 affected, 3
            // restored, 4 out now.
            val fieldData = outageObj.getJSONArray("fieldvalue")

            val polygonPoints = mutableListOf<LatLng>()

            // Convert coordinate pairs into LatLng points
            for (j in 0 until boundaryList.length()) {

                val point = boundaryList.getJSONArray(j)

                val lat = point.getDouble(0)
                val lng = point.getDouble(1)

                polygonPoints.add(LatLng(lat, lng))
            }

            val status = fieldData.getString(0)
            val updateTime = fieldData.getString(1)

            outages.add(
                OutagePolygon(
                    points = polygonPoints,
                    outageStatus = status,
                    lastUpdateTime = updateTime
                )
            )

            // Parse outage statistics
            totalAffected += fieldData.getString(2).toIntOrNull() ?: 0
            // Counts arrive as strings and unparsable ones count as 0, so affected fields "120"
            // and "n/a" across two outages give 120.
            totalRestored += fieldData.getString(3).toIntOrNull() ?: 0
            totalOutNow += fieldData.getString(4).toIntOrNull() ?: 0
        }

        val callSummary = rootObj.getJSONObject("call_summary")

        // totalOutages is the number of outage entries, while the call counts use optInt and
        // default to 0 when absent.
        val stats = OutageStats(
            totalOutages = outagesData.length(),
            customersAffected = totalAffected,
            customersRestored = totalRestored,
            customersOutNow = totalOutNow,
            totalCalls = callSummary.optInt("customer_calls"),
            callsLastHour = callSummary.optInt("calls_last_hour")
        )

        // Extract truck locations
        val trucks = mutableListOf<TruckMarker>()

        val trucksData = rootObj.getJSONArray("trucks")

        for (i in 0 until trucksData.length()) {

            val truckObj = trucksData.getJSONObject(i)

            // Truck keys are capitalised Lat, Lon and VehicleName, unlike the lowercase outage
            // keys.
            val lat = truckObj.getDouble("Lat")
            val lng = truckObj.getDouble("Lon")

            trucks.add(
                TruckMarker(
                    position = LatLng(lat, lng),
                    vehicleName = truckObj.getString("VehicleName")
                )
            )
        }

        return OutageDataResponse(stats, outages, trucks)
    }

    /**
     * Load outage / truck data from a URL.
     *
     * @param urlString Outage JSON endpoint. Pass a blank string to use sample data.
     * @return Parsed outage response containing stats, polygons, and trucks.
     */
    fun loadOutageData(urlString: String): OutageDataResponse {

        // isBlank also treats whitespace-only URLs as blank, returning sample data without any
        // network call.
        if (urlString.isBlank()) {
            return sampleOutageData()
        }

        // Download JSON response
        val jsonStr = downloadJson(urlString)

        // Parse response data
        return parseOutageData(jsonStr)
    }
}
