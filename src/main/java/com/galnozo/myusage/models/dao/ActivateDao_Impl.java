/*
 * Stores and reads Activate rows in the activate table through Room, with every write and lookup
 * keyed by loginId. Each write method checks that it is not inside a suspending transaction and
 * runs its statement in a transaction on the shared RoomDatabase. A throw skips
 * setTransactionSuccessful, so endTransaction rolls the work back. Writes that use a pooled
 * statement give it back in an outer finally. The two reads bind their arguments once and hand a
 * Callable to the invalidation tracker, which reruns the query whenever the activate table
 * changes. Their bound query returns to its pool only when that Callable is finalized.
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

import com.galnozo.myusage.models.entity.Activate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ActivateDao_Impl implements ActivateDao {
  // The database that owns connections and transactions. The adapter, every shared statement and
  // every read query are built against it.
  private final RoomDatabase __db;

  // Writes Activate objects with INSERT OR REPLACE. A row that hits a key or unique constraint
  // replaces the stored row instead of failing the batch.
  private final EntityInsertionAdapter<Activate> __insertionAdapterOfActivate;

  // Compiled once and reused. Each use must pair acquire with release, or later callers cannot
  // reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteActivateData;

  private final SharedSQLiteStatement __preparedStmtOfUpdateConsumerRatingForAccount;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUtilityCodeForAccount;

  // Builds the adapter and the shared statements up front, so every method below can assume they
  // exist.
  public ActivateDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfActivate = new EntityInsertionAdapter<Activate>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `activate` (`loginId`,`utility`,`stackUrl`,`activationToken`,`consumerRating`) VALUES (?,?,?,?,?)";
      }

      // Placeholders are numbered from 1 in the column order of the INSERT. Each getter is
      // null-checked so a missing field is stored as SQL NULL rather than passed to bindString.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final Activate value) {
        if (value.getLoginId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLoginId());
        }
        if (value.getUtility() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUtility());
        }
        if (value.getStackUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStackUrl());
        }
        if (value.getActivationToken() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getActivationToken());
        }
        if (value.getConsumerRating() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getConsumerRating());
        }
      }
    };
    this.__preparedStmtOfDeleteActivateData = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM activate WHERE loginId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateConsumerRatingForAccount = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE activate SET consumerRating =? WHERE loginId =? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUtilityCodeForAccount = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE activate SET utility =? WHERE loginId =? ";
        return _query;
      }
    };
  }

  // Inserts the whole list in one transaction, so either every row is written or, if one fails,
  // none is. An empty list writes nothing and still commits.
  @Override
  public void insertActivateData(final List<Activate> activateLoginList) {
    // Rejects this blocking call when it runs inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfActivate.insert(activateLoginList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes every row whose loginId equals the argument. A null loginId deletes nothing, because =
  // against NULL is never true.
  @Override
  public void deleteActivateData(final String loginId) {
    __db.assertNotSuspendingTransaction();
    // Acquired before the try. Its release sits in the outer finally, so it goes back to the pool
    // even if the transaction cannot begin.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteActivateData.acquire();
    if (loginId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, loginId);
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
      __preparedStmtOfDeleteActivateData.release(_stmt);
    }
  }

  // The first argument fills the SET placeholder and the second fills the WHERE placeholder. For
  // example, ("A", "user1") sets consumerRating to "A" on user1's rows, and swapped arguments
  // would match no row or the wrong one. A null rating stores NULL, and a null login updates
  // nothing.
  @Override
  public void updateConsumerRatingForAccount(final String consumerRating, final String accountLogin) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateConsumerRatingForAccount.acquire();
    if (consumerRating == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, consumerRating);
    }
    if (accountLogin == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, accountLogin);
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
      __preparedStmtOfUpdateConsumerRatingForAccount.release(_stmt);
    }
  }

  // Binds in the same order: utilityCode to the SET placeholder, accountLogin to the WHERE
  // placeholder. Every row with that loginId is updated, and no row is inserted when none matches.
  @Override
  public void updateUtilityCodeForAccount(final String utilityCode, final String accountLogin) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUtilityCodeForAccount.acquire();
    if (utilityCode == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, utilityCode);
    }
    if (accountLogin == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, accountLogin);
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
      __preparedStmtOfUpdateUtilityCodeForAccount.release(_stmt);
    }
  }

  // Returns every row with no ORDER BY, so callers must not rely on row order.
  @Override
  public LiveData<List<Activate>> getActivateLoginList() {
    final String _sql = "SELECT * FROM activate ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table list means any write to activate makes the LiveData query again. The false flag
    // runs the query outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"activate"}, false, new Callable<List<Activate>>() {
      @Override
      @Nullable
      public List<Activate> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once per run. A missing column throws instead of
          // reading the wrong slot.
          final int _cursorIndexOfLoginId = CursorUtil.getColumnIndexOrThrow(_cursor, "loginId");
          final int _cursorIndexOfUtility = CursorUtil.getColumnIndexOrThrow(_cursor, "utility");
          final int _cursorIndexOfStackUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "stackUrl");
          final int _cursorIndexOfActivationToken = CursorUtil.getColumnIndexOrThrow(_cursor, "activationToken");
          final int _cursorIndexOfConsumerRating = CursorUtil.getColumnIndexOrThrow(_cursor, "consumerRating");
          // Sized to the row count. An empty table yields an empty list, not null.
          final List<Activate> _result = new ArrayList<Activate>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Activate _item;
            final String _tmpLoginId;
            if (_cursor.isNull(_cursorIndexOfLoginId)) {
              _tmpLoginId = null;
            } else {
              _tmpLoginId = _cursor.getString(_cursorIndexOfLoginId);
            }
            final String _tmpUtility;
            if (_cursor.isNull(_cursorIndexOfUtility)) {
              _tmpUtility = null;
            } else {
              _tmpUtility = _cursor.getString(_cursorIndexOfUtility);
            }
            final String _tmpStackUrl;
            if (_cursor.isNull(_cursorIndexOfStackUrl)) {
              _tmpStackUrl = null;
            } else {
              _tmpStackUrl = _cursor.getString(_cursorIndexOfStackUrl);
            }
            final String _tmpActivationToken;
            if (_cursor.isNull(_cursorIndexOfActivationToken)) {
              _tmpActivationToken = null;
            } else {
              _tmpActivationToken = _cursor.getString(_cursorIndexOfActivationToken);
            }
            final String _tmpConsumerRating;
            if (_cursor.isNull(_cursorIndexOfConsumerRating)) {
              _tmpConsumerRating = null;
            } else {
              _tmpConsumerRating = _cursor.getString(_cursorIndexOfConsumerRating);
            }
            // The arguments follow the Activate constructor's order, which is not the column order
            // of the cursor.
            _item = new Activate(_tmpLoginId,_tmpUtility,_tmpStackUrl,_tmpActivationToken,_tmpConsumerRating);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound query is reused on every rerun, so it is released only when the Callable itself
      // is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<String> getConsumerRatingForAccount(final String accountLogin) {
    final String _sql = "SELECT consumerRating FROM activate WHERE loginId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null accountLogin matches no row, because = against NULL is never true. The LiveData then
    // holds null.
    if (accountLogin == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, accountLogin);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"activate"}, false, new Callable<String>() {
      @Override
      @Nullable
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          // Only the first row is read; if several rows share the loginId, whichever SQLite
          // returns first wins. No row and a NULL column both give null.
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getString(0);
            }
          } else {
            _result = null;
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

  // Returns an empty list, because every column here maps directly to a String.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
