/*
 * An account as the hybrid UI uses it, with Parcelable written by hand. writeToParcel writes
 * accountId on its own, then every other string in a fixed order as one string array, then every
 * flag in a fixed order as one boolean array. createFromParcel reads the same three values and
 * rebuilds the account by array index, so the order in strings and flags defines the parcel
 * format.
 */
package com.galnozo.myusage.ui.v2hybrid.model

import android.os.Parcel
import android.os.Parcelable

/**
 * An account as the hybrid UI sees it, built by DataMappers from the stored V2 or V3 account.
 */
data class Account(
    val accountId: String,
    val accountLogin: String?,
    val ownerName: String?,
    val isPrepaid: String?,
    val displayUsageInDollars: Boolean,
    val displayTemperature: Boolean,
    val displayTemperatureBy: String?,
    val displayPayment: Boolean,
    val displayOutage: Boolean,
    val displayHourly: Boolean,
    val displayRate: Boolean,
    val message: String?,
    val outageURL: String?,
    val alertVersion: String?,
    val alertToken: String?,
    val outageElectricExtraInfo: Boolean,
    val outageWaterSelect: Boolean,
    val outageGasSelect: Boolean,
    val displayBillData: Boolean,
    val displayAutoPay: Boolean,
    val eBillScreenEnabled: Boolean,
    val eBillScreenEnableBoth: Boolean,
    val displayEbillPrintEnabled: Boolean,
    val utilityRef: String?,
    val cisBalance: String?,
    val unpaidBalance: String?,
    val recoverPercent: String?,
    val daysLeft: String?,
    val retailPaymentsUrl: String?,
    val estBillToDate: String?,
    val estBillLow: String?,
    val estBillHigh: String?,
    val billDueDate: String?,
    val cisCurrentCharges: String?,
    val cisPastDue: String?,
    val accountIsMigrated: Boolean,
    val accountStatus: String?,
    val appWebUIURL: String?,
    val MUHomePath: String?,
    val MUHistoryPath: String?,
    val MUAlertsPath: String?,
    val MUPaymentHistoryPath: String?
) : Parcelable {
    /**
     * Aliases set in the constructor, so a copy made with copy() recomputes them from its own
     * values.
     */
    val id: String = accountId
    val login: String? = accountLogin
    val name: String? = ownerName
    val ssoUrl: String? = appWebUIURL
    val testUtility: String? = utilityRef

    /**
     * 26 entries, read back as s[0] to s[25]. Adding or moving a field means changing this order
     * and createFromParcel together.
     */
    private fun strings() = arrayOf(accountLogin, ownerName, isPrepaid, displayTemperatureBy, message, outageURL,
        alertVersion, alertToken, utilityRef, cisBalance, unpaidBalance, recoverPercent, daysLeft, retailPaymentsUrl,
        estBillToDate, estBillLow, estBillHigh, billDueDate, cisCurrentCharges, cisPastDue, accountStatus,
        appWebUIURL, MUHomePath, MUHistoryPath, MUAlertsPath, MUPaymentHistoryPath)

    /**
     * 15 entries, read back as b[0] to b[14], with the same rule as strings.
     */
    private fun flags() = booleanArrayOf(displayUsageInDollars, displayTemperature, displayPayment, displayOutage,
        displayHourly, displayRate, outageElectricExtraInfo, outageWaterSelect, outageGasSelect, displayBillData,
        displayAutoPay, eBillScreenEnabled, eBillScreenEnableBoth, displayEbillPrintEnabled, accountIsMigrated)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accountId)
        parcel.writeStringArray(strings())
        parcel.writeBooleanArray(flags())
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Account> {
        override fun createFromParcel(parcel: Parcel): Account {
            // accountId is never written as null, so orEmpty only adapts readString's nullable
            // type.
            val id = parcel.readString().orEmpty()
            // writeToParcel always writes both arrays, so neither read returns null. Null strings
            // inside the array come back as null.
            val s = parcel.createStringArray()!!
            val b = parcel.createBooleanArray()!!
            // Arguments follow the constructor order. For example, s[3] is displayTemperatureBy
            // because strings puts it fourth, and b[14] is accountIsMigrated.
            return Account(id, s[0], s[1], s[2], b[0], b[1], s[3], b[2], b[3], b[4], b[5], s[4], s[5], s[6], s[7],
                b[6], b[7], b[8], b[9], b[10], b[11], b[12], b[13], s[8], s[9], s[10], s[11], s[12], s[13], s[14],
                s[15], s[16], s[17], s[18], s[19], b[14], s[20], s[21], s[22], s[23], s[24], s[25])
        }

        override fun newArray(size: Int): Array<Account?> = arrayOfNulls(size)
    }
}
