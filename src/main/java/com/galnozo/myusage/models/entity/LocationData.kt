/*
 * Holds a latitude and longitude, both as strings, under JSON keys of the same names.
 */
package com.galnozo.myusage.models.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LocationData(
    @Json(name = "latitude") val latitude: String,
    @Json(name = "longitude") val longitude: String
)
