/*
 * Room entity holding push-registration details in the registered_push table, one row per
 * accountId.
 */
package com.galnozo.myusage.models.entity

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * authToken and stackUrl have no Kotlin defaults, so every construction must supply them; their
 * empty-text defaults act only at the SQL level.
 */
@Entity(tableName = "registered_push")
data class RegisteredPush(

    @NonNull
    @ColumnInfo
    @PrimaryKey
    var accountId: String = "",

    @ColumnInfo
    var accountLogin: String? = null,

    @ColumnInfo
    var pushToken: String? = null,

    @ColumnInfo
    var currentOSVersion: Int = 0,

    @ColumnInfo
    var currentAppVersionName: String? = null,

    @ColumnInfo(defaultValue = "''")
    val authToken: String,

    @ColumnInfo(defaultValue = "''")
    val stackUrl: String

)
