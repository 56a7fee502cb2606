/*
 * Converts stored V2 account and meter models, and V3 account entities, into the hybrid UI's
 * Account and Meter models. The conversions are member extension functions, so callers must run
 * them inside the scope of an injected DataMappers instance, for example with(dataMappers) {
 * v2Account.toAccount() }. Only the V3 path touches the database: it reads the matching stored V2
 * account through DatabaseHelper to take its web UI URL, while the V2 paths copy fields directly.
 */
package com.galnozo.myusage.ui.v2hybrid.data

import com.galnozo.myusage.models.entity.AccountV3
import com.galnozo.myusage.orm.DatabaseHelper
import com.galnozo.myusage.ui.v2hybrid.model.Account
import com.galnozo.myusage.ui.v2hybrid.model.Meter
import android.util.Log
import java.sql.SQLException
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Held as a singleton, so every caller shares the one DatabaseHelper it was injected with.
 */
@Singleton
class DataMappers @Inject constructor(
    private val dbHelper: DatabaseHelper
) {
    // Maps the V2 account model to the hybrid client model
    fun com.galnozo.myusage.models.Account.toAccount(): Account = Account(
        accountId = accountId,
        accountLogin = accountLogin,
        ownerName = ownerName,
        isPrepaid = isPrepaid.toString(),
        displayUsageInDollars = displayUsageInDollars,
        displayTemperature = displayTemperature,
        displayTemperatureBy = displayTemperatureBy,
        displayPayment = displayPayment,
        displayOutage = displayOutage,
        displayHourly = displayHourly,
        displayRate = displayRate,
        message = message,
        outageURL = outageURL,
        alertVersion = alertVersion,
        alertToken = alertToken,
        outageElectricExtraInfo = outageElectricExtraInfo,
        outageWaterSelect = outageWaterSelect,
        outageGasSelect = outageGasSelect,
        displayBillData = displayBillData,
        displayAutoPay = displayAutoPay,
        eBillScreenEnabled = geteBillScreenEnabled(),
        eBillScreenEnableBoth = geteBillScreenEnableBoth(),
        displayEbillPrintEnabled = iseBillPrintDisable(),
        utilityRef = utilityRef,
        cisBalance = cisBalance,
        unpaidBalance = unPaidBalance,
        recoverPercent = recoverPercent,
        daysLeft = daysLeft,
        retailPaymentsUrl = retailPaymentsUrl,
        estBillToDate= estBillToDate,
        estBillLow = estBillLow,
        estBillHigh= estBillHigh,
        billDueDate = billDueDate,
        cisCurrentCharges= cisCurrentCharges,
        cisPastDue= cisPastDue,
        accountIsMigrated= isMigrated,
        accountStatus= accountStatus,
        appWebUIURL= appWebUIURL,
        MUHomePath = "home",
        MUHistoryPath = "history",
        MUAlertsPath = "alerts",
        MUPaymentHistoryPath = "payment-history"
    )

    /**
     * Copies meter fields one to one, converting pamsMeterId with toLong; location and status pass
     * through unchanged.
     */
    fun com.galnozo.myusage.models.Meter.toMeter(): Meter {
        return Meter(
            accountId = this.accountId,
            pamsMeterId = this.pamsMeterId.toLong(),
            meterId = this.meterId,
            service = this.service,
            units = this.units,
            status = this.status,
            locationLat = this.locationLat,
            locationLon = this.locationLon
        )
    }

    /**
     * Builds a hybrid Account from a V3 entity and fills the fields the entity lacks with fixed
     * defaults: display flags true, temperature by F, status Active, no billing figures. The four
     * paths come from the entity rather than the fixed names that toAccount uses.
     */
    fun AccountV3.accountFromV3() : Account {
        var modelAccount: com.galnozo.myusage.models.Account? = null
        try {
            // Matches on the stored accountId column; duplicate rows are tolerated because only
            // the first one is used.
            val accounts = dbHelper.accountDao.queryForEq("accountId", accountId)
            modelAccount = accounts.firstOrNull()
        } catch (e: SQLException) {
            // A failed lookup is logged and mapping continues, leaving appWebUIURL null instead of
            // failing the whole conversion.
            Log.e("DataMappers", "Stored account lookup failed for V3 account mapping", e)
        }

        // displayOutage is true only for a non-null, non-empty outageUrl, so an empty string hides
        // outage UI just as null does. The string templates for ownerName and isPrepaid turn a
        // null value into the text "null".
        return Account(
            accountId = accountId,
            accountLogin = accountLogin,
            ownerName = "$name",
            isPrepaid = "$isPrepaid",
            displayUsageInDollars = true,
            displayTemperature = true,
            displayTemperatureBy = "F",
            displayPayment = true,
            displayOutage = outageUrl?.isNotEmpty() == true,
            displayHourly = true,
            displayRate = true,
            message = null,
            outageURL = outageUrl,
            alertVersion = null,
            alertToken = MUStackToken,
            outageElectricExtraInfo = outageElectricExtraInfo.toBoolean(),
            outageWaterSelect = outageWaterSelect.toBoolean(),
            outageGasSelect = outageGasSelect.toBoolean(),
            displayBillData = true,
            displayAutoPay = true,
            eBillScreenEnabled = true,
            eBillScreenEnableBoth = false,
            displayEbillPrintEnabled = false,
            utilityRef = null,
            cisBalance = null,
            unpaidBalance = null,
            recoverPercent = null,
            daysLeft = null,
            retailPaymentsUrl = null,
            estBillToDate = null,
            estBillLow = null,
            estBillHigh = null,
            billDueDate = null,
            cisCurrentCharges = null,
            cisPastDue= null,
            accountIsMigrated= false,
            accountStatus = "Active",
            MUHomePath = MUHomePath,
            MUHistoryPath = MUHistoryPath,
            MUAlertsPath = MUAlertsPath,
            MUPaymentHistoryPath = MUPaymentHistoryPath,
            appWebUIURL = modelAccount?.appWebUIURL
        )
    }
}
