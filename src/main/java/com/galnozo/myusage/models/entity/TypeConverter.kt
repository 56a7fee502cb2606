/*
 * Room type converters that turn Dates into epoch-millisecond Longs and MeterV3 lists into Gson
 * JSON text, each with its reverse.
 */
package com.galnozo.myusage.models.entity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Date

class TypeConverter {

    @androidx.room.TypeConverter
    fun dateToTimeStamp(date: Date?) = date?.time

    @androidx.room.TypeConverter
    fun fromTimeStamp(value: Long?) = value?.let { Date(it) }

    @androidx.room.TypeConverter
    fun toJson(list: List<MeterV3>): String {
        val type = object : TypeToken<List<MeterV3>>() {}.type
        return Gson().toJson(list, type)
    }

    @androidx.room.TypeConverter
    fun toList(json: String?): ArrayList<MeterV3> {
        // Null or empty text yields a fresh empty list instead of going to Gson.
        if (json.isNullOrEmpty()) return ArrayList()

        val listType = object : TypeToken<ArrayList<MeterV3>>() {}.type
        return Gson().fromJson(json, listType)
    }

}
