/*
 * Implements the region data-access interface with plain SQL on two tables: `region`, with one row
 * per region key and twelve nullable text fields, and `permissions_for_region`, which holds pairs
 * of a region key and a permission key. The constructor builds two insertion adapters and two
 * shared delete statements once, and the public methods reuse them, each write running in its own
 * transaction. Reads acquire a pooled query, map each cursor row into an entity by column name,
 * and free the cursor and query in finally blocks. The database turns foreign keys on when it
 * opens, so regions must be inserted before the permissions that refer to them.
 */
package elnevo.interred.de.apppublishing.utils.database.regions;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class DaoDatabaseRegions_Impl implements DaoDatabaseRegions {
  /**
   * Database that every statement runs on; it also supplies the begin, commit and end calls used
   * by the write methods.
   */
  private final RoomDatabase __db;

  /**
   * Writes one permission pair per row; because of INSERT OR REPLACE, a pair that already exists
   * overwrites the old row instead of raising a conflict on the composite primary key.
   */
  private final EntityInsertionAdapter __insertionAdapterOfEntityPermissionsForRegionsComplex;

  private final EntityInsertionAdapter __insertionAdapterOfEntityRegionsComplex;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllEntityPermissions;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllEntityRegions;

  public DaoDatabaseRegions_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEntityPermissionsForRegionsComplex = new EntityInsertionAdapter<EntityPermissionsForRegionsComplex>(__db) {
      @Override
      public String createQuery() {
        // The placeholder order, region_key then permission_key, must match bind indices 1 and 2
        // below.
        return "INSERT OR REPLACE INTO `permissions_for_region`(`region_key`,`permission_key`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EntityPermissionsForRegionsComplex value) {
        // A null key is bound as SQL NULL, but both columns are declared NOT NULL with no default,
        // so that row is rejected and the whole batch in insertEntitiesPermissions rolls back.
        if (value.getRegionKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRegionKey());
        }
        if (value.getPermissionKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPermissionKey());
        }
      }
    };
    this.__insertionAdapterOfEntityRegionsComplex = new EntityInsertionAdapter<EntityRegionsComplex>(__db) {
      @Override
      public String createQuery() {
        // Thirteen placeholders are bound 1 to 13 in the listed column order; adding a column
        // means changing this list, the bind calls, both read methods and the table check in the
        // database class together.
        return "INSERT OR REPLACE INTO `region`(`region_key`,`label`,`sublabel`,`url`,`abo_order_url`,`base_url`,`kiosk_url`,`search_url`,`auth_login_url`,`auth_permission_url`,`auth_register_url`,`auth_product_buy_url`,`image_url`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EntityRegionsComplex value) {
        // Only region_key is NOT NULL in the table; the other twelve fields may be null, are
        // stored as SQL NULL, and come back as null strings when read.
        if (value.getRegionKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRegionKey());
        }
        if (value.getLabel() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLabel());
        }
        if (value.getSublabel() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSublabel());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUrl());
        }
        if (value.getAboOrderUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAboOrderUrl());
        }
        if (value.getBaseUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBaseUrl());
        }
        if (value.getKioskUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getKioskUrl());
        }
        if (value.getSearchUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSearchUrl());
        }
        if (value.getAuthLoginUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAuthLoginUrl());
        }
        if (value.getAuthPermissionUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAuthPermissionUrl());
        }
        if (value.getAuthRegisterUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAuthRegisterUrl());
        }
        if (value.getAuthProductBuyUrl() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAuthProductBuyUrl());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getImageUrl());
        }
      }
    };
    // The DELETE is prepared once and handed out through acquire and release, so repeated calls
    // reuse the same compiled statement.
    this.__preparedStmtOfDeleteAllEntityPermissions = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM permissions_for_region";
        return _query;
      }
    };
    // permissions_for_region references region with ON DELETE CASCADE and foreign keys are enabled
    // on open, so this DELETE also removes every permission row.
    this.__preparedStmtOfDeleteAllEntityRegions = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM region";
        return _query;
      }
    };
  }

  @Override
  public void insertEntitiesPermissions(List<EntityPermissionsForRegionsComplex> entities) {
    // Room check that rejects a call made from inside a suspending transaction, where this
    // blocking write must not run.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows go in under one transaction: if any row fails, for example a permission whose
      // region_key has no row in region, nothing from the list is kept. An empty list commits with
      // no change.
      __insertionAdapterOfEntityPermissionsForRegionsComplex.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertEntitiesRegions(List<EntityRegionsComplex> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A region whose region_key already exists is replaced by a whole new row from the entity,
      // so a null field in the entity clears the value that was stored.
      __insertionAdapterOfEntityRegionsComplex.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllEntityPermissions() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released in the finally block
    // after it ends, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllEntityPermissions.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllEntityPermissions.release(_stmt);
    }
  }

  @Override
  public void deleteAllEntityRegions() {
    // Same acquire, transaction, release sequence as deleteAllEntityPermissions, but run on the
    // region table; its cascade empties both tables.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllEntityRegions.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllEntityRegions.release(_stmt);
    }
  }

  @Override
  public List<EntityPermissionsForRegionsComplex> getAllEntityPermissions() {
    // There is no ORDER BY, so the list comes back in whatever order SQLite returns the rows.
    final String _sql = "SELECT * FROM permissions_for_region";
    // Pooled query with zero bind arguments; the finally block returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Columns are found by name rather than by position, so SELECT * keeps working if the column
      // order changes; a missing column throws instead of reading the wrong field.
      final int _cursorIndexOfRegionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "region_key");
      final int _cursorIndexOfPermissionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "permission_key");
      // Capacity is set to the row count so the list never grows; an empty table gives an empty
      // list, never null.
      final List<EntityPermissionsForRegionsComplex> _result = new ArrayList<EntityPermissionsForRegionsComplex>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EntityPermissionsForRegionsComplex _item;
        final String _tmpRegionKey;
        _tmpRegionKey = _cursor.getString(_cursorIndexOfRegionKey);
        final String _tmpPermissionKey;
        _tmpPermissionKey = _cursor.getString(_cursorIndexOfPermissionKey);
        _item = new EntityPermissionsForRegionsComplex(_tmpRegionKey,_tmpPermissionKey);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if mapping throws, so the cursor is closed and the pooled query released on
      // every path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public EntityRegionsComplex getOneEntityRegion(String key) {
    // region_key is the primary key, so at most one row can match.
    final String _sql = "SELECT * FROM region WHERE region_key=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key makes the condition region_key = NULL, which is never true in SQL, so the method
    // then returns null.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfRegionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "region_key");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfSublabel = CursorUtil.getColumnIndexOrThrow(_cursor, "sublabel");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfAboOrderUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "abo_order_url");
      final int _cursorIndexOfBaseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "base_url");
      final int _cursorIndexOfKioskUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "kiosk_url");
      final int _cursorIndexOfSearchUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "search_url");
      final int _cursorIndexOfAuthLoginUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_login_url");
      final int _cursorIndexOfAuthPermissionUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_permission_url");
      final int _cursorIndexOfAuthRegisterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_register_url");
      final int _cursorIndexOfAuthProductBuyUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_product_buy_url");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final EntityRegionsComplex _result;
      // Only the first row is read; if no region matches, the result is null, and callers must
      // handle that.
      if(_cursor.moveToFirst()) {
        final String _tmpRegionKey;
        _tmpRegionKey = _cursor.getString(_cursorIndexOfRegionKey);
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        final String _tmpSublabel;
        _tmpSublabel = _cursor.getString(_cursorIndexOfSublabel);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpAboOrderUrl;
        _tmpAboOrderUrl = _cursor.getString(_cursorIndexOfAboOrderUrl);
        final String _tmpBaseUrl;
        _tmpBaseUrl = _cursor.getString(_cursorIndexOfBaseUrl);
        final String _tmpKioskUrl;
        _tmpKioskUrl = _cursor.getString(_cursorIndexOfKioskUrl);
        final String _tmpSearchUrl;
        _tmpSearchUrl = _cursor.getString(_cursorIndexOfSearchUrl);
        final String _tmpAuthLoginUrl;
        _tmpAuthLoginUrl = _cursor.getString(_cursorIndexOfAuthLoginUrl);
        final String _tmpAuthPermissionUrl;
        _tmpAuthPermissionUrl = _cursor.getString(_cursorIndexOfAuthPermissionUrl);
        final String _tmpAuthRegisterUrl;
        _tmpAuthRegisterUrl = _cursor.getString(_cursorIndexOfAuthRegisterUrl);
        final String _tmpAuthProductBuyUrl;
        _tmpAuthProductBuyUrl = _cursor.getString(_cursorIndexOfAuthProductBuyUrl);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        // Arguments are passed by position in the insert column order; every field is a String, so
        // a reordered constructor would silently swap values rather than fail to compile.
        _result = new EntityRegionsComplex(_tmpRegionKey,_tmpLabel,_tmpSublabel,_tmpUrl,_tmpAboOrderUrl,_tmpBaseUrl,_tmpKioskUrl,_tmpSearchUrl,_tmpAuthLoginUrl,_tmpAuthPermissionUrl,_tmpAuthRegisterUrl,_tmpAuthProductBuyUrl,_tmpImageUrl);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EntityRegionsComplex> getAllEntityRegions() {
    // Unordered like the permissions query; this reads every column into full region entities.
    final String _sql = "SELECT * FROM region";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfRegionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "region_key");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfSublabel = CursorUtil.getColumnIndexOrThrow(_cursor, "sublabel");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfAboOrderUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "abo_order_url");
      final int _cursorIndexOfBaseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "base_url");
      final int _cursorIndexOfKioskUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "kiosk_url");
      final int _cursorIndexOfSearchUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "search_url");
      final int _cursorIndexOfAuthLoginUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_login_url");
      final int _cursorIndexOfAuthPermissionUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_permission_url");
      final int _cursorIndexOfAuthRegisterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_register_url");
      final int _cursorIndexOfAuthProductBuyUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_product_buy_url");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      // Sized to the row count; an empty table returns an empty list.
      final List<EntityRegionsComplex> _result = new ArrayList<EntityRegionsComplex>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EntityRegionsComplex _item;
        final String _tmpRegionKey;
        _tmpRegionKey = _cursor.getString(_cursorIndexOfRegionKey);
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        final String _tmpSublabel;
        _tmpSublabel = _cursor.getString(_cursorIndexOfSublabel);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpAboOrderUrl;
        _tmpAboOrderUrl = _cursor.getString(_cursorIndexOfAboOrderUrl);
        final String _tmpBaseUrl;
        _tmpBaseUrl = _cursor.getString(_cursorIndexOfBaseUrl);
        final String _tmpKioskUrl;
        _tmpKioskUrl = _cursor.getString(_cursorIndexOfKioskUrl);
        final String _tmpSearchUrl;
        _tmpSearchUrl = _cursor.getString(_cursorIndexOfSearchUrl);
        final String _tmpAuthLoginUrl;
        _tmpAuthLoginUrl = _cursor.getString(_cursorIndexOfAuthLoginUrl);
        final String _tmpAuthPermissionUrl;
        _tmpAuthPermissionUrl = _cursor.getString(_cursorIndexOfAuthPermissionUrl);
        final String _tmpAuthRegisterUrl;
        _tmpAuthRegisterUrl = _cursor.getString(_cursorIndexOfAuthRegisterUrl);
        final String _tmpAuthProductBuyUrl;
        _tmpAuthProductBuyUrl = _cursor.getString(_cursorIndexOfAuthProductBuyUrl);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        // Built with the same positional argument order as in getOneEntityRegion, so both methods
        // must change together.
        _item = new EntityRegionsComplex(_tmpRegionKey,_tmpLabel,_tmpSublabel,_tmpUrl,_tmpAboOrderUrl,_tmpBaseUrl,_tmpKioskUrl,_tmpSearchUrl,_tmpAuthLoginUrl,_tmpAuthPermissionUrl,_tmpAuthRegisterUrl,_tmpAuthProductBuyUrl,_tmpImageUrl);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and pooled query are freed even when mapping fails partway through.
      _cursor.close();
      _statement.release();
    }
  }
}
