/*
 * Stores and reads OutageV3 rows in the outageV3 table through Room. A TypeConverter instance
 * turns reportDate into a Long for storage and back into a Date on read. The insert adapter and
 * both read callables share that one instance. Inserts replace conflicting rows in one
 * transaction, and delete removes the rows for an accountLogin. The reads, by meterId or by
 * accountId, return LiveData that reruns whenever outageV3 is written.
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

import com.galnozo.myusage.models.entity.OutageV3;
import com.galnozo.myusage.models.entity.TypeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OutageV3Dao_Impl implements OutageV3Dao {
  private final RoomDatabase __db;

  // INSERT OR REPLACE over five columns. The entity's id fills the outageId column.
  private final EntityInsertionAdapter<OutageV3> __insertionAdapterOfOutageV3;

  // One converter instance shared by the insert binding and both read paths, so dates are written
  // and read with the same conversion.
  private final TypeConverter __typeConverter = new TypeConverter();

  // Pooled DELETE keyed by accountLogin. Each use pairs acquire with release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteOutageV3Data;

  public OutageV3Dao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOutageV3 = new EntityInsertionAdapter<OutageV3>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `outageV3` (`outageId`,`meterId`,`accountLogin`,`accountId`,`reportDate`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final OutageV3 value) {
        // The Integer id is widened to a long for binding, and a null id is written as NULL.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getMeterId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMeterId());
        }
        if (value.getAccountLogin() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAccountLogin());
        }
        if (value.getAccountId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAccountId());
        }
        // The date is converted before binding. If the converter returns null, for example for a
        // missing date, the column stores NULL.
        final Long _tmp;
        _tmp = __typeConverter.dateToTimeStamp(value.getReportDate());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteOutageV3Data = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM outageV3 WHERE accountLogin =?";
        return _query;
      }
    };
  }

  // The list is inserted atomically. A failure on any row skips setTransactionSuccessful, and
  // endTransaction rolls back every row.
  @Override
  public void insertOutageV3Data(final List<OutageV3> outageV3s) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfOutageV3.insert(outageV3s);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the outages whose accountLogin equals the argument. A null argument matches nothing.
  @Override
  public void deleteOutageV3Data(final String accountLogin) {
    __db.assertNotSuspendingTransaction();
    // Released in the outer finally, so the pooled statement goes back even if beginTransaction or
    // the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOutageV3Data.acquire();
    if (accountLogin == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, accountLogin);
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
      __preparedStmtOfDeleteOutageV3Data.release(_stmt);
    }
  }

  // Returns the outages recorded for one meter, with no ORDER BY. A null meterId yields an empty
  // list.
  @Override
  public LiveData<List<OutageV3>> getOutageV3ListForMeter(final String meterId) {
    final String _sql = "SELECT * FROM outageV3 WHERE meterId =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (meterId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, meterId);
    }
    // Reruns whenever outageV3 changes, including writes that do not affect this meter.
    return __db.getInvalidationTracker().createLiveData(new String[]{"outageV3"}, false, new Callable<List<OutageV3>>() {
      @Override
      @Nullable
      public List<OutageV3> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The entity field id is read from the outageId column.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "outageId");
          final int _cursorIndexOfMeterId = CursorUtil.getColumnIndexOrThrow(_cursor, "meterId");
          final int _cursorIndexOfAccountLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "accountLogin");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfReportDate = CursorUtil.getColumnIndexOrThrow(_cursor, "reportDate");
          final List<OutageV3> _result = new ArrayList<OutageV3>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final OutageV3 _item;
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              // The id is read back with getInt, so the stored value is taken as a 32-bit int.
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpMeterId;
            if (_cursor.isNull(_cursorIndexOfMeterId)) {
              _tmpMeterId = null;
            } else {
              _tmpMeterId = _cursor.getString(_cursorIndexOfMeterId);
            }
            final String _tmpAccountLogin;
            if (_cursor.isNull(_cursorIndexOfAccountLogin)) {
              _tmpAccountLogin = null;
            } else {
              _tmpAccountLogin = _cursor.getString(_cursorIndexOfAccountLogin);
            }
            final String _tmpAccountId;
            if (_cursor.isNull(_cursorIndexOfAccountId)) {
              _tmpAccountId = null;
            } else {
              _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
            }
            final Date _tmpReportDate;
            final Long _tmp;
            // A NULL column passes null into fromTimeStamp, and the converter decides what Date,
            // if any, results.
            if (_cursor.isNull(_cursorIndexOfReportDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfReportDate);
            }
            _tmpReportDate = __typeConverter.fromTimeStamp(_tmp);
            // The constructor order is id, meterId, accountLogin, accountId, reportDate.
            _item = new OutageV3(_tmpId,_tmpMeterId,_tmpAccountLogin,_tmpAccountId,_tmpReportDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query is kept bound across reruns and released only when the Callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Same mapping as the per-meter query, filtered by accountId instead. A null accountId yields an
  // empty list.
  @Override
  public LiveData<List<OutageV3>> getOutageV3ListForAccount(final String accountId) {
    final String _sql = "SELECT * FROM outageV3 WHERE accountId =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (accountId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, accountId);
    }
    // Any write to outageV3 triggers a requery of this account's list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"outageV3"}, false, new Callable<List<OutageV3>>() {
      @Override
      @Nullable
      public List<OutageV3> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "outageId");
          final int _cursorIndexOfMeterId = CursorUtil.getColumnIndexOrThrow(_cursor, "meterId");
          final int _cursorIndexOfAccountLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "accountLogin");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfReportDate = CursorUtil.getColumnIndexOrThrow(_cursor, "reportDate");
          final List<OutageV3> _result = new ArrayList<OutageV3>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final OutageV3 _item;
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpMeterId;
            if (_cursor.isNull(_cursorIndexOfMeterId)) {
              _tmpMeterId = null;
            } else {
              _tmpMeterId = _cursor.getString(_cursorIndexOfMeterId);
            }
            final String _tmpAccountLogin;
            if (_cursor.isNull(_cursorIndexOfAccountLogin)) {
              _tmpAccountLogin = null;
            } else {
              _tmpAccountLogin = _cursor.getString(_cursorIndexOfAccountLogin);
            }
            final String _tmpAccountId;
            if (_cursor.isNull(_cursorIndexOfAccountId)) {
              _tmpAccountId = null;
            } else {
              _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
            }
            // The timestamp is read as a Long, or null for a NULL column. The shared converter
            // then turns it back into a Date.
            final Date _tmpReportDate;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfReportDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfReportDate);
            }
            _tmpReportDate = __typeConverter.fromTimeStamp(_tmp);
            _item = new OutageV3(_tmpId,_tmpMeterId,_tmpAccountLogin,_tmpAccountId,_tmpReportDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is held for the LiveData's lifetime and released here.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns an empty list; this class builds its own TypeConverter in a field.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
