/*
 * Room entity storing one outage report per row, linked to a meter, with optional account and date
 * fields.
 */
package com.galnozo.myusage.models.entity

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * A null id lets Room generate the key on insert.
 */
@Entity
data class OutageV3(

    @ColumnInfo(name = "outageId")
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null,

    @NonNull
    @ColumnInfo
    var meterId: String = "",

    @ColumnInfo
    var accountLogin: String? = null,

    @ColumnInfo
    var accountId: String? = null,

    @ColumnInfo
    var reportDate: Date? = null

)
