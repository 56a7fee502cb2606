/*
 * Moshi model for one environment's settings: three URL strings, a string-to-string alert map and
 * a list of email extensions, each nullable so missing keys decode as null.
 */
package com.galnozo.myusage.models.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DevEnv(
        @Json(name = "auth_url") var envAuthURL: String?,
        @Json(name = "forgot_password_url") var forgotPasswordURL: String?,
        @Json(name = "register_url") var registerURL: String?,
        @Json(name = "alert_url") var alertURL: Map<String, String>?,
        @Json(name = "email_extensions") var emailExtensions: List<String>?
)
