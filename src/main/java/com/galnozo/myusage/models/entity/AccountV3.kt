/*
 * Room entity for one account, filled from a ksoap2 SoapObject. mapFromSoapObject copies the
 * account's attributes first and then calls mapMetersV3. mapMetersV3 builds MeterV3 children from
 * the nested "Meters" object and stamps each one with this account's id and login. Because of that
 * order, accountId must already be set before the meters are built.
 */
package com.galnozo.myusage.models.entity

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.galnozo.myusage.GlobalConstants
import org.ksoap2.serialization.SoapObject

/**
 * accountId is the primary key and defaults to an empty string. Only constructor properties take
 * part in the generated equals, hashCode, copy and toString.
 */
@Entity(tableName = "accountsV3")
data class AccountV3(@NonNull @PrimaryKey @ColumnInfo() var accountId: String = "",
                     @ColumnInfo() var accountLogin: String? = null,
                     @ColumnInfo() var name: String? = null,
                     @ColumnInfo() var language: String? = null,
                     @ColumnInfo() var isPrepaid: String? = null,
                     @ColumnInfo() var isPrimary: String? = null,
                     @ColumnInfo() var isEnabled: Boolean = true,
                     @ColumnInfo() var balance: String? = null,
                     @ColumnInfo() var displayOutage: String? = null,
                     @ColumnInfo() var displayPayment: String? = null,
                     @ColumnInfo() var outageWaterSelect: String? = null,
                     @ColumnInfo() var outageGasSelect: String? = null,
                     @ColumnInfo() var outageElectricExtraInfo: String? = null,
                     @ColumnInfo() var outageUrl: String? = null,
                     @ColumnInfo() var retailPaymentsUrl: String? = null,
                     @ColumnInfo() var MUStackToken: String? = null,
                     @ColumnInfo() var MUHomePath: String? = null,
                     @ColumnInfo() var MUHistoryPath: String? = null,
                     @ColumnInfo() var MUAlertsPath: String? = null,
                     @ColumnInfo() var MUAlertHistoryPath: String? = null,
                     @ColumnInfo() var MUPaymentHistoryPath: String? = null) {


    // Declared in the body, so copy() and equals() ignore it. mapMetersV3 appends to it on every
    // call and never clears it.
    var meterV3s = arrayListOf<MeterV3>()

    // Walks the "Meters" child by index and keeps only the meters whose own mapping returns true.
    // If that child is not a SoapObject, the cast throws. Otherwise the method always returns
    // true.
    private fun mapMetersV3(soapObject: SoapObject): Boolean {
        val metersV3: SoapObject = soapObject.getProperty("Meters") as SoapObject

        for (i in 0 until metersV3.propertyCount) {
            val soapMeterV3 = metersV3.getProperty(i) as SoapObject
            val meterV3 = MeterV3()

            if (meterV3.mapFromSoapObject(soapMeterV3)) {
                // Copies the parent keys onto the meter. accountLogin is whatever value this
                // object already held, because mapFromSoapObject never assigns it.
                meterV3.accountId = this.accountId
                meterV3.accountLogin = this.accountLogin
                meterV3s.add(meterV3)
            }
        }
        return true
    }

    // Each attribute is cast with "as String", so a non-String value throws ClassCastException
    // rather than returning false. Only displayOutageMapUrl is checked with hasAttribute first.
    // accountLogin and isEnabled are left untouched.
    fun mapFromSoapObject(mobileDeviceSoapObject: SoapObject): Boolean {
        this.accountId = mobileDeviceSoapObject.getAttribute(GlobalConstants.accountId) as String
        this.name = mobileDeviceSoapObject.getAttribute(GlobalConstants.name) as String
        this.isPrepaid = mobileDeviceSoapObject.getAttribute(GlobalConstants.isPrepaid) as String
        this.isPrimary = mobileDeviceSoapObject.getAttribute(GlobalConstants.isPrimary) as String
        this.balance =mobileDeviceSoapObject.getAttribute(GlobalConstants.balance) as String
        this.MUAlertsPath = mobileDeviceSoapObject.getAttribute(GlobalConstants.muAlertsPath) as String
        this.MUHomePath = mobileDeviceSoapObject.getAttribute(GlobalConstants.muHomePath) as String
        this.MUHistoryPath = mobileDeviceSoapObject.getAttribute(GlobalConstants.muHistoryPath) as String
        this.MUAlertHistoryPath = mobileDeviceSoapObject.getAttribute(GlobalConstants.muAlertHistoryPath) as String
        this.MUPaymentHistoryPath = mobileDeviceSoapObject.getAttribute(GlobalConstants.muPaymentHistoryPath) as String
        this.MUStackToken = mobileDeviceSoapObject.getAttribute(GlobalConstants.muStackToken) as String
        this.language = mobileDeviceSoapObject.getAttribute(GlobalConstants.language) as String
        if (mobileDeviceSoapObject.hasAttribute(GlobalConstants.displayOutageMapUrl))
            this.outageUrl = mobileDeviceSoapObject.getAttribute(GlobalConstants.displayOutageMapUrl) as String
        else this.outageUrl = ""
        this.retailPaymentsUrl = mobileDeviceSoapObject.getAttribute(GlobalConstants.retailPaymentUrl) as String
        this.outageElectricExtraInfo = mobileDeviceSoapObject.getAttribute(GlobalConstants.outageElectricExtraInfo) as String
        this.outageWaterSelect = mobileDeviceSoapObject.getAttribute(GlobalConstants.outageWaterSelect) as String
        this.outageGasSelect = mobileDeviceSoapObject.getAttribute(GlobalConstants.outageGasSelect) as String
        this.displayPayment = mobileDeviceSoapObject.getAttribute(GlobalConstants.displayPayment) as String
        this.displayOutage = mobileDeviceSoapObject.getAttribute(GlobalConstants.displayOutage) as String

        //Nested Objects
        mapMetersV3(mobileDeviceSoapObject)

        // The method always returns true. Failures show up only as exceptions thrown during
        // mapping.
        return true
    }
}
