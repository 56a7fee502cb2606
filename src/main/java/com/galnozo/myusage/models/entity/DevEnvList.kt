/*
 * Moshi model for the outer response; its required "data" key holds DevEnvData.
 */
package com.galnozo.myusage.models.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DevEnvList(
        @Json(name = "data") val data: DevEnvData)
