/*
 * Stores, updates, clears and reads OblavexData rows in a Room-managed SQLite table, mapping 46
 * columns to fields of the same names. Writes use two adapters built once in the constructor: an
 * insert that skips conflicting rows, and an update keyed on id. A shared statement empties the
 * table, and each write method runs in its own transaction on __db. The three reads acquire a
 * pooled query, walk a cursor and copy every column into new OblavexData objects, turning 0/1
 * integers into booleans and passing feedCount and parentOblavex through their converters both
 * ways. getNextPage selects by the rowNumber column, so that field must be set before a row is
 * written if the row is to appear in a page.
 */
package com.oblavex.app.common.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.oblavex.app.domain.bean.feed.OblavexData;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter fields are declared with raw types, so calls such as insert(oblavexData) and
 * handle(oblavexData) are unchecked generic calls. This annotation silences those warnings for the
 * whole class.
 */
@SuppressWarnings("unchecked")
public class OblavexDataDao_Impl implements OblavexDataDao {
  /**
   * Every method in this class runs its statements, transactions and cursors through this one
   * database. The class never opens or closes the database itself; the caller owns its lifetime.
   */
  private final RoomDatabase __db;
  /**
   * Holds the INSERT OR IGNORE statement and its binder. It is created once per DAO instance and
   * reused by every insertOblavexData call instead of rebuilding the SQL each time.
   */
  private final EntityInsertionAdapter __insertionAdapterOfOblavexData;
  /**
   * Holds the UPDATE OR REPLACE statement keyed on id. It is reused by every updateOblavexData
   * call.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfOblavexData;
  /**
   * Shared, reusable DELETE statement used only by deleteAll. It must be acquired and released in
   * pairs so that the next caller can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
  /**
   * Only builds the three write helpers. No SQL runs here; each statement is compiled from its
   * createQuery text the first time it is needed.
   */
  public OblavexDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insertion adapter for single OblavexData objects. createQuery supplies the SQL and bind
    // fills one row's values into the 46 placeholders each time insert is called.
    this.__insertionAdapterOfOblavexData = new EntityInsertionAdapter<OblavexData>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE means a row that breaks a table constraint, such as one whose key is already
        // stored, is dropped without an exception, and the stored row stays as it was. Overwriting
        // an existing row has to go through updateOblavexData. The 46 columns here pair one to one,
        // in order, with bind slots 1 to 46 below.
        return "INSERT OR IGNORE INTO `OblavexData`(`id`,`_id`,`userId`,`uUsername`,`userPhotoUrl`,`userFullName`,`desc`,`thumbnail`,`starttime`,`endtime`,`duration`,`timestamp`,`type`,`VUID`,`acl`,`origin`,`sourceurl`,`title`,`deviceId`,`tWidth`,`tHeight`,`ownerID`,`ownerName`,`publishedDate`,`category`,`language`,`keywords`,`contentURL`,`pageTitle`,`shareCount`,`reshareCount`,`contentStatus`,`comments`,`commentCount`,`oblavexUrl`,`oblavexMode`,`feedCount`,`isSysU`,`isLiked`,`likeCount`,`viewCount`,`weburl`,`parentOblavex`,`mCurrentCDNUrl`,`rowNumber`,`commentsHtml`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills slots 1 to 46 in the same column order as createQuery above. Adding, removing or
      // reordering a column means changing both lists together, or values land in the wrong
      // columns with no error.
      @Override
      public void bind(SupportSQLiteStatement stmt, OblavexData value) {
        // Each nullable String field follows this pattern. A null field is bound as SQL NULL, not
        // as an empty string, so the read methods later get null back from getString for that
        // column.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value._id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value._id);
        }
        if (value.userId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.userId);
        }
        if (value.uUsername == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.uUsername);
        }
        if (value.userPhotoUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.userPhotoUrl);
        }
        if (value.userFullName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.userFullName);
        }
        if (value.desc == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.desc);
        }
        if (value.thumbnail == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.thumbnail);
        }
        // starttime, endtime, duration and timestamp are primitives, so they are bound directly
        // with no null branch. A field never set on the object is stored as 0.
        stmt.bindLong(9, value.starttime);
        stmt.bindLong(10, value.endtime);
        stmt.bindLong(11, value.duration);
        stmt.bindLong(12, value.timestamp);
        if (value.type == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.type);
        }
        if (value.VUID == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.VUID);
        }
        // SQLite has no boolean type, so acl is stored as an integer: true becomes 1 and false
        // becomes 0. The read methods turn any non-zero value back into true.
        final int _tmp;
        _tmp = value.acl ? 1 : 0;
        stmt.bindLong(15, _tmp);
        if (value.origin == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.origin);
        }
        if (value.sourceurl == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.sourceurl);
        }
        if (value.title == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.title);
        }
        if (value.deviceId == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.deviceId);
        }
        // Thumbnail width and height are bound as plain integers. An unset value is stored as 0,
        // not NULL.
        stmt.bindLong(20, value.tWidth);
        stmt.bindLong(21, value.tHeight);
        if (value.ownerID == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.ownerID);
        }
        if (value.ownerName == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.ownerName);
        }
        if (value.publishedDate == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.publishedDate);
        }
        if (value.category == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.category);
        }
        if (value.language == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.language);
        }
        if (value.keywords == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.keywords);
        }
        if (value.contentURL == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.contentURL);
        }
        if (value.pageTitle == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.pageTitle);
        }
        // shareCount, reshareCount and contentStatus are numeric fields bound as integers. By
        // contrast, commentCount, likeCount and viewCount below are String fields and are stored
        // as text.
        stmt.bindLong(30, value.shareCount);
        stmt.bindLong(31, value.reshareCount);
        stmt.bindLong(32, value.contentStatus);
        if (value.comments == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.comments);
        }
        // commentCount is a String on the object, so it goes through the null check and is stored
        // as text like the other string columns.
        if (value.commentCount == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.commentCount);
        }
        if (value.oblavexUrl == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.oblavexUrl);
        }
        if (value.oblavexMode == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.oblavexMode);
        }
        // feedCount is not a plain column type, so FeedCountConverter turns it into a String
        // before binding. If the converter returns null, the column is stored as NULL.
        final String _tmp_1;
        // Reading applies FeedCountConverter.toFeedCount to this same string. The two converter
        // directions have to agree for a value to survive a round trip.
        _tmp_1 = FeedCountConverter.fromFeedCount(value.feedCount);
        if (_tmp_1 == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, _tmp_1);
        }
        // isSysU and isLiked are stored as 1 or 0, the same way as acl.
        final int _tmp_2;
        _tmp_2 = value.isSysU ? 1 : 0;
        stmt.bindLong(38, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isLiked ? 1 : 0;
        stmt.bindLong(39, _tmp_3);
        if (value.likeCount == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.likeCount);
        }
        if (value.viewCount == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.viewCount);
        }
        if (value.weburl == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, value.weburl);
        }
        final String _tmp_4;
        // Same as feedCount: parentOblavex is stored as the converter's string, and a null result
        // becomes NULL.
        _tmp_4 = FeedParentConverter.fromFeedParent(value.parentOblavex);
        if (_tmp_4 == null) {
          stmt.bindNull(43);
        } else {
          stmt.bindString(43, _tmp_4);
        }
        if (value.mCurrentCDNUrl == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.mCurrentCDNUrl);
        }
        // rowNumber is the key getNextPage filters and sorts on. A row inserted with rowNumber
        // left at 0 only appears in pages whose range includes 0.
        stmt.bindLong(45, value.rowNumber);
        if (value.commentsHtml == null) {
          stmt.bindNull(46);
        } else {
          stmt.bindString(46, value.commentsHtml);
        }
      }
    };
    // Update adapter for single OblavexData objects. handle binds the object and runs the UPDATE,
    // matching the stored row by the object's id.
    this.__updateAdapterOfOblavexData = new EntityDeletionOrUpdateAdapter<OblavexData>(__db) {
      @Override
      public String createQuery() {
        // Uses 47 placeholders: slots 1 to 46 set every column, and slot 47 is the id in the WHERE
        // clause. OR REPLACE means that if the new values clash with a uniqueness constraint on
        // another row, SQLite deletes that other row and the update goes ahead instead of failing.
        return "UPDATE OR REPLACE `OblavexData` SET `id` = ?,`_id` = ?,`userId` = ?,`uUsername` = ?,`userPhotoUrl` = ?,`userFullName` = ?,`desc` = ?,`thumbnail` = ?,`starttime` = ?,`endtime` = ?,`duration` = ?,`timestamp` = ?,`type` = ?,`VUID` = ?,`acl` = ?,`origin` = ?,`sourceurl` = ?,`title` = ?,`deviceId` = ?,`tWidth` = ?,`tHeight` = ?,`ownerID` = ?,`ownerName` = ?,`publishedDate` = ?,`category` = ?,`language` = ?,`keywords` = ?,`contentURL` = ?,`pageTitle` = ?,`shareCount` = ?,`reshareCount` = ?,`contentStatus` = ?,`comments` = ?,`commentCount` = ?,`oblavexUrl` = ?,`oblavexMode` = ?,`feedCount` = ?,`isSysU` = ?,`isLiked` = ?,`likeCount` = ?,`viewCount` = ?,`weburl` = ?,`parentOblavex` = ?,`mCurrentCDNUrl` = ?,`rowNumber` = ?,`commentsHtml` = ? WHERE `id` = ?";
      }

      // Binds slots 1 to 46 exactly as the insert binder does, so every column is overwritten. A
      // field left null or 0 on the passed object replaces whatever the row held, because this is
      // never a partial update.
      @Override
      public void bind(SupportSQLiteStatement stmt, OblavexData value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value._id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value._id);
        }
        if (value.userId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.userId);
        }
        if (value.uUsername == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.uUsername);
        }
        if (value.userPhotoUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.userPhotoUrl);
        }
        if (value.userFullName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.userFullName);
        }
        if (value.desc == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.desc);
        }
        if (value.thumbnail == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.thumbnail);
        }
        stmt.bindLong(9, value.starttime);
        stmt.bindLong(10, value.endtime);
        stmt.bindLong(11, value.duration);
        stmt.bindLong(12, value.timestamp);
        if (value.type == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.type);
        }
        if (value.VUID == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.VUID);
        }
        // Same 1/0 encoding of acl as in the insert binder, so rows written by either path read
        // back the same way.
        final int _tmp;
        _tmp = value.acl ? 1 : 0;
        stmt.bindLong(15, _tmp);
        if (value.origin == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.origin);
        }
        if (value.sourceurl == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.sourceurl);
        }
        if (value.title == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.title);
        }
        if (value.deviceId == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.deviceId);
        }
        stmt.bindLong(20, value.tWidth);
        stmt.bindLong(21, value.tHeight);
        if (value.ownerID == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.ownerID);
        }
        if (value.ownerName == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.ownerName);
        }
        if (value.publishedDate == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.publishedDate);
        }
        if (value.category == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.category);
        }
        if (value.language == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.language);
        }
        if (value.keywords == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.keywords);
        }
        if (value.contentURL == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.contentURL);
        }
        if (value.pageTitle == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.pageTitle);
        }
        stmt.bindLong(30, value.shareCount);
        stmt.bindLong(31, value.reshareCount);
        stmt.bindLong(32, value.contentStatus);
        if (value.comments == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.comments);
        }
        if (value.commentCount == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.commentCount);
        }
        if (value.oblavexUrl == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.oblavexUrl);
        }
        if (value.oblavexMode == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.oblavexMode);
        }
        // The same converter as on insert, so an updated feedCount is stored in the same string
        // form as an inserted one.
        final String _tmp_1;
        _tmp_1 = FeedCountConverter.fromFeedCount(value.feedCount);
        if (_tmp_1 == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, _tmp_1);
        }
        final int _tmp_2;
        _tmp_2 = value.isSysU ? 1 : 0;
        stmt.bindLong(38, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isLiked ? 1 : 0;
        stmt.bindLong(39, _tmp_3);
        if (value.likeCount == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.likeCount);
        }
        if (value.viewCount == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.viewCount);
        }
        if (value.weburl == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, value.weburl);
        }
        // parentOblavex goes through the same converter used on insert. A null result stores NULL.
        final String _tmp_4;
        _tmp_4 = FeedParentConverter.fromFeedParent(value.parentOblavex);
        if (_tmp_4 == null) {
          stmt.bindNull(43);
        } else {
          stmt.bindString(43, _tmp_4);
        }
        if (value.mCurrentCDNUrl == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.mCurrentCDNUrl);
        }
        // Updating rowNumber moves the row to a different place in getNextPage results, because
        // paging uses this stored value.
        stmt.bindLong(45, value.rowNumber);
        if (value.commentsHtml == null) {
          stmt.bindNull(46);
        } else {
          stmt.bindString(46, value.commentsHtml);
        }
        // Slot 47 selects the row to update by the object's current id. If id is null, the WHERE
        // test is id = NULL, which is never true in SQL, so no row changes and no error is raised.
        if (value.id == null) {
          stmt.bindNull(47);
        } else {
          stmt.bindString(47, value.id);
        }
      }
    };
    // Statement that clears the table. Because it has no parameters, one compiled statement can be
    // shared and reused across calls.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM OblavexData";
        return _query;
      }
    };
  }

  /**
   * Writes one object through the insert adapter. If a row with a conflicting key already exists,
   * the call returns normally and the stored row is left unchanged.
   */
  @Override
  public void insertOblavexData(final OblavexData oblavexData) {
    // The insert runs in its own transaction. If this is called inside a caller's transaction, it
    // nests, and a failure here causes the outer transaction to roll back when it ends.
    __db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful below is skipped, so endTransaction in finally
      // rolls the transaction back.
      __insertionAdapterOfOblavexData.insert(oblavexData);
      // Marks the transaction to commit. It must come after the last statement and before
      // endTransaction, or the write is rolled back.
      __db.setTransactionSuccessful();
    } finally {
      // Always runs, whether the insert succeeded or threw. This keeps begin and end paired so the
      // database is never left inside an open transaction.
      __db.endTransaction();
    }
  }

  /**
   * Overwrites the stored row whose id equals oblavexData.id with every field of the object.
   * Nothing is inserted when no row matches.
   */
  @Override
  public void updateOblavexData(final OblavexData oblavexData) {
    __db.beginTransaction();
    try {
      // handle binds and runs the UPDATE. It reports how many rows changed, but that count is not
      // returned from this method.
      __updateAdapterOfOblavexData.handle(oblavexData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // Acquires the shared statement before the transaction starts, so the finally block below can
    // always release it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row in the table in one statement. Afterwards loadOblavexDataById returns
      // null and both list reads return empty lists.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction. This returns the shared statement for reuse on every
      // path, including when the delete throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Returns the first row whose id matches, fully mapped, or null when none match. The id is taken
   * as an int and bound as an integer, while the writers bind id as a String.
   */
  @Override
  public OblavexData loadOblavexDataById(final int id) {
    final String _sql = "select * from OblavexData where id = ?";
    // Takes a query object from Room's pool with room for one argument. It must be handed back
    // with release in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binds the int id into the single placeholder. Argument indexes start at 1, not 0.
    _statement.bindLong(_argIndex, id);
    // The query runs at once on the calling thread. The returned cursor has to be closed, which
    // the finally block does.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before any row is read. If a column is
      // missing from the result, getColumnIndexOrThrow throws and the finally block still closes
      // the cursor.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfId_ = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfUUsername = _cursor.getColumnIndexOrThrow("uUsername");
      final int _cursorIndexOfUserPhotoUrl = _cursor.getColumnIndexOrThrow("userPhotoUrl");
      final int _cursorIndexOfUserFullName = _cursor.getColumnIndexOrThrow("userFullName");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
      final int _cursorIndexOfStarttime = _cursor.getColumnIndexOrThrow("starttime");
      final int _cursorIndexOfEndtime = _cursor.getColumnIndexOrThrow("endtime");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfVUID = _cursor.getColumnIndexOrThrow("VUID");
      final int _cursorIndexOfAcl = _cursor.getColumnIndexOrThrow("acl");
      final int _cursorIndexOfOrigin = _cursor.getColumnIndexOrThrow("origin");
      final int _cursorIndexOfSourceurl = _cursor.getColumnIndexOrThrow("sourceurl");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfTWidth = _cursor.getColumnIndexOrThrow("tWidth");
      final int _cursorIndexOfTHeight = _cursor.getColumnIndexOrThrow("tHeight");
      final int _cursorIndexOfOwnerID = _cursor.getColumnIndexOrThrow("ownerID");
      final int _cursorIndexOfOwnerName = _cursor.getColumnIndexOrThrow("ownerName");
      final int _cursorIndexOfPublishedDate = _cursor.getColumnIndexOrThrow("publishedDate");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
      final int _cursorIndexOfKeywords = _cursor.getColumnIndexOrThrow("keywords");
      final int _cursorIndexOfContentURL = _cursor.getColumnIndexOrThrow("contentURL");
      final int _cursorIndexOfPageTitle = _cursor.getColumnIndexOrThrow("pageTitle");
      final int _cursorIndexOfShareCount = _cursor.getColumnIndexOrThrow("shareCount");
      final int _cursorIndexOfReshareCount = _cursor.getColumnIndexOrThrow("reshareCount");
      final int _cursorIndexOfContentStatus = _cursor.getColumnIndexOrThrow("contentStatus");
      final int _cursorIndexOfComments = _cursor.getColumnIndexOrThrow("comments");
      final int _cursorIndexOfCommentCount = _cursor.getColumnIndexOrThrow("commentCount");
      final int _cursorIndexOfOblavexUrl = _cursor.getColumnIndexOrThrow("oblavexUrl");
      final int _cursorIndexOfOblavexMode = _cursor.getColumnIndexOrThrow("oblavexMode");
      final int _cursorIndexOfFeedCount = _cursor.getColumnIndexOrThrow("feedCount");
      final int _cursorIndexOfIsSysU = _cursor.getColumnIndexOrThrow("isSysU");
      final int _cursorIndexOfIsLiked = _cursor.getColumnIndexOrThrow("isLiked");
      final int _cursorIndexOfLikeCount = _cursor.getColumnIndexOrThrow("likeCount");
      final int _cursorIndexOfViewCount = _cursor.getColumnIndexOrThrow("viewCount");
      final int _cursorIndexOfWeburl = _cursor.getColumnIndexOrThrow("weburl");
      final int _cursorIndexOfParentOblavex = _cursor.getColumnIndexOrThrow("parentOblavex");
      final int _cursorIndexOfMCurrentCDNUrl = _cursor.getColumnIndexOrThrow("mCurrentCDNUrl");
      final int _cursorIndexOfRowNumber = _cursor.getColumnIndexOrThrow("rowNumber");
      final int _cursorIndexOfCommentsHtml = _cursor.getColumnIndexOrThrow("commentsHtml");
      final OblavexData _result;
      // moveToFirst is false for an empty result, which leads to the null branch. If more than one
      // row matches, only the first row is mapped and the rest are ignored.
      if(_cursor.moveToFirst()) {
        _result = new OblavexData();
        _result.id = _cursor.getString(_cursorIndexOfId);
        _result._id = _cursor.getString(_cursorIndexOfId_);
        _result.userId = _cursor.getString(_cursorIndexOfUserId);
        _result.uUsername = _cursor.getString(_cursorIndexOfUUsername);
        _result.userPhotoUrl = _cursor.getString(_cursorIndexOfUserPhotoUrl);
        _result.userFullName = _cursor.getString(_cursorIndexOfUserFullName);
        _result.desc = _cursor.getString(_cursorIndexOfDesc);
        _result.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        // starttime, endtime and duration are read with getInt even though they were bound with
        // bindLong. Only timestamp is read back as a long.
        _result.starttime = _cursor.getInt(_cursorIndexOfStarttime);
        _result.endtime = _cursor.getInt(_cursorIndexOfEndtime);
        _result.duration = _cursor.getInt(_cursorIndexOfDuration);
        // timestamp is read with getLong, so its full 64-bit value comes back.
        _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.type = _cursor.getString(_cursorIndexOfType);
        _result.VUID = _cursor.getString(_cursorIndexOfVUID);
        final int _tmp;
        // Any non-zero stored integer becomes true and 0 becomes false. For example, 1 reads as
        // true.
        _tmp = _cursor.getInt(_cursorIndexOfAcl);
        _result.acl = _tmp != 0;
        _result.origin = _cursor.getString(_cursorIndexOfOrigin);
        _result.sourceurl = _cursor.getString(_cursorIndexOfSourceurl);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _result.tWidth = _cursor.getInt(_cursorIndexOfTWidth);
        _result.tHeight = _cursor.getInt(_cursorIndexOfTHeight);
        _result.ownerID = _cursor.getString(_cursorIndexOfOwnerID);
        _result.ownerName = _cursor.getString(_cursorIndexOfOwnerName);
        _result.publishedDate = _cursor.getString(_cursorIndexOfPublishedDate);
        _result.category = _cursor.getString(_cursorIndexOfCategory);
        _result.language = _cursor.getString(_cursorIndexOfLanguage);
        _result.keywords = _cursor.getString(_cursorIndexOfKeywords);
        _result.contentURL = _cursor.getString(_cursorIndexOfContentURL);
        _result.pageTitle = _cursor.getString(_cursorIndexOfPageTitle);
        _result.shareCount = _cursor.getInt(_cursorIndexOfShareCount);
        _result.reshareCount = _cursor.getInt(_cursorIndexOfReshareCount);
        _result.contentStatus = _cursor.getInt(_cursorIndexOfContentStatus);
        _result.comments = _cursor.getString(_cursorIndexOfComments);
        _result.commentCount = _cursor.getString(_cursorIndexOfCommentCount);
        _result.oblavexUrl = _cursor.getString(_cursorIndexOfOblavexUrl);
        _result.oblavexMode = _cursor.getString(_cursorIndexOfOblavexMode);
        // Turns the stored string back into the feedCount field, reversing fromFeedCount used on
        // write.
        _result.feedCount = FeedCountConverter.toFeedCount(_cursor.getString(_cursorIndexOfFeedCount));
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSysU);
        _result.isSysU = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsLiked);
        _result.isLiked = _tmp_2 != 0;
        _result.likeCount = _cursor.getString(_cursorIndexOfLikeCount);
        _result.viewCount = _cursor.getString(_cursorIndexOfViewCount);
        _result.weburl = _cursor.getString(_cursorIndexOfWeburl);
        // Turns the stored string back into parentOblavex, reversing fromFeedParent used on write.
        _result.parentOblavex = FeedParentConverter.toFeedParent(_cursor.getString(_cursorIndexOfParentOblavex));
        _result.mCurrentCDNUrl = _cursor.getString(_cursorIndexOfMCurrentCDNUrl);
        _result.rowNumber = _cursor.getInt(_cursorIndexOfRowNumber);
        _result.commentsHtml = _cursor.getString(_cursorIndexOfCommentsHtml);
      } else {
        // No row had this id. Callers must handle the null.
        _result = null;
      }
      return _result;
    } finally {
      // Closes the cursor and returns the pooled query on both the normal and the exception path.
      // _statement must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads every row of the table into a new list. Each row is mapped exactly as in
   * loadOblavexDataById.
   */
  @Override
  public List<OblavexData> findAllOblavexDataSync() {
    // There is no ORDER BY, so the order of the list is whatever SQLite returns. Callers that need
    // a stable order should use getNextPage.
    final String _sql = "SELECT * FROM OblavexData";
    // Zero arguments, because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfId_ = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfUUsername = _cursor.getColumnIndexOrThrow("uUsername");
      final int _cursorIndexOfUserPhotoUrl = _cursor.getColumnIndexOrThrow("userPhotoUrl");
      final int _cursorIndexOfUserFullName = _cursor.getColumnIndexOrThrow("userFullName");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
      final int _cursorIndexOfStarttime = _cursor.getColumnIndexOrThrow("starttime");
      final int _cursorIndexOfEndtime = _cursor.getColumnIndexOrThrow("endtime");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfVUID = _cursor.getColumnIndexOrThrow("VUID");
      final int _cursorIndexOfAcl = _cursor.getColumnIndexOrThrow("acl");
      final int _cursorIndexOfOrigin = _cursor.getColumnIndexOrThrow("origin");
      final int _cursorIndexOfSourceurl = _cursor.getColumnIndexOrThrow("sourceurl");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfTWidth = _cursor.getColumnIndexOrThrow("tWidth");
      final int _cursorIndexOfTHeight = _cursor.getColumnIndexOrThrow("tHeight");
      final int _cursorIndexOfOwnerID = _cursor.getColumnIndexOrThrow("ownerID");
      final int _cursorIndexOfOwnerName = _cursor.getColumnIndexOrThrow("ownerName");
      final int _cursorIndexOfPublishedDate = _cursor.getColumnIndexOrThrow("publishedDate");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
      final int _cursorIndexOfKeywords = _cursor.getColumnIndexOrThrow("keywords");
      final int _cursorIndexOfContentURL = _cursor.getColumnIndexOrThrow("contentURL");
      final int _cursorIndexOfPageTitle = _cursor.getColumnIndexOrThrow("pageTitle");
      final int _cursorIndexOfShareCount = _cursor.getColumnIndexOrThrow("shareCount");
      final int _cursorIndexOfReshareCount = _cursor.getColumnIndexOrThrow("reshareCount");
      final int _cursorIndexOfContentStatus = _cursor.getColumnIndexOrThrow("contentStatus");
      final int _cursorIndexOfComments = _cursor.getColumnIndexOrThrow("comments");
      final int _cursorIndexOfCommentCount = _cursor.getColumnIndexOrThrow("commentCount");
      final int _cursorIndexOfOblavexUrl = _cursor.getColumnIndexOrThrow("oblavexUrl");
      final int _cursorIndexOfOblavexMode = _cursor.getColumnIndexOrThrow("oblavexMode");
      final int _cursorIndexOfFeedCount = _cursor.getColumnIndexOrThrow("feedCount");
      final int _cursorIndexOfIsSysU = _cursor.getColumnIndexOrThrow("isSysU");
      final int _cursorIndexOfIsLiked = _cursor.getColumnIndexOrThrow("isLiked");
      final int _cursorIndexOfLikeCount = _cursor.getColumnIndexOrThrow("likeCount");
      final int _cursorIndexOfViewCount = _cursor.getColumnIndexOrThrow("viewCount");
      final int _cursorIndexOfWeburl = _cursor.getColumnIndexOrThrow("weburl");
      final int _cursorIndexOfParentOblavex = _cursor.getColumnIndexOrThrow("parentOblavex");
      final int _cursorIndexOfMCurrentCDNUrl = _cursor.getColumnIndexOrThrow("mCurrentCDNUrl");
      final int _cursorIndexOfRowNumber = _cursor.getColumnIndexOrThrow("rowNumber");
      final int _cursorIndexOfCommentsHtml = _cursor.getColumnIndexOrThrow("commentsHtml");
      // The list is sized to the cursor's row count up front. With 0 rows it stays empty, and an
      // empty list is returned, not null.
      final List<OblavexData> _result = new ArrayList<OblavexData>(_cursor.getCount());
      // A new cursor starts before the first row, so the first moveToNext lands on row one. The
      // loop ends when moveToNext returns false after the last row.
      while(_cursor.moveToNext()) {
        final OblavexData _item;
        _item = new OblavexData();
        _item.id = _cursor.getString(_cursorIndexOfId);
        _item._id = _cursor.getString(_cursorIndexOfId_);
        _item.userId = _cursor.getString(_cursorIndexOfUserId);
        _item.uUsername = _cursor.getString(_cursorIndexOfUUsername);
        _item.userPhotoUrl = _cursor.getString(_cursorIndexOfUserPhotoUrl);
        _item.userFullName = _cursor.getString(_cursorIndexOfUserFullName);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item.starttime = _cursor.getInt(_cursorIndexOfStarttime);
        _item.endtime = _cursor.getInt(_cursorIndexOfEndtime);
        _item.duration = _cursor.getInt(_cursorIndexOfDuration);
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.type = _cursor.getString(_cursorIndexOfType);
        _item.VUID = _cursor.getString(_cursorIndexOfVUID);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAcl);
        _item.acl = _tmp != 0;
        _item.origin = _cursor.getString(_cursorIndexOfOrigin);
        _item.sourceurl = _cursor.getString(_cursorIndexOfSourceurl);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.tWidth = _cursor.getInt(_cursorIndexOfTWidth);
        _item.tHeight = _cursor.getInt(_cursorIndexOfTHeight);
        _item.ownerID = _cursor.getString(_cursorIndexOfOwnerID);
        _item.ownerName = _cursor.getString(_cursorIndexOfOwnerName);
        _item.publishedDate = _cursor.getString(_cursorIndexOfPublishedDate);
        _item.category = _cursor.getString(_cursorIndexOfCategory);
        _item.language = _cursor.getString(_cursorIndexOfLanguage);
        _item.keywords = _cursor.getString(_cursorIndexOfKeywords);
        _item.contentURL = _cursor.getString(_cursorIndexOfContentURL);
        _item.pageTitle = _cursor.getString(_cursorIndexOfPageTitle);
        _item.shareCount = _cursor.getInt(_cursorIndexOfShareCount);
        _item.reshareCount = _cursor.getInt(_cursorIndexOfReshareCount);
        _item.contentStatus = _cursor.getInt(_cursorIndexOfContentStatus);
        _item.comments = _cursor.getString(_cursorIndexOfComments);
        _item.commentCount = _cursor.getString(_cursorIndexOfCommentCount);
        _item.oblavexUrl = _cursor.getString(_cursorIndexOfOblavexUrl);
        _item.oblavexMode = _cursor.getString(_cursorIndexOfOblavexMode);
        _item.feedCount = FeedCountConverter.toFeedCount(_cursor.getString(_cursorIndexOfFeedCount));
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSysU);
        _item.isSysU = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsLiked);
        _item.isLiked = _tmp_2 != 0;
        _item.likeCount = _cursor.getString(_cursorIndexOfLikeCount);
        _item.viewCount = _cursor.getString(_cursorIndexOfViewCount);
        _item.weburl = _cursor.getString(_cursorIndexOfWeburl);
        _item.parentOblavex = FeedParentConverter.toFeedParent(_cursor.getString(_cursorIndexOfParentOblavex));
        _item.mCurrentCDNUrl = _cursor.getString(_cursorIndexOfMCurrentCDNUrl);
        _item.rowNumber = _cursor.getInt(_cursorIndexOfRowNumber);
        _item.commentsHtml = _cursor.getString(_cursorIndexOfCommentsHtml);
        // Each row becomes its own new OblavexData object. Objects are never shared between list
        // entries.
        _result.add(_item);
      }
      // This list is built on every call and is not cached, so later writes to the table do not
      // change a list already returned.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows whose rowNumber lies between startRow and endRow, both ends included, sorted by
   * rowNumber ascending. The result is an empty list when none match.
   */
  @Override
  public List<OblavexData> getNextPage(final int startRow, final int endRow) {
    // BETWEEN includes both ends. For example, startRow 10 and endRow 19 select rowNumber 10
    // through 19, which is 10 rows if each number appears once. If startRow is greater than
    // endRow, the range is empty and no rows come back.
    final String _sql = "Select * From OblavexData Where rowNumber Between ? And ? Order By rowNumber";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // startRow fills the first placeholder, the lower bound of BETWEEN.
    _statement.bindLong(_argIndex, startRow);
    _argIndex = 2;
    // endRow fills the second placeholder, the upper bound. Swapping the two arguments yields an
    // empty page rather than an error.
    _statement.bindLong(_argIndex, endRow);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfId_ = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfUUsername = _cursor.getColumnIndexOrThrow("uUsername");
      final int _cursorIndexOfUserPhotoUrl = _cursor.getColumnIndexOrThrow("userPhotoUrl");
      final int _cursorIndexOfUserFullName = _cursor.getColumnIndexOrThrow("userFullName");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
      final int _cursorIndexOfStarttime = _cursor.getColumnIndexOrThrow("starttime");
      final int _cursorIndexOfEndtime = _cursor.getColumnIndexOrThrow("endtime");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfVUID = _cursor.getColumnIndexOrThrow("VUID");
      final int _cursorIndexOfAcl = _cursor.getColumnIndexOrThrow("acl");
      final int _cursorIndexOfOrigin = _cursor.getColumnIndexOrThrow("origin");
      final int _cursorIndexOfSourceurl = _cursor.getColumnIndexOrThrow("sourceurl");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfTWidth = _cursor.getColumnIndexOrThrow("tWidth");
      final int _cursorIndexOfTHeight = _cursor.getColumnIndexOrThrow("tHeight");
      final int _cursorIndexOfOwnerID = _cursor.getColumnIndexOrThrow("ownerID");
      final int _cursorIndexOfOwnerName = _cursor.getColumnIndexOrThrow("ownerName");
      final int _cursorIndexOfPublishedDate = _cursor.getColumnIndexOrThrow("publishedDate");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
      final int _cursorIndexOfKeywords = _cursor.getColumnIndexOrThrow("keywords");
      final int _cursorIndexOfContentURL = _cursor.getColumnIndexOrThrow("contentURL");
      final int _cursorIndexOfPageTitle = _cursor.getColumnIndexOrThrow("pageTitle");
      final int _cursorIndexOfShareCount = _cursor.getColumnIndexOrThrow("shareCount");
      final int _cursorIndexOfReshareCount = _cursor.getColumnIndexOrThrow("reshareCount");
      final int _cursorIndexOfContentStatus = _cursor.getColumnIndexOrThrow("contentStatus");
      final int _cursorIndexOfComments = _cursor.getColumnIndexOrThrow("comments");
      final int _cursorIndexOfCommentCount = _cursor.getColumnIndexOrThrow("commentCount");
      final int _cursorIndexOfOblavexUrl = _cursor.getColumnIndexOrThrow("oblavexUrl");
      final int _cursorIndexOfOblavexMode = _cursor.getColumnIndexOrThrow("oblavexMode");
      final int _cursorIndexOfFeedCount = _cursor.getColumnIndexOrThrow("feedCount");
      final int _cursorIndexOfIsSysU = _cursor.getColumnIndexOrThrow("isSysU");
      final int _cursorIndexOfIsLiked = _cursor.getColumnIndexOrThrow("isLiked");
      final int _cursorIndexOfLikeCount = _cursor.getColumnIndexOrThrow("likeCount");
      final int _cursorIndexOfViewCount = _cursor.getColumnIndexOrThrow("viewCount");
      final int _cursorIndexOfWeburl = _cursor.getColumnIndexOrThrow("weburl");
      final int _cursorIndexOfParentOblavex = _cursor.getColumnIndexOrThrow("parentOblavex");
      final int _cursorIndexOfMCurrentCDNUrl = _cursor.getColumnIndexOrThrow("mCurrentCDNUrl");
      final int _cursorIndexOfRowNumber = _cursor.getColumnIndexOrThrow("rowNumber");
      final int _cursorIndexOfCommentsHtml = _cursor.getColumnIndexOrThrow("commentsHtml");
      // Same row mapping as findAllOblavexDataSync, applied only to the requested range.
      final List<OblavexData> _result = new ArrayList<OblavexData>(_cursor.getCount());
      // Rows arrive sorted by rowNumber, so the list keeps that ascending order. Rows that share a
      // rowNumber all appear, in no guaranteed order among themselves.
      while(_cursor.moveToNext()) {
        final OblavexData _item;
        _item = new OblavexData();
        _item.id = _cursor.getString(_cursorIndexOfId);
        _item._id = _cursor.getString(_cursorIndexOfId_);
        _item.userId = _cursor.getString(_cursorIndexOfUserId);
        _item.uUsername = _cursor.getString(_cursorIndexOfUUsername);
        _item.userPhotoUrl = _cursor.getString(_cursorIndexOfUserPhotoUrl);
        _item.userFullName = _cursor.getString(_cursorIndexOfUserFullName);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item.starttime = _cursor.getInt(_cursorIndexOfStarttime);
        _item.endtime = _cursor.getInt(_cursorIndexOfEndtime);
        _item.duration = _cursor.getInt(_cursorIndexOfDuration);
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.type = _cursor.getString(_cursorIndexOfType);
        _item.VUID = _cursor.getString(_cursorIndexOfVUID);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAcl);
        _item.acl = _tmp != 0;
        _item.origin = _cursor.getString(_cursorIndexOfOrigin);
        _item.sourceurl = _cursor.getString(_cursorIndexOfSourceurl);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.tWidth = _cursor.getInt(_cursorIndexOfTWidth);
        _item.tHeight = _cursor.getInt(_cursorIndexOfTHeight);
        _item.ownerID = _cursor.getString(_cursorIndexOfOwnerID);
        _item.ownerName = _cursor.getString(_cursorIndexOfOwnerName);
        _item.publishedDate = _cursor.getString(_cursorIndexOfPublishedDate);
        _item.category = _cursor.getString(_cursorIndexOfCategory);
        _item.language = _cursor.getString(_cursorIndexOfLanguage);
        _item.keywords = _cursor.getString(_cursorIndexOfKeywords);
        _item.contentURL = _cursor.getString(_cursorIndexOfContentURL);
        _item.pageTitle = _cursor.getString(_cursorIndexOfPageTitle);
        _item.shareCount = _cursor.getInt(_cursorIndexOfShareCount);
        _item.reshareCount = _cursor.getInt(_cursorIndexOfReshareCount);
        _item.contentStatus = _cursor.getInt(_cursorIndexOfContentStatus);
        _item.comments = _cursor.getString(_cursorIndexOfComments);
        _item.commentCount = _cursor.getString(_cursorIndexOfCommentCount);
        _item.oblavexUrl = _cursor.getString(_cursorIndexOfOblavexUrl);
        _item.oblavexMode = _cursor.getString(_cursorIndexOfOblavexMode);
        _item.feedCount = FeedCountConverter.toFeedCount(_cursor.getString(_cursorIndexOfFeedCount));
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSysU);
        _item.isSysU = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsLiked);
        _item.isLiked = _tmp_2 != 0;
        _item.likeCount = _cursor.getString(_cursorIndexOfLikeCount);
        _item.viewCount = _cursor.getString(_cursorIndexOfViewCount);
        _item.weburl = _cursor.getString(_cursorIndexOfWeburl);
        _item.parentOblavex = FeedParentConverter.toFeedParent(_cursor.getString(_cursorIndexOfParentOblavex));
        _item.mCurrentCDNUrl = _cursor.getString(_cursorIndexOfMCurrentCDNUrl);
        // The mapped rowNumber falls within startRow to endRow for every item in this list.
        _item.rowNumber = _cursor.getInt(_cursorIndexOfRowNumber);
        _item.commentsHtml = _cursor.getString(_cursorIndexOfCommentsHtml);
        _result.add(_item);
      }
      // Empty when no rowNumber falls in the range. It is never null.
      return _result;
    } finally {
      // Closes the cursor and returns the pooled query even when mapping throws, the same cleanup
      // as the other reads.
      _cursor.close();
      _statement.release();
    }
  }
}
