/*
 * Converts LocationData to and from a JSON object with Moshi. fromJson scans the object's keys,
 * matches each against a fixed option list, and builds the object only after both fields have been
 * read. toJson writes the two keys in a fixed order. Both fields share one String adapter taken
 * from the Moshi instance.
 */
package com.galnozo.myusage.models.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LocationDataJsonAdapter(moshi: Moshi) : JsonAdapter<LocationData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("latitude", "longitude")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "latitude")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("LocationData").append(')') }

  override fun fromJson(reader: JsonReader): LocationData {
    var latitude: String? = null
    var longitude: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, so 0 is latitude and 1 is longitude; any
      // other key gives -1 and its value is skipped. If a key repeats, its last value wins.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          latitude = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude", "latitude",
              reader)
        }
        1 -> {
          longitude = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude", "longitude",
              reader)
        }
      }
    }
    reader.endObject()
    // A key absent from the object leaves its local null and fails here, while an explicit JSON
    // null has already failed inside the loop.
    return LocationData(
        latitude = latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
        longitude = longitude ?: throw Util.missingProperty("longitude", "longitude", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: LocationData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("latitude")
    stringAdapter.toJson(writer, value_.latitude)
    writer.name("longitude")
    stringAdapter.toJson(writer, value_.longitude)
    writer.endObject()
  }
}
