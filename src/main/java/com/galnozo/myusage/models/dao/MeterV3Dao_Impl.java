/*
 * Stores and reads MeterV3 rows in the metersV3 table through Room. Inserts replace conflicting
 * rows in one transaction, and delete removes every meter stored under an accountLogin. Both reads
 * filter by accountId instead, so callers must pass the matching identifier to each method. The
 * reads return LiveData that reruns its query whenever metersV3 is written. Their bound query
 * stays held until the Callable is finalized.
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

import com.galnozo.myusage.models.entity.MeterV3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MeterV3Dao_Impl implements MeterV3Dao {
  // Shared database for the adapter, the delete statement and both LiveData queries.
  private final RoomDatabase __db;

  // INSERT OR REPLACE over all seven columns. A row that hits a key or unique constraint replaces
  // the stored one.
  private final EntityInsertionAdapter<MeterV3> __insertionAdapterOfMeterV3;

  // Pooled DELETE keyed by accountLogin. Each use pairs acquire with release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteMeterV3Data;

  public MeterV3Dao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMeterV3 = new EntityInsertionAdapter<MeterV3>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `metersV3` (`meterId`,`accountLogin`,`accountId`,`pamsMeterId`,`serviceType`,`locationLat`,`locationLong`) VALUES (?,?,?,?,?,?,?)";
      }

      // Binds seven placeholders in the order of the INSERT column list. Each null getter becomes
      // SQL NULL, including the latitude and longitude, which are stored as strings.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final MeterV3 value) {
        if (value.getMeterId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMeterId());
        }
        if (value.getAccountLogin() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAccountLogin());
        }
        if (value.getAccountId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAccountId());
        }
        if (value.getPamsMeterId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPamsMeterId());
        }
        if (value.getServiceType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getServiceType());
        }
        if (value.getLocationLat() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLocationLat());
        }
        if (value.getLocationLong() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLocationLong());
        }
      }
    };
    this.__preparedStmtOfDeleteMeterV3Data = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM metersV3 WHERE accountLogin = ?";
        return _query;
      }
    };
  }

  // All meters are written in one transaction. If any row throws, setTransactionSuccessful is
  // skipped and endTransaction discards the whole batch.
  @Override
  public void insertMeterV3Data(final List<MeterV3> meters) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMeterV3.insert(meters);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes every meter whose accountLogin equals the argument. A null argument matches no row.
  @Override
  public void deleteMeterV3Data(final String accountLogin) {
    __db.assertNotSuspendingTransaction();
    // Released in the outer finally even when the transaction fails, so the shared statement is
    // never left checked out.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMeterV3Data.acquire();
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
      __preparedStmtOfDeleteMeterV3Data.release(_stmt);
    }
  }

  // Returns complete MeterV3 rows for one accountId. A null accountId yields an empty list, since
  // = NULL is never true.
  @Override
  public LiveData<List<MeterV3>> getMeterDataForAccount(final String accountId) {
    final String _sql = "SELECT * FROM metersV3 WHERE accountId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (accountId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, accountId);
    }
    // Any write to metersV3, including inserts for other accounts, triggers a requery.
    return __db.getInvalidationTracker().createLiveData(new String[]{"metersV3"}, false, new Callable<List<MeterV3>>() {
      @Override
      @Nullable
      public List<MeterV3> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are resolved by column name, so the SELECT * column order does not matter
          // here. A renamed column throws.
          final int _cursorIndexOfMeterId = CursorUtil.getColumnIndexOrThrow(_cursor, "meterId");
          final int _cursorIndexOfAccountLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "accountLogin");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfPamsMeterId = CursorUtil.getColumnIndexOrThrow(_cursor, "pamsMeterId");
          final int _cursorIndexOfServiceType = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceType");
          final int _cursorIndexOfLocationLat = CursorUtil.getColumnIndexOrThrow(_cursor, "locationLat");
          final int _cursorIndexOfLocationLong = CursorUtil.getColumnIndexOrThrow(_cursor, "locationLong");
          final List<MeterV3> _result = new ArrayList<MeterV3>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MeterV3 _item;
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
            final String _tmpPamsMeterId;
            if (_cursor.isNull(_cursorIndexOfPamsMeterId)) {
              _tmpPamsMeterId = null;
            } else {
              _tmpPamsMeterId = _cursor.getString(_cursorIndexOfPamsMeterId);
            }
            final String _tmpServiceType;
            if (_cursor.isNull(_cursorIndexOfServiceType)) {
              _tmpServiceType = null;
            } else {
              _tmpServiceType = _cursor.getString(_cursorIndexOfServiceType);
            }
            final String _tmpLocationLat;
            if (_cursor.isNull(_cursorIndexOfLocationLat)) {
              _tmpLocationLat = null;
            } else {
              _tmpLocationLat = _cursor.getString(_cursorIndexOfLocationLat);
            }
            final String _tmpLocationLong;
            if (_cursor.isNull(_cursorIndexOfLocationLong)) {
              _tmpLocationLong = null;
            } else {
              _tmpLocationLong = _cursor.getString(_cursorIndexOfLocationLong);
            }
            // The constructor takes meterId, accountLogin, accountId, pamsMeterId, serviceType,
            // latitude and longitude, in that order.
            _item = new MeterV3(_tmpMeterId,_tmpAccountLogin,_tmpAccountId,_tmpPamsMeterId,_tmpServiceType,_tmpLocationLat,_tmpLocationLong);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the pooled query only when the Callable is collected, because each requery reuses
      // the same bound statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Selects only three columns, so the returned objects are partial: every other field is null.
  @Override
  public LiveData<List<MeterV3>> getMeterIds(final String accountId) {
    final String _sql = "SELECT meterId, serviceType, pamsMeterId FROM metersV3 WHERE accountId  = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (accountId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, accountId);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"metersV3"}, false, new Callable<List<MeterV3>>() {
      @Override
      @Nullable
      public List<MeterV3> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<MeterV3> _result = new ArrayList<MeterV3>(_cursor.getCount());
          // The columns are read by fixed position, so 0, 1 and 2 must match the SELECT order of
          // meterId, serviceType and pamsMeterId. Reordering the SELECT would silently swap the
          // values.
          while (_cursor.moveToNext()) {
            final MeterV3 _item_1;
            final String _tmpMeterId;
            if (_cursor.isNull(0)) {
              _tmpMeterId = null;
            } else {
              _tmpMeterId = _cursor.getString(0);
            }
            final String _tmpServiceType;
            if (_cursor.isNull(1)) {
              _tmpServiceType = null;
            } else {
              _tmpServiceType = _cursor.getString(1);
            }
            final String _tmpPamsMeterId;
            if (_cursor.isNull(2)) {
              _tmpPamsMeterId = null;
            } else {
              _tmpPamsMeterId = _cursor.getString(2);
            }
            // pamsMeterId goes into the fourth constructor slot even though it is the third
            // selected column. For example, a row ("M1", "ELEC", "P9") builds MeterV3("M1", null,
            // null, "P9", "ELEC", null, null).
            _item_1 = new MeterV3(_tmpMeterId,null,null,_tmpPamsMeterId,_tmpServiceType,null,null);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns an empty list, because every column is a plain String.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
