/*
 * Checks the app's local storage: the Room database reached through the DI module, migrations from
 * hand-built older schemas, the ORMLite helper, and the utilities that read dev-environment
 * settings from Remote Config JSON and shared preferences. Each migration test first creates a raw
 * SQLite file named myusage_db_v3 at an old version, closes it, and only then opens AppDatabaseV3,
 * so Room finds the old version number and has to migrate. The old schemas hold only the tables
 * and rows that their checks need.
 */
package com.galnozo.myusage.data

import android.app.Application
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.galnozo.myusage.GlobalConstants
import com.galnozo.myusage.di.DatabaseModule
import com.galnozo.myusage.models.Login
import com.galnozo.myusage.models.db.AppDatabaseV3
import com.galnozo.myusage.models.entity.RegisteredPush
import com.galnozo.myusage.orm.DatabaseHelper
import com.galnozo.myusage.utils.StringUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StorageTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun roomKeepsWhatTheDaosWriteThroughTheModulesDatabase() = runBlocking(Dispatchers.IO) {
        // Builds the database and DAO through the same DatabaseModule providers the app's
        // dependency injection uses, so the test covers that wiring too.
        val dao = DatabaseModule.provideRegisteredPushDao(DatabaseModule.provideAppDatabase(context))
        dao.insertRegisteredPushData(listOf(RegisteredPush("1000101", "legacy@example.com", "fcm-1", 35, "1.0", "AT-1000101", "V2")))
        assertTrue(dao.isPushRecordExistsForAccount("1000101"))
        dao.deleteRegisteredPushDataByAccountId("1000101")
        // A delete by account id must leave no record behind for that account.
        assertTrue(!dao.isPushRecordExistsForAccount("1000101"))
    }

    @Test
    fun version6DatabaseMigratesToTheCurrentSchema() {
        val name = "myusage_db_v3"
        // a version 6 file: the push table lacks the two columns that migration 6 -> 7 adds
        val v6 = FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(object : SupportSQLiteOpenHelper.Callback(6) {
                override fun onCreate(db: SupportSQLiteDatabase) {
                    db.execSQL("CREATE TABLE activate (loginId TEXT NOT NULL, utility TEXT, stackUrl TEXT, activationToken TEXT, consumerRating TEXT, PRIMARY KEY(loginId))")
                    // The version 6 accountsV3 already has isPrimary and meterV3s, which the
                    // version 2 schema below lacks.
                    db.execSQL("CREATE TABLE accountsV3 (accountId TEXT NOT NULL, accountLogin TEXT, name TEXT, language TEXT, isPrepaid TEXT, isPrimary TEXT, isEnabled INTEGER NOT NULL, balance TEXT, displayOutage TEXT, displayPayment TEXT, outageWaterSelect TEXT, outageGasSelect TEXT, outageElectricExtraInfo TEXT, outageUrl TEXT, retailPaymentsUrl TEXT, MUStackToken TEXT, MUHomePath TEXT, MUHistoryPath TEXT, MUAlertsPath TEXT, MUAlertHistoryPath TEXT, MUPaymentHistoryPath TEXT, meterV3s TEXT NOT NULL DEFAULT '', PRIMARY KEY(accountId))")
                    db.execSQL("CREATE TABLE metersV3 (meterId TEXT NOT NULL, accountLogin TEXT, accountId TEXT, pamsMeterId TEXT, serviceType TEXT, locationLat TEXT, locationLong TEXT, PRIMARY KEY(meterId))")
                    db.execSQL("CREATE TABLE outageV3 (outageId INTEGER PRIMARY KEY, meterId TEXT NOT NULL, accountLogin TEXT, accountId TEXT, reportDate INTEGER)")
                    db.execSQL("CREATE TABLE registered_push (accountId TEXT NOT NULL, accountLogin TEXT, pushToken TEXT, currentOSVersion INTEGER NOT NULL, currentAppVersionName TEXT, PRIMARY KEY(accountId))")
                    // The one existing row; the test later reads it back to show that data
                    // survives the migration, not only the schema.
                    db.execSQL("INSERT INTO registered_push VALUES ('1000102', 'legacy@example.com', 'fcm-2', 34, '1.0')")
                }
                // Left empty because the file is always created fresh at version 6 and never
                // upgraded by this helper.
                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
            }).build())
        // Opening writableDatabase runs onCreate; closing it releases the file before Room opens
        // it.
        v6.writableDatabase.close()
        val migrated = runBlocking { AppDatabaseV3.getDatabase(context).registeredPushDao().getPushRecordForAccount("1000102") }!!
        assertEquals("fcm-2", migrated.pushToken)
        // The added stackUrl column must come back as an empty string, not null, for rows written
        // before it existed.
        assertEquals("", migrated.stackUrl)
    }

    /** A version 2 database whose outage rows all took outageId 1 from the earlier migration opens with both rows, instead of failing to open. */
    @Test
    fun version2OutagesWithTheSameIdSurviveTheMigration() {
        val v2 = FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(context).name("myusage_db_v3").callback(object : SupportSQLiteOpenHelper.Callback(2) {
                override fun onCreate(db: SupportSQLiteDatabase) {
                    db.execSQL("CREATE TABLE activate (loginId TEXT NOT NULL, utility TEXT, stackUrl TEXT, activationToken TEXT, consumerRating TEXT, PRIMARY KEY(loginId))")
                    db.execSQL("CREATE TABLE accountsV3 (accountId TEXT NOT NULL, accountLogin TEXT, name TEXT, language TEXT, isPrepaid TEXT, isEnabled INTEGER NOT NULL, balance TEXT, displayOutage TEXT, displayPayment TEXT, outageWaterSelect TEXT, outageGasSelect TEXT, outageElectricExtraInfo TEXT, outageUrl TEXT, retailPaymentsUrl TEXT, MUStackToken TEXT, MUHomePath TEXT, MUHistoryPath TEXT, MUAlertsPath TEXT, MUAlertHistoryPath TEXT, MUPaymentHistoryPath TEXT, PRIMARY KEY(accountId))")
                    db.execSQL("CREATE TABLE metersV3 (meterId TEXT NOT NULL, accountLogin TEXT, accountId TEXT, pamsMeterId TEXT, serviceType TEXT, locationLat TEXT, locationLong TEXT, PRIMARY KEY(meterId))")
                    // No primary key and outageId DEFAULT 1, so the two inserts below both get
                    // outageId 1 without any conflict.
                    db.execSQL("CREATE TABLE outageV3 (meterId TEXT NOT NULL, accountLogin TEXT, accountId TEXT, reportDate INTEGER, outageId INTEGER DEFAULT 1)")
                    db.execSQL("INSERT INTO outageV3 (meterId) VALUES ('E-1'), ('E-2')")
                }
                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
            }).build())
        v2.writableDatabase.close()
        // Opening the database forces Room to migrate; a count of 2 shows that neither duplicate
        // row was dropped or rejected.
        AppDatabaseV3.getDatabase(context).openHelper.readableDatabase.query("SELECT * FROM outageV3").use {
            assertEquals(2, it.count)
        }
    }

    /** Before the first Remote Config fetch, the alert screens' URL lookup finds no environments instead of crashing. */
    @Test
    fun alertUrlBeforeTheFirstRemoteConfigFetchStaysEmpty() {
        // Mode 0 is MODE_PRIVATE; clear with commit empties DEV_ENV_PREF synchronously, so no
        // environments are stored when ensureAlertUrl runs.
        context.getSharedPreferences("DEV_ENV_PREF", 0).edit().clear().commit()
        // ALERTS_DEV_URL is shared static state, so it is reset first to make the empty check mean
        // something.
        GlobalConstants.ALERTS_DEV_URL = ""
        StringUtils.ensureAlertUrl(context)
        assertEquals("", GlobalConstants.ALERTS_DEV_URL)
    }

    @Test
    fun ormliteHelperBuildsItsTablesFromTheShippedConfig() {
        // The ORMLite helper is a singleton; its login DAO uses accountLogin as the id, as
        // queryForId shows below.
        val logins = DatabaseHelper.getInstance(context).loginDao
        logins.create(Login().apply { accountLogin = "legacy@example.com"; token = "TKN-LEGACY-1" })
        assertEquals("TKN-LEGACY-1", logins.queryForId("legacy@example.com").token)
    }

    @Test
    fun devEnvironmentsParseFromRemoteConfigJson() {
        // Environments are keyed by name, and auth_url lands in envAuthURL.
        val list = StringUtils.parseDevEnvList("""{"data":{"environments":{"qa":{"auth_url":"https://qa.example/auth","email_extensions":["qa.example"]}}}}""")!!
        assertEquals("https://qa.example/auth", list.data.envData["qa"]!!.envAuthURL)
        // A key the JSON lacks, here the register URL, parses as null instead of failing.
        assertNull(list.data.envData["qa"]!!.registerURL)
        // JSON with no environments gives null for the whole list.
        assertNull(StringUtils.parseDevEnvList("""{"data":{}}"""))
    }
}
