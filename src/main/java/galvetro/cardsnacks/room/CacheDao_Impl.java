/*
 * Stores and reads one timestamp per cache name in the CacheData table. insertCache writes through
 * an insertion adapter built once in the constructor, inside a transaction. getCache runs a bound
 * single-row query and turns the first column into a nullable Long.
 */
package galvetro.cardsnacks.room;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import galvetro.cardsnacks.model.CacheData;

/**
 * Room DAO over the `CacheData` table: one timestamp (ms) per cache name.
 */
public final class CacheDao_Impl extends CacheDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CacheData> __insertionAdapterOfCacheData;

  public CacheDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCacheData = new EntityInsertionAdapter<CacheData>(__db) {
      @Override
      public String createQuery() {
        // A row that breaks a table constraint is replaced rather than failing the insert.
        return "INSERT OR REPLACE INTO `CacheData` (`name`,`time`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CacheData value) {
        stmt.bindString(1, value.getName());
        stmt.bindLong(2, value.getTime());
      }
    };
  }

  @Override
  public void insertCache(final CacheData cacheData) {
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful runs only if the insert did not throw. endTransaction in finally
    // commits in that case and rolls back otherwise.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCacheData.insert(cacheData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Long getCache(final String cacheName) {
    final String _sql = "select time from CacheData where name = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, cacheName);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      // No matching row and a NULL time both give null, so a missing entry stays distinct from a
      // time of 0.
      if(_cursor.moveToFirst() && !_cursor.isNull(0)) {
        _result = _cursor.getLong(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement returned to its pool even when reading throws.
      _cursor.close();
      _statement.release();
    }
  }
}
