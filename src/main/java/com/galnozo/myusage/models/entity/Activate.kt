/*
 * Room entity storing one activation record per loginId, filled from a ksoap2 SoapObject response
 * through mapSoapObject.
 */
package com.galnozo.myusage.models.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.galnozo.myusage.GlobalConstants
import org.ksoap2.serialization.SoapObject

@Entity
data class Activate(

        @PrimaryKey
        @ColumnInfo
        var loginId: String = "",

        @ColumnInfo
        var utility: String? = null,

        @ColumnInfo
        var stackUrl: String? = null,

        @ColumnInfo
        var activationToken: String? = null,

        @ColumnInfo
        var consumerRating: String? = null
) {
    /**
     * Copies the activation fields from the SOAP response; always returns true.
     */
    fun mapSoapObject(mobileDeviceSoapObject: SoapObject): Boolean {
        // Property names come from GlobalConstants. loginId is never assigned here, so the primary
        // key keeps whatever value the caller set before the row is saved.
        utility = mobileDeviceSoapObject.getPropertyAsString(GlobalConstants.utility)
        stackUrl = mobileDeviceSoapObject.getPropertyAsString(GlobalConstants.stackUrl)
        activationToken = mobileDeviceSoapObject.getPropertyAsString(GlobalConstants.token)
        consumerRating =mobileDeviceSoapObject.getPropertyAsString(GlobalConstants.consumerRating)
        return true
    }
}
