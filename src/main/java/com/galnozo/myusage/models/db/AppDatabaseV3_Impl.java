/*
 * Sets up and serves an SQLite database of five tables: activation records, accounts, meters,
 * outage reports and push registrations. createOpenHelper wraps a schema delegate for version 7 in
 * a RoomOpenHelper, which creates, drops or validates the tables as the file on disk requires, and
 * hands that callback to the configured SQLite helper factory. When the database opens, the
 * delegate stores the connection and starts the invalidation tracker from
 * createInvalidationTracker, which watches the same five table names. The DAO accessors each build
 * one implementation bound to this database on first use, and clearAllTables empties all five
 * tables in a single transaction.
 */
package com.galnozo.myusage.models.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.galnozo.myusage.models.dao.AccountV3Dao;
import com.galnozo.myusage.models.dao.AccountV3Dao_Impl;
import com.galnozo.myusage.models.dao.ActivateDao;
import com.galnozo.myusage.models.dao.ActivateDao_Impl;
import com.galnozo.myusage.models.dao.MeterV3Dao;
import com.galnozo.myusage.models.dao.MeterV3Dao_Impl;
import com.galnozo.myusage.models.dao.OutageV3Dao;
import com.galnozo.myusage.models.dao.OutageV3Dao_Impl;
import com.galnozo.myusage.models.dao.RegisteredPushDao;
import com.galnozo.myusage.models.dao.RegisteredPushDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabaseV3_Impl extends AppDatabaseV3 {
  // Each DAO field starts null and is set at most once by its accessor below; volatile lets the
  // unlocked first read see an instance that another thread published under the lock.
  private volatile AccountV3Dao _accountV3Dao;

  private volatile ActivateDao _activateDao;

  private volatile MeterV3Dao _meterV3Dao;

  private volatile OutageV3Dao _outageV3Dao;

  private volatile RegisteredPushDao _registeredPushDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration configuration) {
    // Version 7 is compared by RoomOpenHelper with the version stored in the file to choose
    // between creating the schema, running migrations from the configuration, or dropping and
    // recreating it; the two strings passed after this delegate are the identity values it checks.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase _db) {
        // Only loginId is required in activate; it is the key, and the other four columns accept
        // null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `activate` (`loginId` TEXT NOT NULL, `utility` TEXT, `stackUrl` TEXT, `activationToken` TEXT, `consumerRating` TEXT, PRIMARY KEY(`loginId`))");
        // Of the 22 accountsV3 columns, only accountId, isEnabled and meterV3s are NOT NULL; the
        // remaining 19 accept null, so an insert with a null meterV3s or isEnabled fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `accountsV3` (`accountId` TEXT NOT NULL, `accountLogin` TEXT, `name` TEXT, `language` TEXT, `isPrepaid` TEXT, `isPrimary` TEXT, `isEnabled` INTEGER NOT NULL, `balance` TEXT, `displayOutage` TEXT, `displayPayment` TEXT, `outageWaterSelect` TEXT, `outageGasSelect` TEXT, `outageElectricExtraInfo` TEXT, `outageUrl` TEXT, `retailPaymentsUrl` TEXT, `MUStackToken` TEXT, `MUHomePath` TEXT, `MUHistoryPath` TEXT, `MUAlertsPath` TEXT, `MUAlertHistoryPath` TEXT, `MUPaymentHistoryPath` TEXT, `meterV3s` TEXT NOT NULL, PRIMARY KEY(`accountId`))");
        // accountId here is a plain column with no foreign key, so deleting an account row leaves
        // its meter rows in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `metersV3` (`meterId` TEXT NOT NULL, `accountLogin` TEXT, `accountId` TEXT, `pamsMeterId` TEXT, `serviceType` TEXT, `locationLat` TEXT, `locationLong` TEXT, PRIMARY KEY(`meterId`))");
        // AUTOINCREMENT makes SQLite hand out increasing outageId values that are not reused after
        // deletes; inserting a null outageId lets SQLite assign the next one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `outageV3` (`outageId` INTEGER PRIMARY KEY AUTOINCREMENT, `meterId` TEXT NOT NULL, `accountLogin` TEXT, `accountId` TEXT, `reportDate` INTEGER)");
        // authToken and stackUrl default to the empty string, so an insert that omits them stores
        // '' instead of failing the NOT NULL rule.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `registered_push` (`accountId` TEXT NOT NULL, `accountLogin` TEXT, `pushToken` TEXT, `currentOSVersion` INTEGER NOT NULL, `currentAppVersionName` TEXT, `authToken` TEXT NOT NULL DEFAULT '', `stackUrl` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`accountId`))");
        // The master table keeps a single row, id 42, whose identity string must equal the first
        // string passed to RoomOpenHelper below, or later opens treat the schema as mismatched.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dd603dabf54e7e964442d18e5f414c27')");
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase _db) {
        // Drops every data table but leaves room_master_table; RoomOpenHelper calls this when it
        // recreates the schema destructively, and createAllTables then builds it again.
        _db.execSQL("DROP TABLE IF EXISTS `activate`");
        _db.execSQL("DROP TABLE IF EXISTS `accountsV3`");
        _db.execSQL("DROP TABLE IF EXISTS `metersV3`");
        _db.execSQL("DROP TABLE IF EXISTS `outageV3`");
        _db.execSQL("DROP TABLE IF EXISTS `registered_push`");
        // mCallbacks stays null when no callbacks were registered, so each hook checks it before
        // looping.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull SupportSQLiteDatabase _db) {
        // Runs after createAllTables on a brand-new file and only forwards the event to registered
        // callbacks.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull SupportSQLiteDatabase _db) {
        // The connection is stored and tracking is set up on it before any onOpen callback runs,
        // so writes made inside those callbacks already reach observers.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before migrations run so that altering tables
        // does not fire stale triggers.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(@NonNull SupportSQLiteDatabase _db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase _db) {
        // Each table is checked in turn: the expected TableInfo lists name, type, NOT NULL flag,
        // primary-key position (1 for the key, 0 otherwise) and default, then is compared with the
        // live table; the first mismatch returns failure with both descriptions and the later
        // tables go unchecked.
        final HashMap<String, TableInfo.Column> _columnsActivate = new HashMap<String, TableInfo.Column>(5);
        _columnsActivate.put("loginId", new TableInfo.Column("loginId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActivate.put("utility", new TableInfo.Column("utility", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActivate.put("stackUrl", new TableInfo.Column("stackUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActivate.put("activationToken", new TableInfo.Column("activationToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActivate.put("consumerRating", new TableInfo.Column("consumerRating", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysActivate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesActivate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoActivate = new TableInfo("activate", _columnsActivate, _foreignKeysActivate, _indicesActivate);
        // Reads the columns, foreign keys and indices of the live table from the open database.
        final TableInfo _existingActivate = TableInfo.read(_db, "activate");
        // A failed result makes RoomOpenHelper throw while opening, rather than letting queries
        // run against a table that differs from the expected schema.
        if (! _infoActivate.equals(_existingActivate)) {
          return new RoomOpenHelper.ValidationResult(false, "activate(com.galnozo.myusage.models.entity.Activate).\n"
                  + " Expected:\n" + _infoActivate + "\n"
                  + " Found:\n" + _existingActivate);
        }
        // Capacity 22 rounds up to a 32-slot table with a resize threshold of 24, so these 22 puts
        // never resize the map.
        final HashMap<String, TableInfo.Column> _columnsAccountsV3 = new HashMap<String, TableInfo.Column>(22);
        _columnsAccountsV3.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountsV3.put("accountLogin", new TableInfo.Column("accountLogin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountsV3.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountsV3.put("language", new TableInfo.Column("language", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountsV3.put("isPrepaid", new TableInfo.Column("isPrepaid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountsV3.put("isPrimary", new TableInfo.Column("isPrimary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // isEnabled is expected as INTEGER and non-null, matching its definition in
        // createAllTables.
        _columnsAccountsV3.put("isEnabled", new TableInfo.Column("isEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountsV3.put("balance", new TableInfo.Column("balance", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountsV3.put("displayOutage", new TableInfo.Column("displayOutage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountsV3.put("displayPayment", new TableInfo.Column("displayPayment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountsV3.put("outageWaterSelect", new TableInfo.Column("outageWaterSelect", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountsV3.put("outageGasSelect", new TableInfo.Column("outageGasSelect", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountsV3.put("outageElectricExtraInfo", new TableInfo.Column("outageElectricExtraInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountsV3.put("outageUrl", new TableInfo.Column("outageUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountsV3.put("retailPaymentsUrl", new TableInfo.Column("retailPaymentsUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountsV3.put("MUStackToken", new TableInfo.Column("MUStackToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountsV3.put("MUHomePath", new TableInfo.Column("MUHomePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountsV3.put("MUHistoryPath", new TableInfo.Column("MUHistoryPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountsV3.put("MUAlertsPath", new TableInfo.Column("MUAlertsPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountsV3.put("MUAlertHistoryPath", new TableInfo.Column("MUAlertHistoryPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountsV3.put("MUPaymentHistoryPath", new TableInfo.Column("MUPaymentHistoryPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // meterV3s is expected non-null, matching the NOT NULL in createAllTables; dropping either
        // side alone breaks validation.
        _columnsAccountsV3.put("meterV3s", new TableInfo.Column("meterV3s", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccountsV3 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAccountsV3 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAccountsV3 = new TableInfo("accountsV3", _columnsAccountsV3, _foreignKeysAccountsV3, _indicesAccountsV3);
        final TableInfo _existingAccountsV3 = TableInfo.read(_db, "accountsV3");
        if (! _infoAccountsV3.equals(_existingAccountsV3)) {
          return new RoomOpenHelper.ValidationResult(false, "accountsV3(com.galnozo.myusage.models.entity.AccountV3).\n"
                  + " Expected:\n" + _infoAccountsV3 + "\n"
                  + " Found:\n" + _existingAccountsV3);
        }
        final HashMap<String, TableInfo.Column> _columnsMetersV3 = new HashMap<String, TableInfo.Column>(7);
        _columnsMetersV3.put("meterId", new TableInfo.Column("meterId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMetersV3.put("accountLogin", new TableInfo.Column("accountLogin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMetersV3.put("accountId", new TableInfo.Column("accountId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMetersV3.put("pamsMeterId", new TableInfo.Column("pamsMeterId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMetersV3.put("serviceType", new TableInfo.Column("serviceType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMetersV3.put("locationLat", new TableInfo.Column("locationLat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMetersV3.put("locationLong", new TableInfo.Column("locationLong", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMetersV3 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMetersV3 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMetersV3 = new TableInfo("metersV3", _columnsMetersV3, _foreignKeysMetersV3, _indicesMetersV3);
        final TableInfo _existingMetersV3 = TableInfo.read(_db, "metersV3");
        if (! _infoMetersV3.equals(_existingMetersV3)) {
          return new RoomOpenHelper.ValidationResult(false, "metersV3(com.galnozo.myusage.models.entity.MeterV3).\n"
                  + " Expected:\n" + _infoMetersV3 + "\n"
                  + " Found:\n" + _existingMetersV3);
        }
        final HashMap<String, TableInfo.Column> _columnsOutageV3 = new HashMap<String, TableInfo.Column>(5);
        // outageId has primary-key position 1 but notNull false because the CREATE statement gives
        // it no NOT NULL; adding NOT NULL in only one place makes validation fail.
        _columnsOutageV3.put("outageId", new TableInfo.Column("outageId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOutageV3.put("meterId", new TableInfo.Column("meterId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOutageV3.put("accountLogin", new TableInfo.Column("accountLogin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOutageV3.put("accountId", new TableInfo.Column("accountId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOutageV3.put("reportDate", new TableInfo.Column("reportDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOutageV3 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOutageV3 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOutageV3 = new TableInfo("outageV3", _columnsOutageV3, _foreignKeysOutageV3, _indicesOutageV3);
        final TableInfo _existingOutageV3 = TableInfo.read(_db, "outageV3");
        if (! _infoOutageV3.equals(_existingOutageV3)) {
          return new RoomOpenHelper.ValidationResult(false, "outageV3(com.galnozo.myusage.models.entity.OutageV3).\n"
                  + " Expected:\n" + _infoOutageV3 + "\n"
                  + " Found:\n" + _existingOutageV3);
        }
        // Capacity 7 matches the seven registered_push columns.
        final HashMap<String, TableInfo.Column> _columnsRegisteredPush = new HashMap<String, TableInfo.Column>(7);
        _columnsRegisteredPush.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredPush.put("accountLogin", new TableInfo.Column("accountLogin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredPush.put("pushToken", new TableInfo.Column("pushToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredPush.put("currentOSVersion", new TableInfo.Column("currentOSVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredPush.put("currentAppVersionName", new TableInfo.Column("currentAppVersionName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The expected default '' must match DEFAULT '' in createAllTables because defaults are
        // part of the comparison; changing one without the other fails on open.
        _columnsRegisteredPush.put("authToken", new TableInfo.Column("authToken", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredPush.put("stackUrl", new TableInfo.Column("stackUrl", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRegisteredPush = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRegisteredPush = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRegisteredPush = new TableInfo("registered_push", _columnsRegisteredPush, _foreignKeysRegisteredPush, _indicesRegisteredPush);
        final TableInfo _existingRegisteredPush = TableInfo.read(_db, "registered_push");
        if (! _infoRegisteredPush.equals(_existingRegisteredPush)) {
          return new RoomOpenHelper.ValidationResult(false, "registered_push(com.galnozo.myusage.models.entity.RegisteredPush).\n"
                  + " Expected:\n" + _infoRegisteredPush + "\n"
                  + " Found:\n" + _existingRegisteredPush);
        }
        // Reached only when all five tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "dd603dabf54e7e964442d18e5f414c27", "5f168a2a127618c74eb6a383fd3d0e5f");
    // The file name comes from the configuration; a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The factory in the configuration decides which SQLite implementation backs the helper.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no full-text-search shadow tables or views, so the
    // tracker watches just the five named tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "activate","accountsV3","metersV3","outageV3","registered_push");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the deletes, checkpoint and VACUUM all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes share one transaction, so either every table is emptied or, on failure,
      // none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `activate`");
      _db.execSQL("DELETE FROM `accountsV3`");
      _db.execSQL("DELETE FROM `metersV3`");
      _db.execSQL("DELETE FROM `outageV3`");
      _db.execSQL("DELETE FROM `registered_push`");
      super.setTransactionSuccessful();
    } finally {
      // In finally so the transaction always ends; if setTransactionSuccessful was not reached,
      // the deletes roll back.
      super.endTransaction();
      // Writes the write-ahead log back into the main file before VACUUM; the cursor is closed at
      // once because its result is not used.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction from
      // the caller is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation needs, so the database
    // can check them against the converters supplied when it was built.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ActivateDao.class, ActivateDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AccountV3Dao.class, AccountV3Dao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MeterV3Dao.class, MeterV3Dao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OutageV3Dao.class, OutageV3Dao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RegisteredPushDao.class, RegisteredPushDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty because no auto-migration specs are declared.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No automatic migrations, so upgrades rely on migrations given in the configuration or on
    // destructive recreation.
    return new ArrayList<Migration>();
  }

  // Returns the single AccountV3Dao for this database, created on first call; later calls skip the
  // lock once the field is set.
  @Override
  public AccountV3Dao accountV3Dao() {
    if (_accountV3Dao != null) {
      return _accountV3Dao;
    } else {
      // The second null check inside the lock stops two threads that both saw null from creating
      // two instances.
      synchronized(this) {
        if(_accountV3Dao == null) {
          _accountV3Dao = new AccountV3Dao_Impl(this);
        }
        return _accountV3Dao;
      }
    }
  }

  // Returns the single ActivateDao, created under the same double-checked lock as the other
  // accessors.
  @Override
  public ActivateDao activateDao() {
    if (_activateDao != null) {
      return _activateDao;
    } else {
      synchronized(this) {
        if(_activateDao == null) {
          _activateDao = new ActivateDao_Impl(this);
        }
        return _activateDao;
      }
    }
  }

  // Returns the single MeterV3Dao, built on first use and bound to this database.
  @Override
  public MeterV3Dao meterV3Dao() {
    if (_meterV3Dao != null) {
      return _meterV3Dao;
    } else {
      synchronized(this) {
        if(_meterV3Dao == null) {
          _meterV3Dao = new MeterV3Dao_Impl(this);
        }
        return _meterV3Dao;
      }
    }
  }

  // Returns the single OutageV3Dao, built on first use and bound to this database.
  @Override
  public OutageV3Dao outageV3Dao() {
    if (_outageV3Dao != null) {
      return _outageV3Dao;
    } else {
      synchronized(this) {
        if(_outageV3Dao == null) {
          _outageV3Dao = new OutageV3Dao_Impl(this);
        }
        return _outageV3Dao;
      }
    }
  }

  // Returns the single RegisteredPushDao, built on first use; concurrent first calls all receive
  // the same instance.
  @Override
  public RegisteredPushDao registeredPushDao() {
    if (_registeredPushDao != null) {
      return _registeredPushDao;
    } else {
      synchronized(this) {
        if(_registeredPushDao == null) {
          _registeredPushDao = new RegisteredPushDao_Impl(this);
        }
        return _registeredPushDao;
      }
    }
  }
}
