/*
 * Converts DevEnv to and from JSON. fromJson matches each key against a fixed option list and
 * routes it to one of three shared delegate adapters. Unknown keys are skipped, and every field is
 * optional. toJson writes the five names in declaration order, and the writer's serializeNulls
 * setting decides how null fields are written.
 */
package com.galnozo.myusage.models.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class DevEnvJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DevEnv>() {
  /**
   * The index of each name must match its branch in fromJson (0 = auth_url … 4 =
   * email_extensions). Reordering this list without changing the branches would put values into
   * the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("auth_url",
      "forgot_password_url",
      "register_url",
      "alert_url",
      "email_extensions")

  /**
   * A single nullable String adapter serves all three URL fields.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "envAuthURL")

  private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      String::class.java), emptySet(), "alertURL")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "emailExtensions")

  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("DevEnv").append(')') }

  /**
   * All locals start as null, so a missing key and an explicit JSON null give the same result. If
   * a key appears twice, the later value overwrites the earlier one.
   */
  override fun fromJson(reader: JsonReader): DevEnv {
    var envAuthURL: String? = null
    var forgotPasswordURL: String? = null
    var registerURL: String? = null
    var alertURL: Map<String, String>? = null
    var emailExtensions: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> envAuthURL = nullableStringAdapter.fromJson(reader)
        1 -> forgotPasswordURL = nullableStringAdapter.fromJson(reader)
        2 -> registerURL = nullableStringAdapter.fromJson(reader)
        3 -> alertURL = nullableMapOfStringStringAdapter.fromJson(reader)
        4 -> emailExtensions = nullableListOfStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // For example, an unexpected "beta_url": {…} is dropped together with its nested value.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // No missing-property check is needed here, because every DevEnv field is nullable.
    return DevEnv(
        envAuthURL = envAuthURL,
        forgotPasswordURL = forgotPasswordURL,
        registerURL = registerURL,
        alertURL = alertURL,
        emailExtensions = emailExtensions
    )
  }

  override fun toJson(writer: JsonWriter, value_: DevEnv?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("auth_url")
    nullableStringAdapter.toJson(writer, value_.envAuthURL)
    writer.name("forgot_password_url")
    nullableStringAdapter.toJson(writer, value_.forgotPasswordURL)
    writer.name("register_url")
    nullableStringAdapter.toJson(writer, value_.registerURL)
    writer.name("alert_url")
    nullableMapOfStringStringAdapter.toJson(writer, value_.alertURL)
    writer.name("email_extensions")
    nullableListOfStringAdapter.toJson(writer, value_.emailExtensions)
    writer.endObject()
  }
}
