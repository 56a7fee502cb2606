/*
 * Defines the app's Room database of five tables at schema version 7 and hands out one shared
 * instance per process. getDatabase builds it lazily under a lock and registers six migrations.
 * Together they chain a database from any version 1 to 6 up to 7, running each step in order.
 * Where no chain exists, the tables are dropped and rebuilt empty.
 */
package com.galnozo.myusage.models.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.galnozo.myusage.models.dao.AccountV3Dao
import com.galnozo.myusage.models.dao.ActivateDao
import com.galnozo.myusage.models.dao.MeterV3Dao
import com.galnozo.myusage.models.dao.OutageV3Dao
import com.galnozo.myusage.models.dao.RegisteredPushDao
import com.galnozo.myusage.models.entity.AccountV3
import com.galnozo.myusage.models.entity.Activate
import com.galnozo.myusage.models.entity.MeterV3
import com.galnozo.myusage.models.entity.OutageV3
import com.galnozo.myusage.models.entity.RegisteredPush

/**
 * Raising the version needs a matching Migration added to the builder below; otherwise
 * fallbackToDestructiveMigration wipes existing data on upgrade.
 */
@Database(
    entities = [Activate::class, AccountV3::class, MeterV3::class, OutageV3::class, RegisteredPush::class],
    version = 7
)
@TypeConverters(SubAccountConverter::class, MeterDataConverter::class)
abstract class AppDatabaseV3 : RoomDatabase() {
    companion object {
        /**
         * Volatile so a thread taking the unlocked fast path sees an instance another thread has
         * fully published.
         */
        @Volatile
        private var INSTANCE: AppDatabaseV3? = null
        fun getDatabase(context: Context): AppDatabaseV3 {
            if (INSTANCE != null)
                return INSTANCE!!
            else synchronized(this) {
                // Checked again inside the lock, so a thread that waited here returns the instance
                // the first thread built instead of building another.
                INSTANCE?.let { return it }
                // Uses the application context so the singleton never holds on to the component
                // that first asked for it.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabaseV3::class.java,
                    "myusage_db_v3"
                )
                    .addMigrations(
                        MIGRATION_1_2,
                        MIGRATION_2_3,
                        MIGRATION_3_4,
                        MIGRATION_4_5,
                        MIGRATION_5_6,
                        MIGRATION_6_7
                    )
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                return instance
            }
        }
    }

    abstract fun activateDao(): ActivateDao
    abstract fun accountV3Dao(): AccountV3Dao
    abstract fun meterV3Dao(): MeterV3Dao
    abstract fun outageV3Dao(): OutageV3Dao
    abstract fun registeredPushDao(): RegisteredPushDao
}

/**
 * Adding the column fills every existing row with 1, so all old outages share outageId 1, which
 * MIGRATION_2_3 must separate.
 */
val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE outageV3 ADD COLUMN outageId INTEGER DEFAULT 1")
    }
}

val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // SQLite can't turn an existing column into a primary key in place, so the table is
        // rebuilt as a copy, filled, and renamed.
        database.execSQL("CREATE TABLE outageV3_copy ( outageId INTEGER PRIMARY KEY, meterId TEXT NOT NULL, accountLogin TEXT, accountId TEXT, reportDate INTEGER)")
        // outageId becomes INTEGER PRIMARY KEY, so copied values must be distinct. A NULL outageId
        // receives a new rowid. Rows that repeat an outageId (1 from MIGRATION_1_2's default) are
        // first moved above the largest outageId.
        database.execSQL("UPDATE outageV3 SET outageId = rowid + (SELECT MAX(outageId) FROM outageV3) WHERE rowid NOT IN (SELECT MIN(rowid) FROM outageV3 GROUP BY outageId)")
        // For example, three rows with rowids 1, 2 and 3 that all hold outageId 1 end the update
        // with 1, 3 and 4, so this copy inserts distinct keys.
        database.execSQL("INSERT INTO outageV3_copy (outageId, meterId, accountLogin, accountId, reportDate) SELECT outageId, meterId, accountLogin, accountId, reportDate FROM outageV3")
        // The old table is dropped only after the copy; the rename then gives the rebuilt table
        // the name the DAO queries use.
        database.execSQL("DROP TABLE outageV3")
        database.execSQL("ALTER TABLE outageV3_copy RENAME TO outageV3")
    }
}

val MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // IF NOT EXISTS lets this step run without failing on a database that already has the
        // table.
        database.execSQL("CREATE TABLE IF NOT EXISTS registered_push (accountId TEXT NOT NULL, accountLogin TEXT, pushToken TEXT, currentOSVersion INTEGER NOT NULL, currentAppVersionName TEXT, PRIMARY KEY(accountId))")
    }
}

val MIGRATION_4_5 = object : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE accountsV3 ADD COLUMN isPrimary TEXT")
    }
}

val MIGRATION_5_6 = object : Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Uses the same rebuild pattern as MIGRATION_2_3, here to add the NOT NULL meterV3s
        // column; the columns must match what Room expects for AccountV3, or the schema check
        // fails on open.
        database.execSQL("CREATE TABLE accountsV3_new (`accountId` TEXT NOT NULL, `accountLogin` TEXT, `name` TEXT, `language` TEXT, `isPrepaid` TEXT, `isPrimary` TEXT, `isEnabled` INTEGER NOT NULL, `balance` TEXT, `displayOutage` TEXT, `displayPayment` TEXT, `outageWaterSelect` TEXT, `outageGasSelect` TEXT, `outageElectricExtraInfo` TEXT, `outageUrl` TEXT, `retailPaymentsUrl` TEXT, `MUStackToken` TEXT, `MUHomePath` TEXT, `MUHistoryPath` TEXT, `MUAlertsPath` TEXT, `MUAlertHistoryPath` TEXT, `MUPaymentHistoryPath` TEXT, `meterV3s` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`accountId`))")
        // meterV3s is left out of both column lists, so each copied row takes that column's
        // default.
        database.execSQL("INSERT INTO accountsV3_new (accountId, accountLogin, name, language, isPrepaid, isPrimary, isEnabled, balance, displayOutage, displayPayment, outageWaterSelect, outageGasSelect, outageElectricExtraInfo, outageUrl, retailPaymentsUrl, MUStackToken, MUHomePath, MUHistoryPath, MUAlertsPath, MUAlertHistoryPath, MUPaymentHistoryPath) SELECT accountId, accountLogin, name, language, isPrepaid, isPrimary, isEnabled, balance, displayOutage, displayPayment, outageWaterSelect, outageGasSelect, outageElectricExtraInfo, outageUrl, retailPaymentsUrl, MUStackToken, MUHomePath, MUHistoryPath, MUAlertsPath, MUAlertHistoryPath, MUPaymentHistoryPath FROM accountsV3")
        database.execSQL("DROP TABLE accountsV3")
        database.execSQL("ALTER TABLE accountsV3_new RENAME TO accountsV3")
    }
}

val MIGRATION_6_7 = object : Migration(6, 7) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // SQLite only allows adding a NOT NULL column that has a non-null default, which every
        // existing row then receives.
        database.execSQL("ALTER TABLE registered_push ADD COLUMN authToken TEXT NOT NULL DEFAULT ''")
        database.execSQL("ALTER TABLE registered_push ADD COLUMN stackUrl TEXT NOT NULL DEFAULT ''")
    }
}
