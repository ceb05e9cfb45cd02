/*
 * Builds and opens the SQLite database that holds regions and their permissions, at schema version
 * 1. createOpenHelper supplies the callbacks: they create or drop the two tables, switch on
 * foreign keys each time the database opens, and compare the live schema with the expected one
 * after a migration. The invalidation tracker watches both tables, clearAllTables empties them and
 * compacts the file, and regionsDao lazily creates one data-access object per database instance.
 */
package elnevo.interred.de.apppublishing.utils.database.regions;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class DatabaseRegions_Impl extends DatabaseRegions {
  /**
   * volatile so the unlocked first check in regionsDao sees a fully built instance that another
   * thread published.
   */
  private volatile DaoDatabaseRegions _daoDatabaseRegions;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to the delegate is the schema version number.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // region_key is the primary key, so an insert with an existing key conflicts, and the
        // DAO's INSERT OR REPLACE overwrites the old row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `region` (`region_key` TEXT NOT NULL, `label` TEXT, `sublabel` TEXT, `url` TEXT, `abo_order_url` TEXT, `base_url` TEXT, `kiosk_url` TEXT, `search_url` TEXT, `auth_login_url` TEXT, `auth_permission_url` TEXT, `auth_register_url` TEXT, `auth_product_buy_url` TEXT, `image_url` TEXT, PRIMARY KEY(`region_key`))");
        // The composite primary key lets a region hold each permission once; the cascade removes a
        // region's permissions when the region row is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `permissions_for_region` (`region_key` TEXT NOT NULL, `permission_key` TEXT NOT NULL, PRIMARY KEY(`region_key`, `permission_key`), FOREIGN KEY(`region_key`) REFERENCES `region`(`region_key`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"7f4295241732e39506ebbaf929eb3179\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `region`");
        _db.execSQL("DROP TABLE IF EXISTS `permissions_for_region`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // SQLite leaves foreign key enforcement off on each new connection, so without this
        // neither the cascade nor the check that a permission's region exists would apply.
        _db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // After a migration, builds the expected shape of each table and compares it with what
      // TableInfo.read finds; any difference in columns, types, nullability, primary-key position,
      // foreign keys or indices throws with both descriptions.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsRegion = new HashMap<String, TableInfo.Column>(13);
        // The last argument is the column's position in the primary key, with 0 meaning it is not
        // part of it; region_key is 1 here, and permissions_for_region uses 1 and 2 for its
        // composite key.
        _columnsRegion.put("region_key", new TableInfo.Column("region_key", "TEXT", true, 1));
        _columnsRegion.put("label", new TableInfo.Column("label", "TEXT", false, 0));
        _columnsRegion.put("sublabel", new TableInfo.Column("sublabel", "TEXT", false, 0));
        _columnsRegion.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsRegion.put("abo_order_url", new TableInfo.Column("abo_order_url", "TEXT", false, 0));
        _columnsRegion.put("base_url", new TableInfo.Column("base_url", "TEXT", false, 0));
        _columnsRegion.put("kiosk_url", new TableInfo.Column("kiosk_url", "TEXT", false, 0));
        _columnsRegion.put("search_url", new TableInfo.Column("search_url", "TEXT", false, 0));
        _columnsRegion.put("auth_login_url", new TableInfo.Column("auth_login_url", "TEXT", false, 0));
        _columnsRegion.put("auth_permission_url", new TableInfo.Column("auth_permission_url", "TEXT", false, 0));
        _columnsRegion.put("auth_register_url", new TableInfo.Column("auth_register_url", "TEXT", false, 0));
        _columnsRegion.put("auth_product_buy_url", new TableInfo.Column("auth_product_buy_url", "TEXT", false, 0));
        _columnsRegion.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRegion = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRegion = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRegion = new TableInfo("region", _columnsRegion, _foreignKeysRegion, _indicesRegion);
        final TableInfo _existingRegion = TableInfo.read(_db, "region");
        if (! _infoRegion.equals(_existingRegion)) {
          throw new IllegalStateException("Migration didn't properly handle region(elnevo.interred.de.apppublishing.utils.database.regions.EntityRegionsComplex).\n"
                  + " Expected:\n" + _infoRegion + "\n"
                  + " Found:\n" + _existingRegion);
        }
        final HashMap<String, TableInfo.Column> _columnsPermissionsForRegion = new HashMap<String, TableInfo.Column>(2);
        _columnsPermissionsForRegion.put("region_key", new TableInfo.Column("region_key", "TEXT", true, 1));
        _columnsPermissionsForRegion.put("permission_key", new TableInfo.Column("permission_key", "TEXT", true, 2));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPermissionsForRegion = new HashSet<TableInfo.ForeignKey>(1);
        // Delete action CASCADE and update action NO ACTION match the CREATE TABLE clause;
        // changing one without the other makes validation fail.
        _foreignKeysPermissionsForRegion.add(new TableInfo.ForeignKey("region", "CASCADE", "NO ACTION",Arrays.asList("region_key"),Arrays.asList("region_key")));
        final HashSet<TableInfo.Index> _indicesPermissionsForRegion = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPermissionsForRegion = new TableInfo("permissions_for_region", _columnsPermissionsForRegion, _foreignKeysPermissionsForRegion, _indicesPermissionsForRegion);
        final TableInfo _existingPermissionsForRegion = TableInfo.read(_db, "permissions_for_region");
        if (! _infoPermissionsForRegion.equals(_existingPermissionsForRegion)) {
          throw new IllegalStateException("Migration didn't properly handle permissions_for_region(elnevo.interred.de.apppublishing.utils.database.regions.EntityPermissionsForRegionsComplex).\n"
                  + " Expected:\n" + _infoPermissionsForRegion + "\n"
                  + " Found:\n" + _existingPermissionsForRegion);
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "7f4295241732e39506ebbaf929eb3179", "05408934a782b959be381b910be64d9b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from the configured factory, so the file name and the callbacks above
    // decide which database is opened and how it is set up.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // With no shadow or view tables, only the two real table names are watched for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "region","permissions_for_region");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Delays foreign key checks until commit, so the order of the two deletes inside the
        // transaction cannot trip a constraint.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      _db.execSQL("DELETE FROM `region`");
      _db.execSQL("DELETE FROM `permissions_for_region`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A full checkpoint writes the write-ahead log back into the main file before VACUUM
      // compacts it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DaoDatabaseRegions regionsDao() {
    // Double-checked locking: the fast path skips the lock once the object exists, and the second
    // check inside the lock stops two threads from each creating one.
    if (_daoDatabaseRegions != null) {
      return _daoDatabaseRegions;
    } else {
      synchronized(this) {
        if(_daoDatabaseRegions == null) {
          _daoDatabaseRegions = new DaoDatabaseRegions_Impl(this);
        }
        return _daoDatabaseRegions;
      }
    }
  }
}
