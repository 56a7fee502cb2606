/*
 * Reads and writes DevEnvData as a JSON object with one required key, "environments". The map
 * itself is handled by the Map<String, DevEnv> adapter that Moshi supplies, which decodes each
 * entry through DevEnv's own adapter.
 */
package com.galnozo.myusage.models.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class DevEnvDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DevEnvData>() {
  /**
   * selectName returns 0 for "environments" and -1 for any other key, which matches the branches
   * in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("environments")

  private val mapOfStringDevEnvAdapter: JsonAdapter<Map<String, DevEnv>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      DevEnv::class.java), emptySet(), "envData")

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("DevEnvData").append(')') }

  override fun fromJson(reader: JsonReader): DevEnvData {
    var envData: Map<String, DevEnv>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null fails right here. An absent key instead leaves envData null and
        // fails in the check after endObject.
        0 -> envData = mapOfStringDevEnvAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("envData", "environments", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the unknown name and its whole value are skipped, so extra keys or nested objects
          // do not break parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DevEnvData(
        envData = envData ?: throw Util.missingProperty("envData", "environments", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: DevEnvData?) {
    // Only non-null values are accepted; a nullable field or root needs the nullSafe() wrapper.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("environments")
    mapOfStringDevEnvAdapter.toJson(writer, value_.envData)
    writer.endObject()
  }
}
