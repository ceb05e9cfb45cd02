/*
 * Opens and maintains the SQLite file holding the RessortEntity table and hands out its DAO.
 * createOpenHelper wires a RoomOpenHelper delegate that creates the schema at version 1, checks a
 * stored identity hash on open, validates the table shape after a migration and runs registered
 * callbacks. createInvalidationTracker watches the RessortEntity table, and clearAllTables empties
 * it and compacts the file. ressortEntityDao lazily builds one RessortEntityDao_Impl bound to this
 * database and returns that same instance afterwards.
 */
package elnevo.interred.de.apppublishing.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class RessortEntityDatabase_Impl extends RessortEntityDatabase {
  private volatile RessortEntityDao _ressortEntityDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version; a stored version that differs sends the open through the
    // migration path, which ends in validateMigration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RessortEntity` (`ressortId` TEXT NOT NULL, `label` TEXT NOT NULL, `active` INTEGER NOT NULL, PRIMARY KEY(`ressortId`))");
        // room_master_table keeps a single fixed-id row with the schema identity hash; on later
        // opens the helper compares it with the hash passed to the RoomOpenHelper constructor to
        // detect a schema that no longer matches.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"95d7abd4cddcdf96f6ccf28f973f4453\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `RessortEntity`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Skipped when no callback list is set; otherwise each registered callback sees the newly
        // created database in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database reference and invalidation tracker are set before user callbacks run, so a
        // callback's onOpen can already query and observe changes.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before migration steps run; the empty
        // shadow-table map shows this schema has no FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsRessortEntity = new HashMap<String, TableInfo.Column>(3);
        // The last argument is the primary-key position, 1 for ressortId and 0 for columns outside
        // the key; true marks the column NOT NULL.
        _columnsRessortEntity.put("ressortId", new TableInfo.Column("ressortId", "TEXT", true, 1));
        _columnsRessortEntity.put("label", new TableInfo.Column("label", "TEXT", true, 0));
        _columnsRessortEntity.put("active", new TableInfo.Column("active", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRessortEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRessortEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRessortEntity = new TableInfo("RessortEntity", _columnsRessortEntity, _foreignKeysRessortEntity, _indicesRessortEntity);
        final TableInfo _existingRessortEntity = TableInfo.read(_db, "RessortEntity");
        // Any difference in columns, types, nullability, keys, foreign keys or indices fails the
        // open with both layouts in the message, instead of running against a mismatched table.
        if (! _infoRessortEntity.equals(_existingRessortEntity)) {
          throw new IllegalStateException("Migration didn't properly handle RessortEntity(elnevo.interred.de.apppublishing.data.RessortEntity).\n"
                  + " Expected:\n" + _infoRessortEntity + "\n"
                  + " Found:\n" + _existingRessortEntity);
        }
      }
    }, "95d7abd4cddcdf96f6ccf28f973f4453", "404098f1b8e66e5bcd37682181b32431");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration chooses the concrete helper, and the database file name
    // comes from configuration.name.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Both maps are empty because there are no FTS shadow tables and no views; only RessortEntity
    // is observed for changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "RessortEntity");
  }

  @Override
  public void clearAllTables() {
    // Must not run on the main thread because it blocks on disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `RessortEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends: a full WAL checkpoint writes pending pages into the main
      // file, and VACUUM is issued only when no outer transaction is still open, since VACUUM
      // cannot run inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public RessortEntityDao ressortEntityDao() {
    // Double-checked locking on a volatile field: the unsynchronised path returns an existing DAO,
    // and the second check under the lock makes two racing threads share one instance.
    if (_ressortEntityDao != null) {
      return _ressortEntityDao;
    } else {
      synchronized(this) {
        if(_ressortEntityDao == null) {
          _ressortEntityDao = new RessortEntityDao_Impl(this);
        }
        return _ressortEntityDao;
      }
    }
  }
}
