/*
 * Stores and reads AccountV3 rows in the accountsV3 SQLite table through Room. Writes use objects
 * built once in the constructor: an INSERT OR REPLACE adapter for whole entities, a delete keyed
 * by accountLogin and an isEnabled update keyed by accountId, each run inside a database
 * transaction. Reads return LiveData whose callable re-runs a SELECT whenever Room's invalidation
 * tracker reports a change to accountsV3, and turns each cursor row into an AccountV3. The one
 * TypeConverter instance turns the meterV3s list into a string on insert and parses it back on
 * every read, so both directions must agree on that string's format.
 */
package com.galnozo.myusage.models.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galnozo.myusage.models.entity.AccountV3;
import com.galnozo.myusage.models.entity.TypeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every method works against the single RoomDatabase given to the constructor, and the statement
 * objects below are created once per instance and reused across calls.
 */
public final class AccountV3Dao_Impl implements AccountV3Dao {
  /**
   * Used for transactions, for acquiring the shared statements and for the invalidation tracker
   * behind every LiveData query, so reads and writes made through this instance see the same
   * database.
   */
  private final RoomDatabase __db;

  /**
   * Compiled lazily and reused; for each entity it binds 22 values and executes the INSERT OR
   * REPLACE from createQuery.
   */
  private final EntityInsertionAdapter<AccountV3> __insertionAdapterOfAccountV3;

  /**
   * Instance field rather than static, shared by the insert binder and all three readers; it
   * converts the meterV3s list for column 22 and back.
   */
  private final TypeConverter __typeConverter = new TypeConverter();

  /**
   * A SharedSQLiteStatement hands out one cached compiled statement through acquire and takes it
   * back through release, so every acquire below is paired with a release in a finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAccountV3Data;

  /**
   * Shared the same way as the delete statement; bind index 1 is the flag and index 2 the account
   * id.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateIsEnabled;

  /**
   * The constructor only builds the adapter and statements; no SQL runs until one of the methods
   * is called.
   */
  public AccountV3Dao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAccountV3 = new EntityInsertionAdapter<AccountV3>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // On a clash with an existing row's primary key or unique constraint, SQLite deletes the
        // old row and inserts the new one, so re-inserting an account overwrites it instead of
        // throwing. The 22 placeholders are 1-based and must stay in the exact order of the bind
        // calls in bind below.
        return "INSERT OR REPLACE INTO `accountsV3` (`accountId`,`accountLogin`,`name`,`language`,`isPrepaid`,`isPrimary`,`isEnabled`,`balance`,`displayOutage`,`displayPayment`,`outageWaterSelect`,`outageGasSelect`,`outageElectricExtraInfo`,`outageUrl`,`retailPaymentsUrl`,`MUStackToken`,`MUHomePath`,`MUHistoryPath`,`MUAlertsPath`,`MUAlertHistoryPath`,`MUPaymentHistoryPath`,`meterV3s`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Called once per entity by the adapter's insert; each nullable String getter becomes
      // bindNull or bindString at its fixed index, e.g. a null name gives bindNull(3) and the
      // column stores SQL NULL.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt,
          @NonNull final AccountV3 value) {
        if (value.getAccountId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAccountId());
        }
        if (value.getAccountLogin() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAccountLogin());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLanguage());
        }
        // isPrepaid and isPrimary return Strings here and are stored as text, unlike isEnabled
        // below, which is a primitive boolean.
        if (value.isPrepaid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.isPrepaid());
        }
        if (value.isPrimary() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.isPrimary());
        }
        // A primitive boolean cannot be null, so there is no NULL branch; true is stored as 1 and
        // false as 0, and the readers map any nonzero value back to true.
        final int _tmp = value.isEnabled() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        if (value.getBalance() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getBalance());
        }
        if (value.getDisplayOutage() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDisplayOutage());
        }
        if (value.getDisplayPayment() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDisplayPayment());
        }
        if (value.getOutageWaterSelect() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getOutageWaterSelect());
        }
        if (value.getOutageGasSelect() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getOutageGasSelect());
        }
        if (value.getOutageElectricExtraInfo() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getOutageElectricExtraInfo());
        }
        if (value.getOutageUrl() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getOutageUrl());
        }
        if (value.getRetailPaymentsUrl() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getRetailPaymentsUrl());
        }
        if (value.getMUStackToken() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getMUStackToken());
        }
        if (value.getMUHomePath() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getMUHomePath());
        }
        if (value.getMUHistoryPath() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getMUHistoryPath());
        }
        if (value.getMUAlertsPath() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getMUAlertsPath());
        }
        if (value.getMUAlertHistoryPath() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getMUAlertHistoryPath());
        }
        if (value.getMUPaymentHistoryPath() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getMUPaymentHistoryPath());
        }
        // meterV3s is the only column that goes through the converter; whatever string toJson
        // returns is stored as is, and a null return leaves column 22 as SQL NULL, which the
        // readers pass back into toList.
        final String _tmp_1 = __typeConverter.toJson(value.getMeterV3s());
        if (_tmp_1 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_1);
        }
      }
    };
    // Deletes every row whose accountLogin equals the bound value, so several rows sharing one
    // login are all removed.
    this.__preparedStmtOfDeleteAccountV3Data = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM accountsV3 WHERE accountLogin = ? ";
        return _query;
      }
    };
    // Changes only the isEnabled column; all other columns, including meterV3s, keep their stored
    // values.
    this.__preparedStmtOfUpdateIsEnabled = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE accountsV3 SET isEnabled = ? WHERE accountId = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts the whole list in one transaction, so if any entity fails to bind or insert, the rows
   * already inserted in this call are rolled back with it. An empty list commits without touching
   * the table.
   */
  @Override
  public void insertAccountV3Data(final List<AccountV3> accountV3) {
    // Room's guard against running this blocking call inside a suspending transaction; it throws
    // before the transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter loops over the list, rebinding and executing its one compiled statement per
      // entity.
      __insertionAdapterOfAccountV3.insert(accountV3);
      // Reached only when every insert succeeded; if an exception skips this line, endTransaction
      // in the finally block rolls back instead of committing.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The delete and insert called from the default body open their own transactions, which nest
   * inside this one; nested ends do not commit, so the old rows for the login disappear and the
   * new list appears together, or neither change is kept.
   */
  @Override
  public void deleteAndInsertAccountV3Data(final String accountLogin,
      final List<AccountV3> accountV3) {
    __db.beginTransaction();
    try {
      // Runs the interface's default body inside one transaction
      AccountV3Dao.DefaultImpls.deleteAndInsertAccountV3Data(AccountV3Dao_Impl.this, accountLogin, accountV3);
      // Marks only this outer transaction; it is reached only when the default body returned
      // without throwing.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * A null login is bound as NULL, and since accountLogin = NULL is never true in SQL, that call
   * deletes no rows rather than the rows with a NULL login.
   */
  @Override
  public void deleteAccountV3Data(final String accountLogin) {
    __db.assertNotSuspendingTransaction();
    // Binding happens on the acquired statement before the transaction opens; the outer finally
    // returns it to the shared holder whether or not the delete succeeds.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAccountV3Data.acquire();
    int _argIndex = 1;
    if (accountLogin == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, accountLogin);
    }
    try {
      __db.beginTransaction();
      try {
        // The affected-row count is discarded, so a delete that matched nothing is not
        // distinguished from one that removed rows.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        // Commits when setTransactionSuccessful ran and rolls back otherwise; any LiveData query
        // on accountsV3 is invalidated after a committed change.
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAccountV3Data.release(_stmt);
    }
  }

  /**
   * Flips the flag for rows matching accountId; for example updateIsEnabled(false, id) stores 0,
   * and a null accountId binds NULL and so updates nothing.
   */
  @Override
  public void updateIsEnabled(final boolean isEnabled, final String accountId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIsEnabled.acquire();
    int _argIndex = 1;
    // Booleans are stored as integers, matching the 1 or 0 the insert binder writes for the same
    // column.
    final int _tmp = isEnabled ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    // Index 2 is the accountId placeholder in the WHERE clause; the order must follow the SQL
    // text.
    _argIndex = 2;
    if (accountId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, accountId);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Released in the outer finally so a failed update still gives the statement back for the
      // next call.
      __preparedStmtOfUpdateIsEnabled.release(_stmt);
    }
  }

  /**
   * Observes every row of accountsV3; the returned list has one AccountV3 per row in the order
   * SQLite returns them, as the query has no ORDER BY.
   */
  @Override
  public LiveData<List<AccountV3>> getAccountDataList() {
    final String _sql = "SELECT * FROM accountsV3";
    // Zero bind arguments; this query object is acquired once per returned LiveData and reused by
    // every re-run of call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // createLiveData watches the accountsV3 table and runs the callable on Room's query executor
    // while the LiveData is active, and again after each committed write to that table; false
    // means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"accountsV3"}, false, new Callable<List<AccountV3>>() {
      @Override
      @Nullable
      public List<AccountV3> call() throws Exception {
        // The cursor is opened directly without copying rows into a window first and without a
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indices are resolved by name once per run rather than per row; a missing column
          // throws here, before any row is read.
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfAccountLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "accountLogin");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfIsPrepaid = CursorUtil.getColumnIndexOrThrow(_cursor, "isPrepaid");
          final int _cursorIndexOfIsPrimary = CursorUtil.getColumnIndexOrThrow(_cursor, "isPrimary");
          final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled");
          final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
          final int _cursorIndexOfDisplayOutage = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOutage");
          final int _cursorIndexOfDisplayPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "displayPayment");
          final int _cursorIndexOfOutageWaterSelect = CursorUtil.getColumnIndexOrThrow(_cursor, "outageWaterSelect");
          final int _cursorIndexOfOutageGasSelect = CursorUtil.getColumnIndexOrThrow(_cursor, "outageGasSelect");
          final int _cursorIndexOfOutageElectricExtraInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "outageElectricExtraInfo");
          final int _cursorIndexOfOutageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "outageUrl");
          final int _cursorIndexOfRetailPaymentsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "retailPaymentsUrl");
          final int _cursorIndexOfMUStackToken = CursorUtil.getColumnIndexOrThrow(_cursor, "MUStackToken");
          final int _cursorIndexOfMUHomePath = CursorUtil.getColumnIndexOrThrow(_cursor, "MUHomePath");
          final int _cursorIndexOfMUHistoryPath = CursorUtil.getColumnIndexOrThrow(_cursor, "MUHistoryPath");
          final int _cursorIndexOfMUAlertsPath = CursorUtil.getColumnIndexOrThrow(_cursor, "MUAlertsPath");
          final int _cursorIndexOfMUAlertHistoryPath = CursorUtil.getColumnIndexOrThrow(_cursor, "MUAlertHistoryPath");
          final int _cursorIndexOfMUPaymentHistoryPath = CursorUtil.getColumnIndexOrThrow(_cursor, "MUPaymentHistoryPath");
          final int _cursorIndexOfMeterV3s = CursorUtil.getColumnIndexOrThrow(_cursor, "meterV3s");
          // Sized from the row count; an empty table yields an empty list rather than null.
          final List<AccountV3> _result = new ArrayList<AccountV3>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AccountV3 _item;
            final String _tmpAccountId;
            // Each text column is checked with isNull first so an SQL NULL becomes a Java null
            // instead of being read as text.
            if (_cursor.isNull(_cursorIndexOfAccountId)) {
              _tmpAccountId = null;
            } else {
              _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
            }
            final String _tmpAccountLogin;
            if (_cursor.isNull(_cursorIndexOfAccountLogin)) {
              _tmpAccountLogin = null;
            } else {
              _tmpAccountLogin = _cursor.getString(_cursorIndexOfAccountLogin);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpLanguage;
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _tmpLanguage = null;
            } else {
              _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            }
            final String _tmpIsPrepaid;
            if (_cursor.isNull(_cursorIndexOfIsPrepaid)) {
              _tmpIsPrepaid = null;
            } else {
              _tmpIsPrepaid = _cursor.getString(_cursorIndexOfIsPrepaid);
            }
            final String _tmpIsPrimary;
            if (_cursor.isNull(_cursorIndexOfIsPrimary)) {
              _tmpIsPrimary = null;
            } else {
              _tmpIsPrimary = _cursor.getString(_cursorIndexOfIsPrimary);
            }
            final boolean _tmpIsEnabled;
            final int _tmp;
            // There is no isNull check for this column; the stored integer is compared with zero,
            // so 1 gives true and 0 gives false.
            _tmp = _cursor.getInt(_cursorIndexOfIsEnabled);
            _tmpIsEnabled = _tmp != 0;
            final String _tmpBalance;
            if (_cursor.isNull(_cursorIndexOfBalance)) {
              _tmpBalance = null;
            } else {
              _tmpBalance = _cursor.getString(_cursorIndexOfBalance);
            }
            final String _tmpDisplayOutage;
            if (_cursor.isNull(_cursorIndexOfDisplayOutage)) {
              _tmpDisplayOutage = null;
            } else {
              _tmpDisplayOutage = _cursor.getString(_cursorIndexOfDisplayOutage);
            }
            final String _tmpDisplayPayment;
            if (_cursor.isNull(_cursorIndexOfDisplayPayment)) {
              _tmpDisplayPayment = null;
            } else {
              _tmpDisplayPayment = _cursor.getString(_cursorIndexOfDisplayPayment);
            }
            final String _tmpOutageWaterSelect;
            if (_cursor.isNull(_cursorIndexOfOutageWaterSelect)) {
              _tmpOutageWaterSelect = null;
            } else {
              _tmpOutageWaterSelect = _cursor.getString(_cursorIndexOfOutageWaterSelect);
            }
            final String _tmpOutageGasSelect;
            if (_cursor.isNull(_cursorIndexOfOutageGasSelect)) {
              _tmpOutageGasSelect = null;
            } else {
              _tmpOutageGasSelect = _cursor.getString(_cursorIndexOfOutageGasSelect);
            }
            final String _tmpOutageElectricExtraInfo;
            if (_cursor.isNull(_cursorIndexOfOutageElectricExtraInfo)) {
              _tmpOutageElectricExtraInfo = null;
            } else {
              _tmpOutageElectricExtraInfo = _cursor.getString(_cursorIndexOfOutageElectricExtraInfo);
            }
            final String _tmpOutageUrl;
            if (_cursor.isNull(_cursorIndexOfOutageUrl)) {
              _tmpOutageUrl = null;
            } else {
              _tmpOutageUrl = _cursor.getString(_cursorIndexOfOutageUrl);
            }
            final String _tmpRetailPaymentsUrl;
            if (_cursor.isNull(_cursorIndexOfRetailPaymentsUrl)) {
              _tmpRetailPaymentsUrl = null;
            } else {
              _tmpRetailPaymentsUrl = _cursor.getString(_cursorIndexOfRetailPaymentsUrl);
            }
            final String _tmpMUStackToken;
            if (_cursor.isNull(_cursorIndexOfMUStackToken)) {
              _tmpMUStackToken = null;
            } else {
              _tmpMUStackToken = _cursor.getString(_cursorIndexOfMUStackToken);
            }
            final String _tmpMUHomePath;
            if (_cursor.isNull(_cursorIndexOfMUHomePath)) {
              _tmpMUHomePath = null;
            } else {
              _tmpMUHomePath = _cursor.getString(_cursorIndexOfMUHomePath);
            }
            final String _tmpMUHistoryPath;
            if (_cursor.isNull(_cursorIndexOfMUHistoryPath)) {
              _tmpMUHistoryPath = null;
            } else {
              _tmpMUHistoryPath = _cursor.getString(_cursorIndexOfMUHistoryPath);
            }
            final String _tmpMUAlertsPath;
            if (_cursor.isNull(_cursorIndexOfMUAlertsPath)) {
              _tmpMUAlertsPath = null;
            } else {
              _tmpMUAlertsPath = _cursor.getString(_cursorIndexOfMUAlertsPath);
            }
            final String _tmpMUAlertHistoryPath;
            if (_cursor.isNull(_cursorIndexOfMUAlertHistoryPath)) {
              _tmpMUAlertHistoryPath = null;
            } else {
              _tmpMUAlertHistoryPath = _cursor.getString(_cursorIndexOfMUAlertHistoryPath);
            }
            final String _tmpMUPaymentHistoryPath;
            if (_cursor.isNull(_cursorIndexOfMUPaymentHistoryPath)) {
              _tmpMUPaymentHistoryPath = null;
            } else {
              _tmpMUPaymentHistoryPath = _cursor.getString(_cursorIndexOfMUPaymentHistoryPath);
            }
            // The constructor takes 21 values in table column order; meterV3s is not among them
            // and is set separately below, so a change to the constructor's parameter order would
            // silently swap fields of the same type.
            _item = new AccountV3(_tmpAccountId,_tmpAccountLogin,_tmpName,_tmpLanguage,_tmpIsPrepaid,_tmpIsPrimary,_tmpIsEnabled,_tmpBalance,_tmpDisplayOutage,_tmpDisplayPayment,_tmpOutageWaterSelect,_tmpOutageGasSelect,_tmpOutageElectricExtraInfo,_tmpOutageUrl,_tmpRetailPaymentsUrl,_tmpMUStackToken,_tmpMUHomePath,_tmpMUHistoryPath,_tmpMUAlertsPath,_tmpMUAlertHistoryPath,_tmpMUPaymentHistoryPath);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfMeterV3s)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfMeterV3s);
            }
            // toList receives the raw stored string, or null when the column is NULL, and its
            // result replaces the list on the new item.
            _item.setMeterV3s(__typeConverter.toList(_tmp_1));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when mapping throws, while _statement stays
          // held for the next re-run.
          _cursor.close();
        }
      }

      // _statement is reused by every re-run of call(), so release() is tied to finalization of this
      // callable rather than to the end of a single query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * The login is bound once when the LiveData is created, so every re-run queries the same login;
   * observing another login needs a new call. A null login matches no rows and emits an empty
   * list.
   */
  @Override
  public LiveData<List<AccountV3>> getAccountData(final String accountLogin) {
    final String _sql = "SELECT * FROM accountsV3 WHERE accountLogin = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (accountLogin == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountLogin);
    }
    // The tracker watches the whole table, so a write to any account, even one with a different
    // login, re-runs this query and re-emits the list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"accountsV3"}, false, new Callable<List<AccountV3>>() {
      @Override
      @Nullable
      public List<AccountV3> call() throws Exception {
        // Runs the already bound statement; the bind arguments are not reset between runs.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfAccountLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "accountLogin");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfIsPrepaid = CursorUtil.getColumnIndexOrThrow(_cursor, "isPrepaid");
          final int _cursorIndexOfIsPrimary = CursorUtil.getColumnIndexOrThrow(_cursor, "isPrimary");
          final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled");
          final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
          final int _cursorIndexOfDisplayOutage = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOutage");
          final int _cursorIndexOfDisplayPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "displayPayment");
          final int _cursorIndexOfOutageWaterSelect = CursorUtil.getColumnIndexOrThrow(_cursor, "outageWaterSelect");
          final int _cursorIndexOfOutageGasSelect = CursorUtil.getColumnIndexOrThrow(_cursor, "outageGasSelect");
          final int _cursorIndexOfOutageElectricExtraInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "outageElectricExtraInfo");
          final int _cursorIndexOfOutageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "outageUrl");
          final int _cursorIndexOfRetailPaymentsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "retailPaymentsUrl");
          final int _cursorIndexOfMUStackToken = CursorUtil.getColumnIndexOrThrow(_cursor, "MUStackToken");
          final int _cursorIndexOfMUHomePath = CursorUtil.getColumnIndexOrThrow(_cursor, "MUHomePath");
          final int _cursorIndexOfMUHistoryPath = CursorUtil.getColumnIndexOrThrow(_cursor, "MUHistoryPath");
          final int _cursorIndexOfMUAlertsPath = CursorUtil.getColumnIndexOrThrow(_cursor, "MUAlertsPath");
          final int _cursorIndexOfMUAlertHistoryPath = CursorUtil.getColumnIndexOrThrow(_cursor, "MUAlertHistoryPath");
          final int _cursorIndexOfMUPaymentHistoryPath = CursorUtil.getColumnIndexOrThrow(_cursor, "MUPaymentHistoryPath");
          final int _cursorIndexOfMeterV3s = CursorUtil.getColumnIndexOrThrow(_cursor, "meterV3s");
          // Same row mapping as getAccountDataList, applied only to rows whose accountLogin
          // matched the bound value.
          final List<AccountV3> _result = new ArrayList<AccountV3>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AccountV3 _item;
            final String _tmpAccountId;
            if (_cursor.isNull(_cursorIndexOfAccountId)) {
              _tmpAccountId = null;
            } else {
              _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
            }
            final String _tmpAccountLogin;
            if (_cursor.isNull(_cursorIndexOfAccountLogin)) {
              _tmpAccountLogin = null;
            } else {
              _tmpAccountLogin = _cursor.getString(_cursorIndexOfAccountLogin);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpLanguage;
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _tmpLanguage = null;
            } else {
              _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            }
            final String _tmpIsPrepaid;
            if (_cursor.isNull(_cursorIndexOfIsPrepaid)) {
              _tmpIsPrepaid = null;
            } else {
              _tmpIsPrepaid = _cursor.getString(_cursorIndexOfIsPrepaid);
            }
            final String _tmpIsPrimary;
            if (_cursor.isNull(_cursorIndexOfIsPrimary)) {
              _tmpIsPrimary = null;
            } else {
              _tmpIsPrimary = _cursor.getString(_cursorIndexOfIsPrimary);
            }
            final boolean _tmpIsEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsEnabled);
            // Nonzero means enabled, matching the 1 or 0 written by the insert binder and
            // updateIsEnabled.
            _tmpIsEnabled = _tmp != 0;
            final String _tmpBalance;
            if (_cursor.isNull(_cursorIndexOfBalance)) {
              _tmpBalance = null;
            } else {
              _tmpBalance = _cursor.getString(_cursorIndexOfBalance);
            }
            final String _tmpDisplayOutage;
            if (_cursor.isNull(_cursorIndexOfDisplayOutage)) {
              _tmpDisplayOutage = null;
            } else {
              _tmpDisplayOutage = _cursor.getString(_cursorIndexOfDisplayOutage);
            }
            final String _tmpDisplayPayment;
            if (_cursor.isNull(_cursorIndexOfDisplayPayment)) {
              _tmpDisplayPayment = null;
            } else {
              _tmpDisplayPayment = _cursor.getString(_cursorIndexOfDisplayPayment);
            }
            final String _tmpOutageWaterSelect;
            if (_cursor.isNull(_cursorIndexOfOutageWaterSelect)) {
              _tmpOutageWaterSelect = null;
            } else {
              _tmpOutageWaterSelect = _cursor.getString(_cursorIndexOfOutageWaterSelect);
            }
            final String _tmpOutageGasSelect;
            if (_cursor.isNull(_cursorIndexOfOutageGasSelect)) {
              _tmpOutageGasSelect = null;
            } else {
              _tmpOutageGasSelect = _cursor.getString(_cursorIndexOfOutageGasSelect);
            }
            final String _tmpOutageElectricExtraInfo;
            if (_cursor.isNull(_cursorIndexOfOutageElectricExtraInfo)) {
              _tmpOutageElectricExtraInfo = null;
            } else {
              _tmpOutageElectricExtraInfo = _cursor.getString(_cursorIndexOfOutageElectricExtraInfo);
            }
            final String _tmpOutageUrl;
            if (_cursor.isNull(_cursorIndexOfOutageUrl)) {
              _tmpOutageUrl = null;
            } else {
              _tmpOutageUrl = _cursor.getString(_cursorIndexOfOutageUrl);
            }
            final String _tmpRetailPaymentsUrl;
            if (_cursor.isNull(_cursorIndexOfRetailPaymentsUrl)) {
              _tmpRetailPaymentsUrl = null;
            } else {
              _tmpRetailPaymentsUrl = _cursor.getString(_cursorIndexOfRetailPaymentsUrl);
            }
            final String _tmpMUStackToken;
            if (_cursor.isNull(_cursorIndexOfMUStackToken)) {
              _tmpMUStackToken = null;
            } else {
              _tmpMUStackToken = _cursor.getString(_cursorIndexOfMUStackToken);
            }
            final String _tmpMUHomePath;
            if (_cursor.isNull(_cursorIndexOfMUHomePath)) {
              _tmpMUHomePath = null;
            } else {
              _tmpMUHomePath = _cursor.getString(_cursorIndexOfMUHomePath);
            }
            final String _tmpMUHistoryPath;
            if (_cursor.isNull(_cursorIndexOfMUHistoryPath)) {
              _tmpMUHistoryPath = null;
            } else {
              _tmpMUHistoryPath = _cursor.getString(_cursorIndexOfMUHistoryPath);
            }
            final String _tmpMUAlertsPath;
            if (_cursor.isNull(_cursorIndexOfMUAlertsPath)) {
              _tmpMUAlertsPath = null;
            } else {
              _tmpMUAlertsPath = _cursor.getString(_cursorIndexOfMUAlertsPath);
            }
            final String _tmpMUAlertHistoryPath;
            if (_cursor.isNull(_cursorIndexOfMUAlertHistoryPath)) {
              _tmpMUAlertHistoryPath = null;
            } else {
              _tmpMUAlertHistoryPath = _cursor.getString(_cursorIndexOfMUAlertHistoryPath);
            }
            final String _tmpMUPaymentHistoryPath;
            if (_cursor.isNull(_cursorIndexOfMUPaymentHistoryPath)) {
              _tmpMUPaymentHistoryPath = null;
            } else {
              _tmpMUPaymentHistoryPath = _cursor.getString(_cursorIndexOfMUPaymentHistoryPath);
            }
            // Built from the 21 column values in table order, with meterV3s filled in separately
            // below.
            _item = new AccountV3(_tmpAccountId,_tmpAccountLogin,_tmpName,_tmpLanguage,_tmpIsPrepaid,_tmpIsPrimary,_tmpIsEnabled,_tmpBalance,_tmpDisplayOutage,_tmpDisplayPayment,_tmpOutageWaterSelect,_tmpOutageGasSelect,_tmpOutageElectricExtraInfo,_tmpOutageUrl,_tmpRetailPaymentsUrl,_tmpMUStackToken,_tmpMUHomePath,_tmpMUHistoryPath,_tmpMUAlertsPath,_tmpMUAlertHistoryPath,_tmpMUPaymentHistoryPath);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfMeterV3s)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfMeterV3s);
            }
            // Restores the meter list from the stored string, with a NULL column passed through as
            // null.
            _item.setMeterV3s(__typeConverter.toList(_tmp_1));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Frees the cursor for this run only; the bound statement is released by finalize below.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the bound query once this callable is finalized, since every re-run of call
        // reuses it.
        _statement.release();
      }
    });
  }

  /**
   * Selects by accountId, the same column updateIsEnabled filters on, so a committed
   * updateIsEnabled for this id triggers a re-run that emits the row with its new flag. A null id
   * matches nothing.
   */
  @Override
  public LiveData<List<AccountV3>> getAccountDataForID(final String accountId) {
    final String _sql = "SELECT * FROM accountsV3 WHERE accountId = ?";
    // One bind argument, filled right below before the LiveData is created.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (accountId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountId);
    }
    // Invalidated by writes to any row of accountsV3, not only the row with this id.
    return __db.getInvalidationTracker().createLiveData(new String[]{"accountsV3"}, false, new Callable<List<AccountV3>>() {
      @Override
      @Nullable
      public List<AccountV3> call() throws Exception {
        // Uses the statement bound with accountId; each re-run reads the current table contents
        // for that id.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfAccountLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "accountLogin");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfIsPrepaid = CursorUtil.getColumnIndexOrThrow(_cursor, "isPrepaid");
          final int _cursorIndexOfIsPrimary = CursorUtil.getColumnIndexOrThrow(_cursor, "isPrimary");
          final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled");
          final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
          final int _cursorIndexOfDisplayOutage = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOutage");
          final int _cursorIndexOfDisplayPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "displayPayment");
          final int _cursorIndexOfOutageWaterSelect = CursorUtil.getColumnIndexOrThrow(_cursor, "outageWaterSelect");
          final int _cursorIndexOfOutageGasSelect = CursorUtil.getColumnIndexOrThrow(_cursor, "outageGasSelect");
          final int _cursorIndexOfOutageElectricExtraInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "outageElectricExtraInfo");
          final int _cursorIndexOfOutageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "outageUrl");
          final int _cursorIndexOfRetailPaymentsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "retailPaymentsUrl");
          final int _cursorIndexOfMUStackToken = CursorUtil.getColumnIndexOrThrow(_cursor, "MUStackToken");
          final int _cursorIndexOfMUHomePath = CursorUtil.getColumnIndexOrThrow(_cursor, "MUHomePath");
          final int _cursorIndexOfMUHistoryPath = CursorUtil.getColumnIndexOrThrow(_cursor, "MUHistoryPath");
          final int _cursorIndexOfMUAlertsPath = CursorUtil.getColumnIndexOrThrow(_cursor, "MUAlertsPath");
          final int _cursorIndexOfMUAlertHistoryPath = CursorUtil.getColumnIndexOrThrow(_cursor, "MUAlertHistoryPath");
          final int _cursorIndexOfMUPaymentHistoryPath = CursorUtil.getColumnIndexOrThrow(_cursor, "MUPaymentHistoryPath");
          final int _cursorIndexOfMeterV3s = CursorUtil.getColumnIndexOrThrow(_cursor, "meterV3s");
          // The list holds every row with this id, which is empty when none match.
          final List<AccountV3> _result = new ArrayList<AccountV3>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AccountV3 _item;
            final String _tmpAccountId;
            if (_cursor.isNull(_cursorIndexOfAccountId)) {
              _tmpAccountId = null;
            } else {
              _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
            }
            final String _tmpAccountLogin;
            if (_cursor.isNull(_cursorIndexOfAccountLogin)) {
              _tmpAccountLogin = null;
            } else {
              _tmpAccountLogin = _cursor.getString(_cursorIndexOfAccountLogin);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpLanguage;
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _tmpLanguage = null;
            } else {
              _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            }
            final String _tmpIsPrepaid;
            if (_cursor.isNull(_cursorIndexOfIsPrepaid)) {
              _tmpIsPrepaid = null;
            } else {
              _tmpIsPrepaid = _cursor.getString(_cursorIndexOfIsPrepaid);
            }
            final String _tmpIsPrimary;
            if (_cursor.isNull(_cursorIndexOfIsPrimary)) {
              _tmpIsPrimary = null;
            } else {
              _tmpIsPrimary = _cursor.getString(_cursorIndexOfIsPrimary);
            }
            final boolean _tmpIsEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsEnabled);
            // Any nonzero stored value gives true.
            _tmpIsEnabled = _tmp != 0;
            final String _tmpBalance;
            if (_cursor.isNull(_cursorIndexOfBalance)) {
              _tmpBalance = null;
            } else {
              _tmpBalance = _cursor.getString(_cursorIndexOfBalance);
            }
            final String _tmpDisplayOutage;
            if (_cursor.isNull(_cursorIndexOfDisplayOutage)) {
              _tmpDisplayOutage = null;
            } else {
              _tmpDisplayOutage = _cursor.getString(_cursorIndexOfDisplayOutage);
            }
            final String _tmpDisplayPayment;
            if (_cursor.isNull(_cursorIndexOfDisplayPayment)) {
              _tmpDisplayPayment = null;
            } else {
              _tmpDisplayPayment = _cursor.getString(_cursorIndexOfDisplayPayment);
            }
            final String _tmpOutageWaterSelect;
            if (_cursor.isNull(_cursorIndexOfOutageWaterSelect)) {
              _tmpOutageWaterSelect = null;
            } else {
              _tmpOutageWaterSelect = _cursor.getString(_cursorIndexOfOutageWaterSelect);
            }
            final String _tmpOutageGasSelect;
            if (_cursor.isNull(_cursorIndexOfOutageGasSelect)) {
              _tmpOutageGasSelect = null;
            } else {
              _tmpOutageGasSelect = _cursor.getString(_cursorIndexOfOutageGasSelect);
            }
            final String _tmpOutageElectricExtraInfo;
            if (_cursor.isNull(_cursorIndexOfOutageElectricExtraInfo)) {
              _tmpOutageElectricExtraInfo = null;
            } else {
              _tmpOutageElectricExtraInfo = _cursor.getString(_cursorIndexOfOutageElectricExtraInfo);
            }
            final String _tmpOutageUrl;
            if (_cursor.isNull(_cursorIndexOfOutageUrl)) {
              _tmpOutageUrl = null;
            } else {
              _tmpOutageUrl = _cursor.getString(_cursorIndexOfOutageUrl);
            }
            final String _tmpRetailPaymentsUrl;
            if (_cursor.isNull(_cursorIndexOfRetailPaymentsUrl)) {
              _tmpRetailPaymentsUrl = null;
            } else {
              _tmpRetailPaymentsUrl = _cursor.getString(_cursorIndexOfRetailPaymentsUrl);
            }
            final String _tmpMUStackToken;
            if (_cursor.isNull(_cursorIndexOfMUStackToken)) {
              _tmpMUStackToken = null;
            } else {
              _tmpMUStackToken = _cursor.getString(_cursorIndexOfMUStackToken);
            }
            final String _tmpMUHomePath;
            if (_cursor.isNull(_cursorIndexOfMUHomePath)) {
              _tmpMUHomePath = null;
            } else {
              _tmpMUHomePath = _cursor.getString(_cursorIndexOfMUHomePath);
            }
            final String _tmpMUHistoryPath;
            if (_cursor.isNull(_cursorIndexOfMUHistoryPath)) {
              _tmpMUHistoryPath = null;
            } else {
              _tmpMUHistoryPath = _cursor.getString(_cursorIndexOfMUHistoryPath);
            }
            final String _tmpMUAlertsPath;
            if (_cursor.isNull(_cursorIndexOfMUAlertsPath)) {
              _tmpMUAlertsPath = null;
            } else {
              _tmpMUAlertsPath = _cursor.getString(_cursorIndexOfMUAlertsPath);
            }
            final String _tmpMUAlertHistoryPath;
            if (_cursor.isNull(_cursorIndexOfMUAlertHistoryPath)) {
              _tmpMUAlertHistoryPath = null;
            } else {
              _tmpMUAlertHistoryPath = _cursor.getString(_cursorIndexOfMUAlertHistoryPath);
            }
            final String _tmpMUPaymentHistoryPath;
            if (_cursor.isNull(_cursorIndexOfMUPaymentHistoryPath)) {
              _tmpMUPaymentHistoryPath = null;
            } else {
              _tmpMUPaymentHistoryPath = _cursor.getString(_cursorIndexOfMUPaymentHistoryPath);
            }
            // Same constructor argument order as the other two readers, so a change there must be
            // made in all three.
            _item = new AccountV3(_tmpAccountId,_tmpAccountLogin,_tmpName,_tmpLanguage,_tmpIsPrepaid,_tmpIsPrimary,_tmpIsEnabled,_tmpBalance,_tmpDisplayOutage,_tmpDisplayPayment,_tmpOutageWaterSelect,_tmpOutageGasSelect,_tmpOutageElectricExtraInfo,_tmpOutageUrl,_tmpRetailPaymentsUrl,_tmpMUStackToken,_tmpMUHomePath,_tmpMUHistoryPath,_tmpMUAlertsPath,_tmpMUAlertHistoryPath,_tmpMUPaymentHistoryPath);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfMeterV3s)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfMeterV3s);
            }
            // The converter output replaces whatever meter list the constructor left on the item.
            _item.setMeterV3s(__typeConverter.toList(_tmp_1));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Tied to this callable's finalization for the same reason as the first reader.
        _statement.release();
      }
    });
  }

  /**
   * Returns an empty list, meaning no converter has to be supplied from outside; the TypeConverter
   * used here is created directly in the field above.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
