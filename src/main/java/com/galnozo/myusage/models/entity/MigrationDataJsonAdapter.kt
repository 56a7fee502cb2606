/*
 * Reads and writes MigrationData as a JSON object through Moshi. fromJson loops over the object's
 * keys, sends each known key by its index in options to the String or Boolean adapter, skips
 * unknown keys, and builds the object after endObject. toJson writes the four keys in declaration
 * order. The three string fields accept null or a missing key, while activeLogin must be present
 * and non-null.
 */
package com.galnozo.myusage.models.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MigrationDataJsonAdapter(moshi: Moshi) : JsonAdapter<MigrationData>() {
  private val options: JsonReader.Options =
      JsonReader.Options.of("MUDeviceId", "MUActivationToken", "username", "activeLogin")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "MUDeviceId")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(),
      "activeLogin")

  override fun toString(): String =
      buildString(35) {
          append("GeneratedJsonAdapter(").append("MigrationData").append(')') }

  override fun fromJson(reader: JsonReader): MigrationData {
    var MUDeviceId: String? = null
    var MUActivationToken: String? = null
    var username: String? = null
    // Boxed so that null can mean the key was not seen, a state the primitive field cannot hold.
    var activeLogin: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // Null, whether written explicitly or left by a missing key, is kept as it is; a repeated
        // key keeps its last value.
        0 -> MUDeviceId = nullableStringAdapter.fromJson(reader)
        1 -> MUActivationToken = nullableStringAdapter.fromJson(reader)
        2 -> username = nullableStringAdapter.fromJson(reader)
        3 -> {
          // An explicit JSON null for activeLogin throws here, while a missing key throws when the
          // object is built below.
          activeLogin = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("activeLogin", "activeLogin", reader)
        }
      }
    }
    reader.endObject()
    return MigrationData(
        MUDeviceId = MUDeviceId,
        MUActivationToken = MUActivationToken,
        username = username,
        activeLogin = activeLogin ?: throw Util.missingProperty("activeLogin", "activeLogin", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: MigrationData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("MUDeviceId")
    nullableStringAdapter.toJson(writer, value_.MUDeviceId)
    writer.name("MUActivationToken")
    nullableStringAdapter.toJson(writer, value_.MUActivationToken)
    writer.name("username")
    nullableStringAdapter.toJson(writer, value_.username)
    writer.name("activeLogin")
    booleanAdapter.toJson(writer, value_.activeLogin)
    writer.endObject()
  }
}
