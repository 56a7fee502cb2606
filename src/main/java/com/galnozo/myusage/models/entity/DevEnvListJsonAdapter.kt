/*
 * Decodes the outermost object. Its only known key, "data", goes to the DevEnvData adapter that
 * Moshi provides, giving the path DevEnvList → DevEnvData → Map<String, DevEnv>. Both levels
 * require their key, so a response without "data" or without "environments" fails to decode.
 */
package com.galnozo.myusage.models.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DevEnvListJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DevEnvList>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data")

  private val devEnvDataAdapter: JsonAdapter<DevEnvData> = moshi.adapter(DevEnvData::class.java,
      emptySet(), "data")

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("DevEnvList").append(')') }

  override fun fromJson(reader: JsonReader): DevEnvList {
    var data_: DevEnvData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null value fails here with an unexpectedNull error.
        0 -> data_ = devEnvDataAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("data_", "data", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This check runs only after the whole object has been read. It throws when "data" was never
    // present, for example on input of {}.
    return DevEnvList(
        data = data_ ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: DevEnvList?) {
    // Writing a null DevEnvList directly is rejected; callers must use nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    devEnvDataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
