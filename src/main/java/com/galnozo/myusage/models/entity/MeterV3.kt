/*
 * Room row of the metersV3 table, keyed by meterId, that can also fill itself from a SOAP response
 * object. mapFromSoapObject overwrites pamsMeterId, meterId and serviceType from required
 * attributes and both location fields from optional ones. It leaves accountLogin and accountId
 * untouched.
 */
package com.galnozo.myusage.models.entity

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.galnozo.myusage.GlobalConstants

import org.ksoap2.serialization.SoapObject

@Entity(tableName = "metersV3")
data class MeterV3(
    @NonNull @ColumnInfo @PrimaryKey var meterId: String = "",
    @ColumnInfo var accountLogin: String? = null,
    @ColumnInfo var accountId: String? = null,
    @ColumnInfo var pamsMeterId: String? = null,
    @ColumnInfo var serviceType: String? = null,
    @ColumnInfo var locationLat: String? = null,
    @ColumnInfo var locationLong: String? = null
) {

    /**
     * fills this Meter from the specified attributes of a SoapObject;
     * missing location attributes become empty strings
     *
     * @param object the SoapObject to be mapped
     */
    fun mapFromSoapObject(`object`: SoapObject): Boolean {
        // Each cast throws unless the attribute value is a non-null String, and fields set before
        // a failing cast keep their new values.
        pamsMeterId = `object`.getAttribute(GlobalConstants.pamsMeterId) as String
        meterId = `object`.getAttribute(GlobalConstants.meterId) as String
        serviceType = `object`.getAttribute(GlobalConstants.service) as String
        locationLat = if (`object`.hasAttribute(GlobalConstants.locationLat)) {
            `object`.getAttribute(GlobalConstants.locationLat) as String
        } else {
            ""
        }
        locationLong = if (`object`.hasAttribute(GlobalConstants.locationLon)) {
            `object`.getAttribute(GlobalConstants.locationLon) as String
        } else {
            ""
        }
        return true
    }
}
