/*
 * Stores and reads rows of the registered_push table for a Room database and maps each row to and
 * from a seven-field RegisteredPush. The constructor builds one insert adapter and two reusable
 * delete statements, all tied to the same database. Each write runs inside its own explicit
 * transaction. Each read binds its argument into a pooled query and rebuilds objects from the
 * cursor in constructor order. Reads come in three forms: a suspending single-row fetch, a
 * LiveData list that re-runs when the table changes, and a blocking existence check. Every string
 * argument that is null is bound as SQL NULL rather than being skipped.
 */
package com.galnozo.myusage.models.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galnozo.myusage.models.entity.RegisteredPush;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

@SuppressWarnings("unchecked")
public final class RegisteredPushDao_Impl implements RegisteredPushDao {
  /**
   * Database used by every method for statements, queries and transactions.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement, so a row that clashes with an existing row on a unique
   * or primary key replaces that row instead of failing.
   */
  private final EntityInsertionAdapter<RegisteredPush> __insertionAdapterOfRegisteredPush;

  /**
   * Reusable compiled delete statements; each use must acquire one and release it afterwards so it
   * can be shared across calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteRegisteredPushData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRegisteredPushDataByAccountId;

  public RegisteredPushDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRegisteredPush = new EntityInsertionAdapter<RegisteredPush>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The column order here fixes bind indices 1 to 7 in bind below, so adding or reordering a
        // column means changing both places.
        return "INSERT OR REPLACE INTO `registered_push` (`accountId`,`accountLogin`,`pushToken`,`currentOSVersion`,`currentAppVersionName`,`authToken`,`stackUrl`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt,
          @NonNull final RegisteredPush value) {
        // Each nullable string column is written as SQL NULL when its getter returns null.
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
        if (value.getPushToken() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPushToken());
        }
        // currentOSVersion is bound with no null check and read back with getInt in both queries,
        // so it is kept as an integer column.
        stmt.bindLong(4, value.getCurrentOSVersion());
        if (value.getCurrentAppVersionName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCurrentAppVersionName());
        }
        if (value.getAuthToken() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAuthToken());
        }
        if (value.getStackUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStackUrl());
        }
      }
    };
    this.__preparedStmtOfDeleteRegisteredPushData = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Matches on accountLogin, so one call removes every row with that login, even when the
        // rows carry different accountId values.
        final String _query = "DELETE FROM registered_push WHERE  accountLogin =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteRegisteredPushDataByAccountId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM registered_push WHERE accountId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertRegisteredPushData(final List<RegisteredPush> recordList) {
    // Guards against calling this blocking method from inside a transaction that a coroutine
    // holds.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in under one transaction, so an exception on any row rolls back the
      // rows before it; an empty list inserts nothing and commits.
      __insertionAdapterOfRegisteredPush.insert(recordList);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached; after an exception
      // the transaction is rolled back instead.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteRegisteredPushData(final String accountLogin) {
    __db.assertNotSuspendingTransaction();
    // The release in the outer finally returns this shared statement even when binding succeeds
    // and the delete then throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRegisteredPushData.acquire();
    // With a null login the SQL becomes accountLogin = NULL, which matches no rows, so nothing is
    // deleted.
    if (accountLogin == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, accountLogin);
    }
    try {
      __db.beginTransaction();
      try {
        // The affected-row count is discarded here, unlike in deleteRegisteredPushDataByAccountId.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteRegisteredPushData.release(_stmt);
    }
  }

  /**
   * Matches on accountId, unlike deleteRegisteredPushData. The value from _stmt.executeUpdateDelete() is captured
   * inside the transaction and returned after endTransaction.
   */
  @Override
  public int deleteRegisteredPushDataByAccountId(final String accountId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRegisteredPushDataByAccountId.acquire();
    if (accountId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, accountId);
    }
    try {
      __db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteRegisteredPushDataByAccountId.release(_stmt);
    }
  }

  /**
   * Suspending lookup of at most one row because of LIMIT 1. The result is delivered
   * through $completion and is null when no row matches.
   */
  @Override
  public Object getPushRecordForAccount(final String accountId,
      final Continuation<? super RegisteredPush> $completion) {
    final String _sql = "SELECT * FROM registered_push WHERE accountId = ? LIMIT 1";
    // The second argument reserves one bind slot, matching the single placeholder in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (accountId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountId);
    }
    // Lets cancellation of the calling coroutine abort the query while it is running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag means the query runs outside a transaction; the Callable runs off the caller,
    // and its result resumes $completion.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RegisteredPush>() {
      @Override
      @Nullable
      public RegisteredPush call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name rather than by position because of SELECT *. A missing
          // column throws here instead of mapping wrong data.
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfAccountLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "accountLogin");
          final int _cursorIndexOfPushToken = CursorUtil.getColumnIndexOrThrow(_cursor, "pushToken");
          final int _cursorIndexOfCurrentOSVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "currentOSVersion");
          final int _cursorIndexOfCurrentAppVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "currentAppVersionName");
          final int _cursorIndexOfAuthToken = CursorUtil.getColumnIndexOrThrow(_cursor, "authToken");
          final int _cursorIndexOfStackUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "stackUrl");
          final RegisteredPush _result;
          if (_cursor.moveToFirst()) {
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
            final String _tmpPushToken;
            if (_cursor.isNull(_cursorIndexOfPushToken)) {
              _tmpPushToken = null;
            } else {
              _tmpPushToken = _cursor.getString(_cursorIndexOfPushToken);
            }
            final int _tmpCurrentOSVersion;
            // Read with no null check, matching the insert side, which always writes this column
            // as an integer.
            _tmpCurrentOSVersion = _cursor.getInt(_cursorIndexOfCurrentOSVersion);
            final String _tmpCurrentAppVersionName;
            if (_cursor.isNull(_cursorIndexOfCurrentAppVersionName)) {
              _tmpCurrentAppVersionName = null;
            } else {
              _tmpCurrentAppVersionName = _cursor.getString(_cursorIndexOfCurrentAppVersionName);
            }
            final String _tmpAuthToken;
            if (_cursor.isNull(_cursorIndexOfAuthToken)) {
              _tmpAuthToken = null;
            } else {
              _tmpAuthToken = _cursor.getString(_cursorIndexOfAuthToken);
            }
            final String _tmpStackUrl;
            if (_cursor.isNull(_cursorIndexOfStackUrl)) {
              _tmpStackUrl = null;
            } else {
              _tmpStackUrl = _cursor.getString(_cursorIndexOfStackUrl);
            }
            _result = new RegisteredPush(_tmpAccountId,_tmpAccountLogin,_tmpPushToken,_tmpCurrentOSVersion,_tmpCurrentAppVersionName,_tmpAuthToken,_tmpStackUrl);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The statement is released after this one run because a suspending call executes its
          // query only once.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * The returned LiveData watches the registered_push table.
   */
  @Override
  public LiveData<List<RegisteredPush>> getRegisteredPushListForAccount(final String accountLogin) {
    // Unlike the suspending lookup, this statement is not released after a run, since the LiveData
    // may run the same query many times.
    final String _sql = "SELECT * FROM registered_push WHERE accountLogin =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (accountLogin == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountLogin);
    }
    // Listing registered_push makes the invalidation tracker call call() again whenever that table
    // changes, and each run reuses the same bound _statement.
    return __db.getInvalidationTracker().createLiveData(new String[]{"registered_push"}, false, new Callable<List<RegisteredPush>>() {
      @Override
      @Nullable
      public List<RegisteredPush> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfAccountLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "accountLogin");
          final int _cursorIndexOfPushToken = CursorUtil.getColumnIndexOrThrow(_cursor, "pushToken");
          final int _cursorIndexOfCurrentOSVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "currentOSVersion");
          final int _cursorIndexOfCurrentAppVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "currentAppVersionName");
          final int _cursorIndexOfAuthToken = CursorUtil.getColumnIndexOrThrow(_cursor, "authToken");
          final int _cursorIndexOfStackUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "stackUrl");
          // The list is presized to the row count, and a login with no rows yields an empty list,
          // never null.
          final List<RegisteredPush> _result = new ArrayList<RegisteredPush>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RegisteredPush _item;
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
            final String _tmpPushToken;
            if (_cursor.isNull(_cursorIndexOfPushToken)) {
              _tmpPushToken = null;
            } else {
              _tmpPushToken = _cursor.getString(_cursorIndexOfPushToken);
            }
            final int _tmpCurrentOSVersion;
            _tmpCurrentOSVersion = _cursor.getInt(_cursorIndexOfCurrentOSVersion);
            final String _tmpCurrentAppVersionName;
            if (_cursor.isNull(_cursorIndexOfCurrentAppVersionName)) {
              _tmpCurrentAppVersionName = null;
            } else {
              _tmpCurrentAppVersionName = _cursor.getString(_cursorIndexOfCurrentAppVersionName);
            }
            final String _tmpAuthToken;
            if (_cursor.isNull(_cursorIndexOfAuthToken)) {
              _tmpAuthToken = null;
            } else {
              _tmpAuthToken = _cursor.getString(_cursorIndexOfAuthToken);
            }
            final String _tmpStackUrl;
            if (_cursor.isNull(_cursorIndexOfStackUrl)) {
              _tmpStackUrl = null;
            } else {
              _tmpStackUrl = _cursor.getString(_cursorIndexOfStackUrl);
            }
            _item = new RegisteredPush(_tmpAccountId,_tmpAccountLogin,_tmpPushToken,_tmpCurrentOSVersion,_tmpCurrentAppVersionName,_tmpAuthToken,_tmpStackUrl);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the statement must stay valid for later re-runs.
          _cursor.close();
        }
      }

      // The pooled statement is released only when this Callable is garbage-collected, since no
      // later point is known at which re-runs stop.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public boolean isPushRecordExistsForAccount(final String accountId) {
    // EXISTS returns exactly one row holding 1 or 0. For example, an accountId with two rows gives
    // 1, so the method returns true.
    final String _sql = "SELECT EXISTS(SELECT * FROM registered_push WHERE accountId =?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (accountId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountId);
    }
    // This query blocks the calling thread, so the same guard as the write methods applies.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      // The empty-cursor branch falls back to false, and any non-zero value in column 0 counts as
      // true.
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * An empty list, because none of this table's columns needs a type converter.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
