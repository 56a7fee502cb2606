/*
 * Moshi model whose required "environments" object maps string keys to DevEnv entries.
 */
package com.galnozo.myusage.models.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class DevEnvData(
        @Json(name = "environments") val envData: Map<String, DevEnv>
)
