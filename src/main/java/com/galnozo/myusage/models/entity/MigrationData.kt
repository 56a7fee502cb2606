/*
 * Holds a device id, an activation token and a username, each nullable, plus a required
 * activeLogin flag, all mapped to JSON.
 */
package com.galnozo.myusage.models.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MigrationData(
    @Json(name = "MUDeviceId") val MUDeviceId: String?,
    @Json(name = "MUActivationToken") val MUActivationToken: String?,
    @Json(name = "username") val username: String?,
    @Json(name = "activeLogin") val activeLogin: Boolean
)
