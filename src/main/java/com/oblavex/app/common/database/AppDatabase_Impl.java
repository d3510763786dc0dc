/*
 * Implements AppDatabase on Room's runtime. createOpenHelper builds the SQLite helper whose
 * callback creates, drops and checks the two tables. The remaining methods clear all data,
 * register the tables for change tracking and lazily build one DAO of each kind. The CREATE
 * statements in createAllTables, the column maps in validateMigration and the identity hash given
 * to RoomOpenHelper must describe the same schema, because Room compares them when the database
 * opens. The two DAO fields are shared across threads and use double-checked locking on this
 * instance.
 */
package com.oblavex.app.common.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so that a thread which sees a non-null reference outside the lock also sees a fully
   * built DAO; it is written only inside synchronized(this).
   */
  private volatile OblavexDataDao _oblavexDataDao;

  private volatile KlAnalyticsDao _klAnalyticsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper drives creation, opening and version checks and calls back into this
    // Delegate. The 1 passed here is the schema version and matches @Database(version = 1). The
    // final constructor argument is the identity hash that createAllTables also stores.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every INTEGER column here is NOT NULL, and every TEXT column except id allows null.
        // validateMigration expects exactly these types and flags, so a change to one must be
        // copied to the other.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OblavexData` (`id` TEXT NOT NULL, `_id` TEXT, `userId` TEXT, `uUsername` TEXT, `userPhotoUrl` TEXT, `userFullName` TEXT, `desc` TEXT, `thumbnail` TEXT, `starttime` INTEGER NOT NULL, `endtime` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `type` TEXT, `VUID` TEXT, `acl` INTEGER NOT NULL, `origin` TEXT, `sourceurl` TEXT, `title` TEXT, `deviceId` TEXT, `tWidth` INTEGER NOT NULL, `tHeight` INTEGER NOT NULL, `ownerID` TEXT, `ownerName` TEXT, `publishedDate` TEXT, `category` TEXT, `language` TEXT, `keywords` TEXT, `contentURL` TEXT, `pageTitle` TEXT, `shareCount` INTEGER NOT NULL, `reshareCount` INTEGER NOT NULL, `contentStatus` INTEGER NOT NULL, `comments` TEXT, `commentCount` TEXT, `oblavexUrl` TEXT, `oblavexMode` TEXT, `feedCount` TEXT, `isSysU` INTEGER NOT NULL, `isLiked` INTEGER NOT NULL, `likeCount` TEXT, `viewCount` TEXT, `weburl` TEXT, `parentOblavex` TEXT, `mCurrentCDNUrl` TEXT, `rowNumber` INTEGER NOT NULL, `commentsHtml` TEXT, PRIMARY KEY(`id`))");
        // An AUTOINCREMENT key makes SQLite give a null autoId a value larger than any it has used
        // before, which findLatestKlAnalyticsData relies on. uId is the only NOT NULL column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `KlAnalyticsData` (`autoId` INTEGER PRIMARY KEY AUTOINCREMENT, `uId` TEXT NOT NULL, `kId` TEXT, `event` TEXT, `template` TEXT, `klKey` TEXT, `otherData` TEXT, `pId` TEXT, `sId` TEXT, `aId` TEXT, `act` TEXT, `as` TEXT, `ts` TEXT, `type` TEXT, `id` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // room_master_table keeps one row under a fixed id, and INSERT OR REPLACE overwrites it
        // instead of adding a second row. The stored hash is the one RoomOpenHelper compares
        // against its own on later opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"276cc9a378e867cc3c5b2cd082380080\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used when Room rebuilds the schema instead of migrating it. Only the entity tables are
        // dropped; the room_master_table row is overwritten by the next createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `OblavexData`");
        _db.execSQL("DROP TABLE IF EXISTS `KlAnalyticsData`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the RoomDatabase.Callback objects added through the builder.
        // getDatabase adds none, so the null check is needed.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored and the invalidation tracker is initialized on it before any
        // user callback runs, so those callbacks see a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Runs after migrations. It rebuilds the expected TableInfo for each table and compares it
        // with what TableInfo.read finds in the live database, so a migration that leaves a
        // column, type, nullability or key different fails at open time.
        final HashMap<String, TableInfo.Column> _columnsOblavexData = new HashMap<String, TableInfo.Column>(46);
        // The boolean is the NOT NULL flag. The last number is the column's position in the
        // primary key: 1 for id and 0 for every column outside the key.
        _columnsOblavexData.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsOblavexData.put("_id", new TableInfo.Column("_id", "TEXT", false, 0));
        _columnsOblavexData.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsOblavexData.put("uUsername", new TableInfo.Column("uUsername", "TEXT", false, 0));
        _columnsOblavexData.put("userPhotoUrl", new TableInfo.Column("userPhotoUrl", "TEXT", false, 0));
        _columnsOblavexData.put("userFullName", new TableInfo.Column("userFullName", "TEXT", false, 0));
        _columnsOblavexData.put("desc", new TableInfo.Column("desc", "TEXT", false, 0));
        _columnsOblavexData.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0));
        _columnsOblavexData.put("starttime", new TableInfo.Column("starttime", "INTEGER", true, 0));
        _columnsOblavexData.put("endtime", new TableInfo.Column("endtime", "INTEGER", true, 0));
        _columnsOblavexData.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsOblavexData.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsOblavexData.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsOblavexData.put("VUID", new TableInfo.Column("VUID", "TEXT", false, 0));
        _columnsOblavexData.put("acl", new TableInfo.Column("acl", "INTEGER", true, 0));
        _columnsOblavexData.put("origin", new TableInfo.Column("origin", "TEXT", false, 0));
        _columnsOblavexData.put("sourceurl", new TableInfo.Column("sourceurl", "TEXT", false, 0));
        _columnsOblavexData.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsOblavexData.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0));
        _columnsOblavexData.put("tWidth", new TableInfo.Column("tWidth", "INTEGER", true, 0));
        _columnsOblavexData.put("tHeight", new TableInfo.Column("tHeight", "INTEGER", true, 0));
        _columnsOblavexData.put("ownerID", new TableInfo.Column("ownerID", "TEXT", false, 0));
        _columnsOblavexData.put("ownerName", new TableInfo.Column("ownerName", "TEXT", false, 0));
        _columnsOblavexData.put("publishedDate", new TableInfo.Column("publishedDate", "TEXT", false, 0));
        _columnsOblavexData.put("category", new TableInfo.Column("category", "TEXT", false, 0));
        _columnsOblavexData.put("language", new TableInfo.Column("language", "TEXT", false, 0));
        _columnsOblavexData.put("keywords", new TableInfo.Column("keywords", "TEXT", false, 0));
        _columnsOblavexData.put("contentURL", new TableInfo.Column("contentURL", "TEXT", false, 0));
        _columnsOblavexData.put("pageTitle", new TableInfo.Column("pageTitle", "TEXT", false, 0));
        _columnsOblavexData.put("shareCount", new TableInfo.Column("shareCount", "INTEGER", true, 0));
        _columnsOblavexData.put("reshareCount", new TableInfo.Column("reshareCount", "INTEGER", true, 0));
        _columnsOblavexData.put("contentStatus", new TableInfo.Column("contentStatus", "INTEGER", true, 0));
        _columnsOblavexData.put("comments", new TableInfo.Column("comments", "TEXT", false, 0));
        _columnsOblavexData.put("commentCount", new TableInfo.Column("commentCount", "TEXT", false, 0));
        _columnsOblavexData.put("oblavexUrl", new TableInfo.Column("oblavexUrl", "TEXT", false, 0));
        _columnsOblavexData.put("oblavexMode", new TableInfo.Column("oblavexMode", "TEXT", false, 0));
        _columnsOblavexData.put("feedCount", new TableInfo.Column("feedCount", "TEXT", false, 0));
        _columnsOblavexData.put("isSysU", new TableInfo.Column("isSysU", "INTEGER", true, 0));
        _columnsOblavexData.put("isLiked", new TableInfo.Column("isLiked", "INTEGER", true, 0));
        _columnsOblavexData.put("likeCount", new TableInfo.Column("likeCount", "TEXT", false, 0));
        _columnsOblavexData.put("viewCount", new TableInfo.Column("viewCount", "TEXT", false, 0));
        _columnsOblavexData.put("weburl", new TableInfo.Column("weburl", "TEXT", false, 0));
        _columnsOblavexData.put("parentOblavex", new TableInfo.Column("parentOblavex", "TEXT", false, 0));
        _columnsOblavexData.put("mCurrentCDNUrl", new TableInfo.Column("mCurrentCDNUrl", "TEXT", false, 0));
        _columnsOblavexData.put("rowNumber", new TableInfo.Column("rowNumber", "INTEGER", true, 0));
        _columnsOblavexData.put("commentsHtml", new TableInfo.Column("commentsHtml", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOblavexData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOblavexData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOblavexData = new TableInfo("OblavexData", _columnsOblavexData, _foreignKeysOblavexData, _indicesOblavexData);
        final TableInfo _existingOblavexData = TableInfo.read(_db, "OblavexData");
        // Any difference between the expected and found descriptions throws. Both descriptions are
        // printed so the mismatching column can be spotted.
        if (! _infoOblavexData.equals(_existingOblavexData)) {
          throw new IllegalStateException("Migration didn't properly handle OblavexData(com.oblavex.app.domain.bean.feed.OblavexData).\n"
                  + " Expected:\n" + _infoOblavexData + "\n"
                  + " Found:\n" + _existingOblavexData);
        }
        final HashMap<String, TableInfo.Column> _columnsKlAnalyticsData = new HashMap<String, TableInfo.Column>(15);
        // autoId is expected as nullable because the CREATE statement declares it INTEGER PRIMARY
        // KEY without NOT NULL. Its key position is 1.
        _columnsKlAnalyticsData.put("autoId", new TableInfo.Column("autoId", "INTEGER", false, 1));
        _columnsKlAnalyticsData.put("uId", new TableInfo.Column("uId", "TEXT", true, 0));
        _columnsKlAnalyticsData.put("kId", new TableInfo.Column("kId", "TEXT", false, 0));
        _columnsKlAnalyticsData.put("event", new TableInfo.Column("event", "TEXT", false, 0));
        _columnsKlAnalyticsData.put("template", new TableInfo.Column("template", "TEXT", false, 0));
        _columnsKlAnalyticsData.put("klKey", new TableInfo.Column("klKey", "TEXT", false, 0));
        _columnsKlAnalyticsData.put("otherData", new TableInfo.Column("otherData", "TEXT", false, 0));
        _columnsKlAnalyticsData.put("pId", new TableInfo.Column("pId", "TEXT", false, 0));
        _columnsKlAnalyticsData.put("sId", new TableInfo.Column("sId", "TEXT", false, 0));
        _columnsKlAnalyticsData.put("aId", new TableInfo.Column("aId", "TEXT", false, 0));
        _columnsKlAnalyticsData.put("act", new TableInfo.Column("act", "TEXT", false, 0));
        _columnsKlAnalyticsData.put("as", new TableInfo.Column("as", "TEXT", false, 0));
        _columnsKlAnalyticsData.put("ts", new TableInfo.Column("ts", "TEXT", false, 0));
        _columnsKlAnalyticsData.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsKlAnalyticsData.put("id", new TableInfo.Column("id", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKlAnalyticsData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKlAnalyticsData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoKlAnalyticsData = new TableInfo("KlAnalyticsData", _columnsKlAnalyticsData, _foreignKeysKlAnalyticsData, _indicesKlAnalyticsData);
        final TableInfo _existingKlAnalyticsData = TableInfo.read(_db, "KlAnalyticsData");
        if (! _infoKlAnalyticsData.equals(_existingKlAnalyticsData)) {
          throw new IllegalStateException("Migration didn't properly handle KlAnalyticsData(com.oblavex.app.domain.bean.KlAnalyticsData).\n"
                  + " Expected:\n" + _infoKlAnalyticsData + "\n"
                  + " Found:\n" + _existingKlAnalyticsData);
        }
      }
    }, "276cc9a378e867cc3c5b2cd082380080");
    // The helper uses the context and file name Room received, which is kl_database when built by
    // getDatabase. Routing it through the callback above sends every lifecycle event to
    // RoomOpenHelper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder. getDatabase sets none, so Room's default framework
    // SQLite factory is used.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the deletes, checkpoint and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both DELETEs share one transaction. Either both tables are emptied or, if a statement
      // fails, neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `OblavexData`");
      _db.execSQL("DELETE FROM `KlAnalyticsData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint copies logged pages into the main file,
      // and VACUUM then shrinks the file. VACUUM cannot run inside a transaction, so it is skipped
      // when a caller's outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Naming both tables lets observers registered on either one be notified after writes to it.
    return new InvalidationTracker(this, "OblavexData","KlAnalyticsData");
  }

  @Override
  public OblavexDataDao oblavexDataModel() {
    // The fast path reads the volatile field without locking. The second null check inside the
    // lock stops two threads from each building a DAO, so every call gets the same instance.
    if (_oblavexDataDao != null) {
      return _oblavexDataDao;
    } else {
      synchronized(this) {
        if(_oblavexDataDao == null) {
          _oblavexDataDao = new OblavexDataDao_Impl(this);
        }
        return _oblavexDataDao;
      }
    }
  }

  @Override
  public KlAnalyticsDao klAnalyticsDataModel() {
    // Same lazy, single-instance rule as oblavexDataModel.
    if (_klAnalyticsDao != null) {
      return _klAnalyticsDao;
    } else {
      synchronized(this) {
        if(_klAnalyticsDao == null) {
          _klAnalyticsDao = new KlAnalyticsDao_Impl(this);
        }
        return _klAnalyticsDao;
      }
    }
  }
}
