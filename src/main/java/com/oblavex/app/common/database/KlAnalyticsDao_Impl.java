/*
 * Writes, updates, clears and reads KlAnalyticsData rows through a Room database on behalf of
 * KlAnalyticsDao. The constructor builds three reusable statement holders on the same database: an
 * insert adapter, an update adapter and a shared delete statement. Each write method runs its
 * statement inside a transaction that commits only if no exception escapes, and ends the
 * transaction in a finally block. The two read methods run a SELECT, copy every cursor row into a
 * new KlAnalyticsData by column name, and close the cursor and release the query afterwards. The
 * column order in each SQL string must match the bind positions used for it.
 */
package com.oblavex.app.common.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.oblavex.app.domain.bean.KlAnalyticsData;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class KlAnalyticsDao_Impl implements KlAnalyticsDao {
  /**
   * Database that every statement here is compiled against and every transaction runs on; the
   * adapters below receive the same instance.
   */
  private final RoomDatabase __db;

  /**
   * Prepared once and reused for each insert; its bind method fills all fifteen placeholders from
   * the entity's getters.
   */
  private final EntityInsertionAdapter __insertionAdapterOfKlAnalyticsData;

  /**
   * Fills fifteen SET placeholders plus a sixteenth for the WHERE key, so its bind positions
   * differ from the insert adapter's.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfKlAnalyticsData;

  /**
   * Shared DELETE statement that has to be acquired before each use and released afterwards, as
   * deleteAll does.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public KlAnalyticsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfKlAnalyticsData = new EntityInsertionAdapter<KlAnalyticsData>(__db) {
      @Override
      public String createQuery() {
        // With OR IGNORE, SQLite skips a row that breaks a uniqueness or primary-key constraint
        // instead of raising an error, so inserting a clashing entity leaves the stored row as it
        // was and throws nothing.
        return "INSERT OR IGNORE INTO `KlAnalyticsData`(`autoId`,`uId`,`kId`,`event`,`template`,`klKey`,`otherData`,`pId`,`sId`,`aId`,`act`,`as`,`ts`,`type`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KlAnalyticsData value) {
        // Every getter is checked before binding: a null value binds SQL NULL, and any other value
        // binds at the position that matches its column in the INSERT list, here autoId at 1
        // through id at 15.
        if (value.getAutoId() == null) {
          stmt.bindNull(1);
        } else {
          // The Integer autoId is unboxed and widened to long for bindLong, so its value is stored
          // unchanged.
          stmt.bindLong(1, value.getAutoId());
        }
        if (value.getUId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUId());
        }
        if (value.getKId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getKId());
        }
        if (value.getEvent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEvent());
        }
        if (value.getTemplate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTemplate());
        }
        if (value.getKlKey() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getKlKey());
        }
        if (value.getOtherData() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getOtherData());
        }
        if (value.getPId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPId());
        }
        if (value.getSId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSId());
        }
        if (value.getAId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAId());
        }
        if (value.getAct() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAct());
        }
        if (value.getAs() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAs());
        }
        if (value.getTs() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getTs());
        }
        if (value.getType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getType());
        }
        if (value.getId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getId());
        }
      }
    };
    this.__updateAdapterOfKlAnalyticsData = new EntityDeletionOrUpdateAdapter<KlAnalyticsData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that if the new values break a uniqueness constraint held by another
        // row, SQLite deletes that other row and lets this update go ahead. The row is found by
        // its autoId, and autoId is also rewritten with that same value.
        return "UPDATE OR REPLACE `KlAnalyticsData` SET `autoId` = ?,`uId` = ?,`kId` = ?,`event` = ?,`template` = ?,`klKey` = ?,`otherData` = ?,`pId` = ?,`sId` = ?,`aId` = ?,`act` = ?,`as` = ?,`ts` = ?,`type` = ?,`id` = ? WHERE `autoId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KlAnalyticsData value) {
        if (value.getAutoId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getAutoId());
        }
        if (value.getUId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUId());
        }
        if (value.getKId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getKId());
        }
        if (value.getEvent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEvent());
        }
        if (value.getTemplate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTemplate());
        }
        if (value.getKlKey() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getKlKey());
        }
        if (value.getOtherData() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getOtherData());
        }
        if (value.getPId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPId());
        }
        if (value.getSId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSId());
        }
        if (value.getAId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAId());
        }
        if (value.getAct() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAct());
        }
        if (value.getAs() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAs());
        }
        if (value.getTs() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getTs());
        }
        if (value.getType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getType());
        }
        if (value.getId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getId());
        }
        // Binds the WHERE key. When autoId is null, the test `autoId` = NULL is never true in SQL,
        // so the call changes no row and raises no error.
        if (value.getAutoId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getAutoId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row is removed while the table itself stays.
        final String _query = "DELETE FROM KlAnalyticsData";
        return _query;
      }
    };
  }

  @Override
  public void insertOblavexAnalyticsData(KlAnalyticsData data) {
    // If insert throws, setTransactionSuccessful is never reached, and endTransaction in the
    // finally block rolls the insert back instead of committing it.
    __db.beginTransaction();
    try {
      __insertionAdapterOfKlAnalyticsData.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOblavexAnalyticsData(KlAnalyticsData data) {
    __db.beginTransaction();
    try {
      // handle runs the UPDATE for this single entity. The count of affected rows is dropped, so a
      // caller cannot tell whether any row matched the autoId.
      __updateAdapterOfKlAnalyticsData.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction starts and released in the finally block
    // after endTransaction, so it goes back to the shared holder even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<KlAnalyticsData> findAllKlAnalyticsData() {
    final String _sql = "SELECT * FROM KlAnalyticsData";
    // The second argument is 0 because the SQL has no placeholders to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException if the table lacks a column, for example after a schema change
      // that left out one of these fifteen names.
      final int _cursorIndexOfAutoId = _cursor.getColumnIndexOrThrow("autoId");
      final int _cursorIndexOfUId = _cursor.getColumnIndexOrThrow("uId");
      final int _cursorIndexOfKId = _cursor.getColumnIndexOrThrow("kId");
      final int _cursorIndexOfEvent = _cursor.getColumnIndexOrThrow("event");
      final int _cursorIndexOfTemplate = _cursor.getColumnIndexOrThrow("template");
      final int _cursorIndexOfKlKey = _cursor.getColumnIndexOrThrow("klKey");
      final int _cursorIndexOfOtherData = _cursor.getColumnIndexOrThrow("otherData");
      final int _cursorIndexOfPId = _cursor.getColumnIndexOrThrow("pId");
      final int _cursorIndexOfSId = _cursor.getColumnIndexOrThrow("sId");
      final int _cursorIndexOfAId = _cursor.getColumnIndexOrThrow("aId");
      final int _cursorIndexOfAct = _cursor.getColumnIndexOrThrow("act");
      final int _cursorIndexOfAs = _cursor.getColumnIndexOrThrow("as");
      final int _cursorIndexOfTs = _cursor.getColumnIndexOrThrow("ts");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      // Sized to the row count, so an empty table returns an empty list, never null.
      final List<KlAnalyticsData> _result = new ArrayList<KlAnalyticsData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final KlAnalyticsData _item;
        _item = new KlAnalyticsData();
        final Integer _tmpAutoId;
        // NULL is tested first because getInt gives no way to report a NULL, and a stored NULL
        // autoId must come back as null rather than as a number.
        if (_cursor.isNull(_cursorIndexOfAutoId)) {
          _tmpAutoId = null;
        } else {
          _tmpAutoId = _cursor.getInt(_cursorIndexOfAutoId);
        }
        _item.setAutoId(_tmpAutoId);
        final String _tmpUId;
        // getString returns null for a NULL column, so the string fields need no separate NULL
        // check.
        _tmpUId = _cursor.getString(_cursorIndexOfUId);
        _item.setUId(_tmpUId);
        final String _tmpKId;
        _tmpKId = _cursor.getString(_cursorIndexOfKId);
        _item.setKId(_tmpKId);
        final String _tmpEvent;
        _tmpEvent = _cursor.getString(_cursorIndexOfEvent);
        _item.setEvent(_tmpEvent);
        final String _tmpTemplate;
        _tmpTemplate = _cursor.getString(_cursorIndexOfTemplate);
        _item.setTemplate(_tmpTemplate);
        final String _tmpKlKey;
        _tmpKlKey = _cursor.getString(_cursorIndexOfKlKey);
        _item.setKlKey(_tmpKlKey);
        final String _tmpOtherData;
        _tmpOtherData = _cursor.getString(_cursorIndexOfOtherData);
        _item.setOtherData(_tmpOtherData);
        final String _tmpPId;
        _tmpPId = _cursor.getString(_cursorIndexOfPId);
        _item.setPId(_tmpPId);
        final String _tmpSId;
        _tmpSId = _cursor.getString(_cursorIndexOfSId);
        _item.setSId(_tmpSId);
        final String _tmpAId;
        _tmpAId = _cursor.getString(_cursorIndexOfAId);
        _item.setAId(_tmpAId);
        final String _tmpAct;
        _tmpAct = _cursor.getString(_cursorIndexOfAct);
        _item.setAct(_tmpAct);
        final String _tmpAs;
        _tmpAs = _cursor.getString(_cursorIndexOfAs);
        _item.setAs(_tmpAs);
        final String _tmpTs;
        _tmpTs = _cursor.getString(_cursorIndexOfTs);
        _item.setTs(_tmpTs);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on success and on exception alike, so neither the cursor nor the pooled query object
      // is leaked.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<KlAnalyticsData> findLatestKlAnalyticsData() {
    // Sorting by autoId in descending order with LIMIT 1 yields at most one row, the one with the
    // highest autoId. SQLite sorts NULL below every value, so a row with a NULL autoId comes back
    // only if every row's autoId is NULL. An empty table yields an empty list.
    final String _sql = "SELECT * FROM KlAnalyticsData ORDER BY autoId DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAutoId = _cursor.getColumnIndexOrThrow("autoId");
      final int _cursorIndexOfUId = _cursor.getColumnIndexOrThrow("uId");
      final int _cursorIndexOfKId = _cursor.getColumnIndexOrThrow("kId");
      final int _cursorIndexOfEvent = _cursor.getColumnIndexOrThrow("event");
      final int _cursorIndexOfTemplate = _cursor.getColumnIndexOrThrow("template");
      final int _cursorIndexOfKlKey = _cursor.getColumnIndexOrThrow("klKey");
      final int _cursorIndexOfOtherData = _cursor.getColumnIndexOrThrow("otherData");
      final int _cursorIndexOfPId = _cursor.getColumnIndexOrThrow("pId");
      final int _cursorIndexOfSId = _cursor.getColumnIndexOrThrow("sId");
      final int _cursorIndexOfAId = _cursor.getColumnIndexOrThrow("aId");
      final int _cursorIndexOfAct = _cursor.getColumnIndexOrThrow("act");
      final int _cursorIndexOfAs = _cursor.getColumnIndexOrThrow("as");
      final int _cursorIndexOfTs = _cursor.getColumnIndexOrThrow("ts");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      // Here the capacity is always 0 or 1 because of the LIMIT.
      final List<KlAnalyticsData> _result = new ArrayList<KlAnalyticsData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final KlAnalyticsData _item;
        _item = new KlAnalyticsData();
        final Integer _tmpAutoId;
        // Same NULL test as in findAllKlAnalyticsData, so a NULL autoId maps to null and not to a
        // number.
        if (_cursor.isNull(_cursorIndexOfAutoId)) {
          _tmpAutoId = null;
        } else {
          _tmpAutoId = _cursor.getInt(_cursorIndexOfAutoId);
        }
        _item.setAutoId(_tmpAutoId);
        final String _tmpUId;
        _tmpUId = _cursor.getString(_cursorIndexOfUId);
        _item.setUId(_tmpUId);
        final String _tmpKId;
        _tmpKId = _cursor.getString(_cursorIndexOfKId);
        _item.setKId(_tmpKId);
        final String _tmpEvent;
        _tmpEvent = _cursor.getString(_cursorIndexOfEvent);
        _item.setEvent(_tmpEvent);
        final String _tmpTemplate;
        _tmpTemplate = _cursor.getString(_cursorIndexOfTemplate);
        _item.setTemplate(_tmpTemplate);
        final String _tmpKlKey;
        _tmpKlKey = _cursor.getString(_cursorIndexOfKlKey);
        _item.setKlKey(_tmpKlKey);
        final String _tmpOtherData;
        _tmpOtherData = _cursor.getString(_cursorIndexOfOtherData);
        _item.setOtherData(_tmpOtherData);
        final String _tmpPId;
        _tmpPId = _cursor.getString(_cursorIndexOfPId);
        _item.setPId(_tmpPId);
        final String _tmpSId;
        _tmpSId = _cursor.getString(_cursorIndexOfSId);
        _item.setSId(_tmpSId);
        final String _tmpAId;
        _tmpAId = _cursor.getString(_cursorIndexOfAId);
        _item.setAId(_tmpAId);
        final String _tmpAct;
        _tmpAct = _cursor.getString(_cursorIndexOfAct);
        _item.setAct(_tmpAct);
        final String _tmpAs;
        _tmpAs = _cursor.getString(_cursorIndexOfAs);
        _item.setAs(_tmpAs);
        final String _tmpTs;
        _tmpTs = _cursor.getString(_cursorIndexOfTs);
        _item.setTs(_tmpTs);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
