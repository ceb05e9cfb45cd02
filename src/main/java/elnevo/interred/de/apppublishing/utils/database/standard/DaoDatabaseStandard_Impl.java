/*
 * Implements DaoDatabaseStandard on a RoomDatabase. Writes use insert, update and delete
 * statements built once in the constructor, each run inside its own transaction. Reads use a
 * RoomSQLiteQuery whose cursor is mapped by column name, and document_cache reads share
 * readOfflineCache. The bind and read helpers turn null values into SQL NULL and back. Each
 * statement and cursor acquired here is released in a finally block, so a failing call leaves none
 * of them held.
 */
package elnevo.interred.de.apppublishing.utils.database.standard;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Data access for the image_cache, content_table, pdf_data and document_cache tables; every method
 * runs on the calling thread and refuses to run inside a suspending transaction. Dates are stored
 * as milliseconds through TypeConverterDatabase.
 */
@SuppressWarnings("unchecked")
public final class DaoDatabaseStandard_Impl implements DaoDatabaseStandard {
  /**
   * The database every statement runs on; its transaction methods wrap each write.
   */
  private final RoomDatabase __db;

  /**
   * Converts Date to Long and back for the timestamp, date and download_date columns.
   */
  private final TypeConverterDatabase __typeConverterDatabase = new TypeConverterDatabase();

  /**
   * The adapter compiles its statement and binds each list element in turn through bind.
   */
  private final EntityInsertionAdapter __insertionAdapterOfEntityPdf;

  private final EntityInsertionAdapter __insertionAdapterOfEntityOfflineCache;

  /**
   * Finds a document_cache row by primary key, so the entity must carry its id to change anything.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfEntityOfflineCache;

  /**
   * One compiled DELETE reused across calls, acquired and released around each use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllEntitiesOfflineCacheOlderThan;

  public DaoDatabaseStandard_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEntityPdf = new EntityInsertionAdapter<EntityPdf>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a row whose _id already exists is replaced whole, not merged, so
        // fields left null in the new entity become NULL.
        return "INSERT OR REPLACE INTO `pdf_data`(`_id`,`file_path`,`pdf_date`,`pdf_region`,`pdf_headline`,`pdf_overline`,`pdf_url`,`pdf_thumbnail`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EntityPdf value) {
        // A null id binds NULL, so AUTOINCREMENT assigns the key.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // Indexes 2 to 9 follow the column list of the INSERT above. Reordering one side without
        // the other writes values into the wrong columns.
        bindString(stmt, 2, value.getFilePath());
        bindString(stmt, 3, value.getPdfDate());
        bindString(stmt, 4, value.getPdfRegion());
        bindString(stmt, 5, value.getPdfHeadline());
        bindString(stmt, 6, value.getPdfOverline());
        bindString(stmt, 7, value.getPdfUrl());
        bindString(stmt, 8, value.getPdfThumbnail());
        // The timestamp column takes getDate converted to milliseconds; a null date stores NULL.
        bindDate(stmt, 9, value.getDate());
      }
    };
    this.__insertionAdapterOfEntityOfflineCache = new EntityInsertionAdapter<EntityOfflineCache>(__db) {
      @Override
      public String createQuery() {
        // Same replace rule as pdf_data. The source_url column is bound from getOfflineUrl at
        // index 3.
        return "INSERT OR REPLACE INTO `document_cache`(`_id`,`online_url`,`source_url`,`image_url`,`title`,`subtitle`,`date`,`region`,`local_path`,`download_date`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EntityOfflineCache value) {
        bindOfflineCache(stmt, value);
      }
    };
    this.__updateAdapterOfEntityOfflineCache = new EntityDeletionOrUpdateAdapter<EntityOfflineCache>(__db) {
      @Override
      public String createQuery() {
        // With UPDATE OR ABORT, a constraint violation throws, so updateOneEntityOfflineCache
        // skips setTransactionSuccessful and the transaction rolls back. SET _id takes the same
        // value as the WHERE key.
        return "UPDATE OR ABORT `document_cache` SET `_id` = ?,`online_url` = ?,`source_url` = ?,`image_url` = ?,`title` = ?,`subtitle` = ?,`date` = ?,`region` = ?,`local_path` = ?,`download_date` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EntityOfflineCache value) {
        // Binds the ten SET values at indexes 1 to 10. The WHERE key at index 11 is the same id,
        // so the row keeps its key.
        bindOfflineCache(stmt, value);
        // The row to update is found by its primary key; a null id matches no row.
        if (value.getId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAllEntitiesOfflineCacheOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The comparison is strict: a row whose download_date equals the cutoff stays. Rows with a
        // NULL download_date never match, because NULL < x is not true in SQL.
        final String _query = "DELETE FROM document_cache WHERE download_date < ?";
        return _query;
      }
    };
  }

  /**
   * Binds NULL for a null string, because bindString does not accept null.
   */
  private void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  private void bindDate(SupportSQLiteStatement stmt, int index, Date value) {
    // Binds NULL wherever the converter gives null, and the millisecond value as an integer
    // otherwise.
    final Long _tmp = __typeConverterDatabase.dateToLong(value);
    if (_tmp == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, _tmp);
    }
  }

  /**
   * Binds the ten columns in the order of the insert and update statements.
   */
  private void bindOfflineCache(SupportSQLiteStatement stmt, EntityOfflineCache value) {
    // Column 1 is _id and follows the same null-or-long rule as the pdf insert. On update it is
    // also the SET _id value.
    if (value.getId() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindLong(1, value.getId());
    }
    bindString(stmt, 2, value.getOnlineUrl());
    bindString(stmt, 3, value.getOfflineUrl());
    bindString(stmt, 4, value.getImageUrl());
    bindString(stmt, 5, value.getTitle());
    bindString(stmt, 6, value.getSubtitle());
    // The two dates sit at indexes 7 (the release date, in column date) and 10 (download_date).
    bindDate(stmt, 7, value.getReleaseDate());
    bindString(stmt, 8, value.getRegion());
    bindString(stmt, 9, value.getLocalPath());
    bindDate(stmt, 10, value.getDownloadDate());
  }

  private Integer readInteger(Cursor cursor, int index) {
    // Checks isNull first, because getInt cannot return a null Integer and a NULL id would
    // otherwise read as a number.
    return cursor.isNull(index) ? null : cursor.getInt(index);
  }

  private Date readDate(Cursor cursor, int index) {
    // Same NULL check for longs; the converter decides what a null becomes.
    final Long _tmp = cursor.isNull(index) ? null : cursor.getLong(index);
    return __typeConverterDatabase.longToDate(_tmp);
  }

  /**
   * Reads every row of a document_cache query; an empty list, never null, when none matches.
   */
  private List<EntityOfflineCache> readOfflineCache(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Each index is looked up by name once, before the loop. A missing column throws
      // IllegalArgumentException instead of reading the wrong one.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfOnlineUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "online_url");
      final int _cursorIndexOfOfflineUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "source_url");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
      final int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "local_path");
      final int _cursorIndexOfDownloadDate = CursorUtil.getColumnIndexOrThrow(_cursor, "download_date");
      // Sized from getCount; with no matching row the loop never runs.
      final List<EntityOfflineCache> _result = new ArrayList<EntityOfflineCache>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // source_url fills the offline URL slot, matching bindOfflineCache.
        _result.add(new EntityOfflineCache(readInteger(_cursor, _cursorIndexOfId),
            _cursor.getString(_cursorIndexOfOnlineUrl), _cursor.getString(_cursorIndexOfOfflineUrl),
            _cursor.getString(_cursorIndexOfImageUrl), _cursor.getString(_cursorIndexOfTitle),
            _cursor.getString(_cursorIndexOfSubtitle), readDate(_cursor, _cursorIndexOfReleaseDate),
            _cursor.getString(_cursorIndexOfRegion), _cursor.getString(_cursorIndexOfLocalPath),
            readDate(_cursor, _cursorIndexOfDownloadDate)));
      }
      return _result;
    } finally {
      // Runs even when mapping throws. release hands the query back to Room's pool, so it must not
      // be used afterwards.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertEntityPdf(List<EntityPdf> entitiesList) {
    __db.assertNotSuspendingTransaction();
    // All rows go in one transaction. If any insert throws, setTransactionSuccessful is skipped
    // and endTransaction rolls back the whole list.
    __db.beginTransaction();
    try {
      __insertionAdapterOfEntityPdf.insert(entitiesList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertEntitiesOfflineCache(List<EntityOfflineCache> entitiesList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEntityOfflineCache.insert(entitiesList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOneEntityOfflineCache(EntityOfflineCache entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds and runs the update. An id that matches no row changes nothing and does not
      // throw.
      __updateAdapterOfEntityOfflineCache.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAllEntitiesOfflineCacheOlderThan(long dateLong) {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally, so the shared statement is free for
    // the next call even after an error.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllEntitiesOfflineCacheOlderThan.acquire();
    _stmt.bindLong(1, dateLong);
    __db.beginTransaction();
    try {
      // The result is the number of rows deleted, or 0 when none is older than the cutoff. For
      // example, cutoff 1000 deletes a row with download_date 999 but keeps one with 1000.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllEntitiesOfflineCacheOlderThan.release(_stmt);
    }
  }

  @Override
  public List<EntityImage> getAllEntitiesImage() {
    // The query takes no arguments, so it is acquired with 0 bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM image_cache", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfImageLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_local_path");
      // The timestamp column is read into the entity's date.
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final List<EntityImage> _result = new ArrayList<EntityImage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(new EntityImage(readInteger(_cursor, _cursorIndexOfId), _cursor.getString(_cursorIndexOfImageUrl),
            _cursor.getString(_cursorIndexOfImageLocalPath), readDate(_cursor, _cursorIndexOfDate)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EntityContent> getAllEntitiesContent() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM content_table", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfRequestUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "request_url");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final List<EntityContent> _result = new ArrayList<EntityContent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(new EntityContent(readInteger(_cursor, _cursorIndexOfId), _cursor.getString(_cursorIndexOfRequestUrl),
            _cursor.getString(_cursorIndexOfJson), readDate(_cursor, _cursorIndexOfDate)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EntityOfflineCache> getAllEntityOfflineCache() {
    return readOfflineCache(RoomSQLiteQuery.acquire("SELECT * FROM document_cache", 0));
  }

  /**
   * Returns null when document_cache is empty.
   */
  @Override
  public EntityOfflineCache initialiseDatabase() {
    // LIMIT 1 returns at most one row; with no ORDER BY, which row comes back is not fixed.
    final List<EntityOfflineCache> _rows = readOfflineCache(RoomSQLiteQuery.acquire("SELECT * FROM document_cache LIMIT 1", 0));
    return _rows.isEmpty() ? null : _rows.get(0);
  }

  @Override
  public List<EntityOfflineCache> getAllEntitiesOfflineCacheOlderThan(long dateLong) {
    // One bind slot for the cutoff, with the same strict less-than and NULL rule as the delete.
    // For the same cutoff it lists the rows deleteAllEntitiesOfflineCacheOlderThan would remove.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM document_cache WHERE download_date < ?", 1);
    _statement.bindLong(1, dateLong);
    return readOfflineCache(_statement);
  }
}
