/*
 * Room converters that store a Date as epoch milliseconds and read it back; null maps to null in
 * both directions.
 */
package com.galnozo.myusage.models.db

import androidx.room.TypeConverter
import java.util.Date

class SubAccountConverter {

    @TypeConverter
    fun dateToTimeStamp(date: Date?) = date?.time

    @TypeConverter
    fun fromTimeStamp(value: Long?) = value?.let { Date(it) }
}
