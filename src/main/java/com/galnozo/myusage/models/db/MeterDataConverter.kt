/*
 * Lets Room store a list of meters in one column by handing both directions to the entity
 * package's TypeConverter. A new TypeConverter is created for each call.
 */
package com.galnozo.myusage.models.db

import androidx.room.TypeConverter
import com.galnozo.myusage.models.entity.MeterV3

class MeterDataConverter {

    @TypeConverter
    fun toJson(list: List<MeterV3>): String =
        com.galnozo.myusage.models.entity.TypeConverter().toJson(list)

    @TypeConverter
    fun toList(json: String?): ArrayList<MeterV3> =
        com.galnozo.myusage.models.entity.TypeConverter().toList(json)
}
