/*
 * Reads account, meter, login and outage rows from the local database and maps them into V2 UI
 * models through DataMappers, and refreshes the account list from the remote GetAccount call. On a
 * refresh, the token and device id become request params, the JSON reply is parsed with Gson and
 * stored through V2AccountSaver, and only then mapped and returned. Local read and write failures
 * are mostly swallowed, returning null, an empty list or nothing, while every failed refresh
 * becomes an IOException. The suspend methods move their work onto the IO dispatcher, and the
 * others run on whatever thread calls them.
 */
package com.galnozo.myusage.ui.v2hybrid.data.repository

import com.galnozo.myusage.data.network.GetAccountApi
import com.galnozo.myusage.data.network.NetworkResult
import com.galnozo.myusage.data.network.RemoteDataSource
import com.galnozo.myusage.data.repository.DeviceRepository
import com.galnozo.myusage.orm.DatabaseHelper
import com.galnozo.myusage.ui.v2hybrid.data.DataMappers
import com.galnozo.myusage.ui.v2hybrid.data.V2AccountSaver
import com.galnozo.myusage.ui.v2hybrid.model.Account
import com.galnozo.myusage.ui.v2hybrid.model.Meter
import com.galnozo.myusage.ui.v2hybrid.viewmodel.OutageHistoryItem
import com.galnozo.myusage.models.ws.Account as WsAccount
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.sql.SQLException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * A data repository for V2-specific, account-centric data operations.
 *
 * This class is responsible for fetching, saving, and refreshing data related to a specific
 * account, such as its details, associated meters, and outage history. It communicates with
 * the local DatabaseHelper and the remote RemoteDataSource and uses DataMappers for
 * V1 DB Model to V2 UI Model mapping.
 *
 * @constructor Injects all necessary dependencies.
 */
class V2AccountRepository @Inject constructor(
    private val dbHelper: DatabaseHelper,
    private val dataMappers: DataMappers,
    private val v2AccountSaver: V2AccountSaver,
    private val remoteDataSource: RemoteDataSource,
    private val deviceRepository: DeviceRepository
) {

    /**
     * Returns the first account row whose accountId matches, mapped to a UI Account. It returns
     * null both when no row matches and when the query throws SQLException, so callers cannot tell
     * these cases apart.
     */
    fun getAccount(accountId: String): Account? {
        return try {
            dbHelper.accountDao.queryBuilder()
                .where().eq("accountId", accountId)
                .queryForFirst()
                ?.let { with(dataMappers) { it.toAccount() } }
        } catch (e: SQLException) {
            Timber.d(e, "Error fetching account for ID: $accountId")
            null
        }
    }

    suspend fun getAccountWithMeters(accountId: String): Pair<Account, List<Meter>>? {
        return withContext(Dispatchers.IO) {
            try {
                // The account is looked up first, and meters are only queried if it exists. A
                // missing account therefore yields null rather than an account with an empty meter
                // list. Any exception also yields null and is not logged.
                val dbAccount = dbHelper.accountDao.queryForEq("accountId", accountId).firstOrNull()
                if (dbAccount != null) {
                    val dbMeters = dbHelper.meterDao.queryForEq("accountId", accountId)
                    val account = with(dataMappers) { dbAccount.toAccount() }
                    val meters = dbMeters.map { with(dataMappers) { it.toMeter() } }
                    Pair(account, meters)
                } else {
                    null
                }
            } catch (e: Exception) {
                null
            }
        }
    }

    suspend fun getAllAccounts(accountLogin: String): List<Account> {
        return withContext(Dispatchers.IO) {
            try {
                // An empty list means either that no rows match this login or that the query
                // failed.
                dbHelper.accountDao.queryForEq("accountLogin", accountLogin)
                    .map { with(dataMappers) { it.toAccount() } }
            } catch (e: Exception) {
                emptyList()
            }
        }
    }

    fun getLogin(accountLogin: String): com.galnozo.myusage.models.Login? {
        return try {
            // Returns the raw database Login entity unmapped, or null when there is no match or an
            // SQLException occurs.
            dbHelper.loginDao.queryBuilder()
                .where().eq("accountLogin", accountLogin)
                .queryForFirst()
        } catch (e: SQLException) {
            Timber.d(e, "Error fetching login for: $accountLogin")
            null
        }
    }

    fun getOutageHistory(accountId: String): List<OutageHistoryItem> {
        return try {
            val outageDao = dbHelper.outageDao

            val calendar = Calendar.getInstance()
            val dtToday = calendar.time
            // The window runs from three calendar months before now up to now, and between()
            // includes both ends. Calendar clamps the day to the target month's length, so adding
            // -3 months to May 31 lands on the last day of February.
            calendar.add(Calendar.MONTH, -3)
            val dtThreeMonthsAgo = calendar.time

            val builder = outageDao.queryBuilder()
            builder.where()
                .between("reportDate", dtThreeMonthsAgo, dtToday)
                .and().eq("accountId", accountId)

            val dbOutages = outageDao.query(builder.prepare())

            // Each item carries the row id as a string, the formatted report date and a fixed
            // status label, whatever the stored outage holds.
            dbOutages.map { dbOutage ->
                OutageHistoryItem(
                    dbOutage.id.toString(),
                    formatReportDate(dbOutage.reportDate),
                    "Outage Reported"
                )
            }
        } catch (e: SQLException) {
            Timber.d(e, "Error fetching outage history")
            emptyList()
        }
    }

    private fun formatReportDate(date: Date?): String {
        if (date == null) return ""
        // A null date gives an empty string. Otherwise the output is the full month name, a
        // two-digit day, the year, and 12-hour time with an AM/PM marker in the device locale. A
        // new formatter is built on each call because SimpleDateFormat is not thread-safe.
        return SimpleDateFormat("MMMM dd, yyyy h:mm a", Locale.getDefault()).format(date)
    }

    suspend fun getRefreshedAccounts(loginId: String, token: String, isTestMode: Boolean): List<Account> {
        return withContext(Dispatchers.IO) {
            // The device id from DeviceRepository is sent along with the token. Every non-success
            // result is turned into an IOException, and an Error result with a null message gets
            // generic text.
            val params = GetAccountApi.tokenParams(
                token,
                deviceRepository.getDeviceId()
            )

            // Call the GetAccount API, which fetches the account list.
            when (val result = remoteDataSource.getAccount(params, isTestMode, loginId)) {
                is NetworkResult.Success -> {
                    val gson = Gson()
                    val collectionType = object : TypeToken<List<WsAccount>>() {}.type
                    // The Success payload is expected to be a JSON string. The TypeToken keeps the
                    // List<WsAccount> element type, which Gson would otherwise lose to erasure.
                    val accountJson = result.data as String
                    val accounts: List<WsAccount> =
                        gson.fromJson<List<WsAccount>>(accountJson, collectionType)

                    // Accounts are saved before they are mapped, so a list is returned only if it
                    // was persisted. A failed save throws instead of returning unsaved data.
                    val saveSuccess = v2AccountSaver.saveAccountsToDb(accounts, loginId)

                    if (saveSuccess) {
                        accounts.map { with(dataMappers) { it.toAccount() } }

                    } else {
                        throw IOException("Failed to save refreshed account data to the database.")
                    }
                }

                is NetworkResult.GetAccountInvalidToken -> throw IOException(result.message)
                is NetworkResult.GetAccountNoAccountError -> throw IOException(result.message)
                is NetworkResult.ConnectionError -> throw IOException(result.message)
                is NetworkResult.Error -> throw IOException("GetAccount failed: ${result.message ?: "An unknown error occurred."}")
                is NetworkResult.Loading -> throw IOException("Received unexpected Loading state.")
                else -> {
                    throw IOException("An unexpected result type was received from the GetAccount API call.")
                }
            }
        }
    }

    fun reportOutage(accountId: String) {
        try {
            val outageDao = dbHelper.outageDao
            // The new row is stamped with the current time, so it falls inside getOutageHistory's
            // window right away. An SQLException is only logged, and the caller is not told the
            // report was lost.
            val newOutage = com.galnozo.myusage.models.Outage().apply {
                this.accountId = accountId
                this.reportDate = Calendar.getInstance().time
            }
            outageDao.create(newOutage)
        } catch (e: SQLException) {
            Timber.d(e, "Failed to save outage report")
        }
    }
}
