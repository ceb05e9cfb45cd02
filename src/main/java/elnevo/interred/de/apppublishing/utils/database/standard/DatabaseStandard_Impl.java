/*
 * Defines the SQLite schema behind the DatabaseStandard Room database and connects it to Room's
 * open, migration and change-tracking machinery. createOpenHelper gives Room a RoomOpenHelper
 * whose delegate does four jobs: it creates twenty tables with their unique indexes, drops them
 * for a destructive rebuild, forwards lifecycle events to registered callbacks, and after a
 * migration checks every table against its expected column and index layout.
 * createInvalidationTracker lists the same twenty tables so observers learn of writes to them.
 * clearAllTables empties those tables in one transaction and then compacts the file, and
 * databaseDao lazily hands out one shared DAO. The table list appears in five places, which must
 * stay in step whenever a table is added or renamed.
 */
package elnevo.interred.de.apppublishing.utils.database.standard;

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

/**
 * Concrete subclass of DatabaseStandard. Each instance owns the open helper built below, an
 * invalidation tracker and one lazily built DAO, and all its methods work on the single file named
 * in the configuration passed to createOpenHelper.
 */
public final class DatabaseStandard_Impl extends DatabaseStandard {
  /**
   * Cached DAO, null until databaseDao first runs. It is volatile so that a thread reading it
   * outside the lock sees a fully constructed object once another thread has published it.
   */
  private volatile DaoDatabaseStandard _daoDatabaseStandard;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper calls the delegate below at each stage of opening: createAllTables for a new
    // file, the migration hooks plus validateMigration when the file's schema version differs from
    // 17, and onOpen every time. The two trailing strings are the identity values it compares with
    // the one stored in room_master_table, and it throws if neither matches.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(17) {
      // Runs on an empty file, or after dropAllTables during a destructive rebuild. Every table
      // gets an _id INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns each new row an id larger
      // than any ever used in that table, even after rows are deleted.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column except _id is nullable. date and download_date are INTEGER columns here,
        // while pdf_data and gdpr_info keep their dates as TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `document_cache` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `online_url` TEXT, `source_url` TEXT, `image_url` TEXT, `title` TEXT, `subtitle` TEXT, `date` INTEGER, `region` TEXT, `local_path` TEXT, `download_date` INTEGER)");
        // Both columns are NOT NULL, and the unique index on the next line allows at most one row
        // per key. A plain INSERT of a key already present therefore fails with a constraint error
        // unless the statement names a conflict strategy.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `newsticker_urls` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `key` TEXT NOT NULL, `value` TEXT NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_newsticker_urls_key` ON `newsticker_urls` (`key`)");
        // RESSORTS, GRID, URLS, ADDITIONAL_DATASOURCES and REGION_IDS all share this three-column
        // KEY/VALUE layout, and each gets its own unique index on KEY. Keys are therefore unique
        // within each table but may repeat across tables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RESSORTS` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `KEY` TEXT NOT NULL, `VALUE` TEXT NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_RESSORTS_KEY` ON `RESSORTS` (`KEY`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GRID` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `KEY` TEXT NOT NULL, `VALUE` TEXT NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_GRID_KEY` ON `GRID` (`KEY`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `URLS` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `KEY` TEXT NOT NULL, `VALUE` TEXT NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_URLS_KEY` ON `URLS` (`KEY`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ADDITIONAL_DATASOURCES` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `KEY` TEXT NOT NULL, `VALUE` TEXT NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_ADDITIONAL_DATASOURCES_KEY` ON `ADDITIONAL_DATASOURCES` (`KEY`)");
        // The TEXT id column is separate from the numeric _id key, and its unique index stops two
        // rows sharing one id. visible and deactivated are NOT NULL here, whereas the same-named
        // columns in PURCHASES accept NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ACCESS_GROUPS` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `visible` INTEGER NOT NULL, `deactivated` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_ACCESS_GROUPS_id` ON `ACCESS_GROUPS` (`id`)");
        // duration, visible and deactivated are all nullable in PURCHASES, so code reading them
        // must handle NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PURCHASES` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `id` TEXT NOT NULL, `name` TEXT NOT NULL, `duration` INTEGER, `description` TEXT, `visible` INTEGER, `deactivated` INTEGER)");
        _db.execSQL("CREATE UNIQUE INDEX `index_PURCHASES_id` ON `PURCHASES` (`id`)");
        // server_adress is required and, through the index on the next line, unique; salt may be
        // NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SUPPORTED_SERVERS` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `server_adress` TEXT NOT NULL, `salt` TEXT)");
        _db.execSQL("CREATE UNIQUE INDEX `index_SUPPORTED_SERVERS_server_adress` ON `SUPPORTED_SERVERS` (`server_adress`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `REGION_IDS` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `KEY` TEXT NOT NULL, `VALUE` TEXT NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_REGION_IDS_KEY` ON `REGION_IDS` (`KEY`)");
        // Both mapping tables store pairs of INTEGER ids with no foreign keys and no index. SQLite
        // checks neither that the ids exist in another table nor that a pair is unique, so a
        // duplicate pair is stored as a separate row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ACCESSGROUP_REGIONID_MAPPING` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `accessgroup_id` INTEGER NOT NULL, `region_id` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PURCHASE_ACCESSGROUP_MAPPING` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `accessgroup_id` INTEGER NOT NULL, `region_id` INTEGER NOT NULL)");
        // name is unique through the next index, checksum and type are required, and path may be
        // NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `media_icons` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT NOT NULL, `checksum` TEXT NOT NULL, `type` TEXT NOT NULL, `path` TEXT)");
        _db.execSQL("CREATE UNIQUE INDEX `index_media_icons_name` ON `media_icons` (`name`)");
        // kill_screen has no constraint beyond its key, so nothing in the schema limits it to one
        // row. link_active and deactivate_app are nullable INTEGER columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `kill_screen` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `version` TEXT, `link_url` TEXT, `link_title` TEXT, `link_text` TEXT, `link_active` INTEGER, `deactivate_app` INTEGER)");
        // The unique index below maps each request_url to at most one cached JSON body; timestamp
        // is nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `content_table` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `request_url` TEXT NOT NULL, `json` TEXT NOT NULL, `timestamp` INTEGER)");
        _db.execSQL("CREATE UNIQUE INDEX `index_content_table_request_url` ON `content_table` (`request_url`)");
        // Unlike content_table, image_cache and svg_cache have no unique index on their URL
        // column, so the same URL may appear in several rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `image_cache` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `image_url` TEXT NOT NULL, `image_local_path` TEXT NOT NULL, `timestamp` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `svg_cache` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `svg_url` TEXT NOT NULL, `svg_payload` TEXT NOT NULL, `timestamp` INTEGER)");
        // Every descriptive column of pdf_data is NOT NULL, including the date kept as TEXT; only
        // timestamp may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pdf_data` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `file_path` TEXT NOT NULL, `pdf_date` TEXT NOT NULL, `pdf_region` TEXT NOT NULL, `pdf_headline` TEXT NOT NULL, `pdf_overline` TEXT NOT NULL, `pdf_url` TEXT NOT NULL, `pdf_thumbnail` TEXT NOT NULL, `timestamp` INTEGER)");
        // gdpr_info allows at most one row per date value, since date is required and made unique
        // by the next index; the four text fields may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `gdpr_info` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `headline` TEXT, `maintext` TEXT, `boxtext` TEXT, `buttontext` TEXT, `date` TEXT NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_gdpr_info_date` ON `gdpr_info` (`date`)");
        // search has no required column and no index.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `search` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `source_type` TEXT, `template` TEXT, `my_set` TEXT)");
        // room_master_table is not one of the entity tables. It holds the schema identity that
        // RoomOpenHelper reads on each open to confirm the file matches this code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under the fixed id. When createAllTables runs again
        // after dropAllTables, which leaves room_master_table in place, it overwrites the stored
        // identity instead of failing on the primary key.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"b297d67114729a5ee6aa63c1e51b09cb\")");
      }

      // Drops the twenty entity tables for a destructive rebuild. DROP TABLE also removes each
      // table's indexes, and IF EXISTS lets this run on a file where some tables were never
      // created. room_master_table is left alone, which is why createAllTables writes it with
      // INSERT OR REPLACE.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `document_cache`");
        _db.execSQL("DROP TABLE IF EXISTS `newsticker_urls`");
        _db.execSQL("DROP TABLE IF EXISTS `RESSORTS`");
        _db.execSQL("DROP TABLE IF EXISTS `GRID`");
        _db.execSQL("DROP TABLE IF EXISTS `URLS`");
        _db.execSQL("DROP TABLE IF EXISTS `ADDITIONAL_DATASOURCES`");
        _db.execSQL("DROP TABLE IF EXISTS `ACCESS_GROUPS`");
        _db.execSQL("DROP TABLE IF EXISTS `PURCHASES`");
        _db.execSQL("DROP TABLE IF EXISTS `SUPPORTED_SERVERS`");
        _db.execSQL("DROP TABLE IF EXISTS `REGION_IDS`");
        _db.execSQL("DROP TABLE IF EXISTS `ACCESSGROUP_REGIONID_MAPPING`");
        _db.execSQL("DROP TABLE IF EXISTS `PURCHASE_ACCESSGROUP_MAPPING`");
        _db.execSQL("DROP TABLE IF EXISTS `media_icons`");
        _db.execSQL("DROP TABLE IF EXISTS `kill_screen`");
        _db.execSQL("DROP TABLE IF EXISTS `content_table`");
        _db.execSQL("DROP TABLE IF EXISTS `image_cache`");
        _db.execSQL("DROP TABLE IF EXISTS `svg_cache`");
        _db.execSQL("DROP TABLE IF EXISTS `pdf_data`");
        _db.execSQL("DROP TABLE IF EXISTS `gdpr_info`");
        _db.execSQL("DROP TABLE IF EXISTS `search`");
      }

      // Forwards the first-creation event to the callbacks registered on the database, visiting
      // them in list order. mCallbacks is null when none were registered, hence the check.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migration. mDatabase is set first so the database
      // counts as open, then the invalidation tracker sets up its change bookkeeping on this
      // connection, and only then are the callbacks told. A callback that queries or observes
      // tables thus finds both ready.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Before any migration step, removes the triggers Room uses to keep FTS tables in sync, so
      // migration statements can alter the underlying tables. None of the tables created here is
      // declared as an FTS table.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // No work is needed after migration statements run; the check of the migrated schema happens
      // in validateMigration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Compares each table as it exists in the file with the layout createAllTables would
      // produce, and throws IllegalStateException on the first mismatch. A migration that forgets
      // a column, changes a type or NOT NULL flag, or omits a unique index therefore stops the
      // open instead of letting queries fail later. Each Column takes a name, a type, a not-null
      // flag and the column's 1-based position in the primary key, where 0 means not part of the
      // key.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each map's capacity equals the table's column count. document_cache has ten columns, no
        // foreign keys and an empty expected index set, matching its CREATE statement, which
        // declares no index.
        final HashMap<String, TableInfo.Column> _columnsDocumentCache = new HashMap<String, TableInfo.Column>(10);
        // _id is position 1 of the primary key but is not flagged NOT NULL, matching the CREATE
        // statement, which declares no NOT NULL on it. Setting the flag to true here would make
        // every existing file fail this check.
        _columnsDocumentCache.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsDocumentCache.put("online_url", new TableInfo.Column("online_url", "TEXT", false, 0));
        _columnsDocumentCache.put("source_url", new TableInfo.Column("source_url", "TEXT", false, 0));
        _columnsDocumentCache.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0));
        _columnsDocumentCache.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsDocumentCache.put("subtitle", new TableInfo.Column("subtitle", "TEXT", false, 0));
        _columnsDocumentCache.put("date", new TableInfo.Column("date", "INTEGER", false, 0));
        _columnsDocumentCache.put("region", new TableInfo.Column("region", "TEXT", false, 0));
        _columnsDocumentCache.put("local_path", new TableInfo.Column("local_path", "TEXT", false, 0));
        _columnsDocumentCache.put("download_date", new TableInfo.Column("download_date", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDocumentCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDocumentCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDocumentCache = new TableInfo("document_cache", _columnsDocumentCache, _foreignKeysDocumentCache, _indicesDocumentCache);
        // TableInfo.read loads the live columns, foreign keys and indexes of the named table from
        // the file. For a table that does not exist, the read finds no columns, so the equals
        // below fails and the open stops.
        final TableInfo _existingDocumentCache = TableInfo.read(_db, "document_cache");
        if (!_infoDocumentCache.equals(_existingDocumentCache)) {
          // The message carries both the expected and the found TableInfo text, so the log shows
          // exactly which column or index differs.
          throw new IllegalStateException("Migration didn't properly handle document_cache(elnevo.interred.de.apppublishing.utils.database.standard.EntityOfflineCache).\n"
                  + " Expected:\n" + _infoDocumentCache + "\n"
                  + " Found:\n" + _existingDocumentCache);
        }
        // newsticker_urls is checked with both columns NOT NULL and a unique index on its
        // lowercase key column, unlike the uppercase KEY of the tables that follow.
        final HashMap<String, TableInfo.Column> _columnsNewsTickerUrls = new HashMap<String, TableInfo.Column>(3);
        _columnsNewsTickerUrls.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsNewsTickerUrls.put("key", new TableInfo.Column("key", "TEXT", true, 0));
        _columnsNewsTickerUrls.put("value", new TableInfo.Column("value", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNewsTickerUrls = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNewsTickerUrls = new HashSet<TableInfo.Index>(1);
        _indicesNewsTickerUrls.add(new TableInfo.Index("index_newsticker_urls_key", true, Arrays.asList("key")));
        final TableInfo _infoNewsTickerUrls = new TableInfo("newsticker_urls", _columnsNewsTickerUrls, _foreignKeysNewsTickerUrls, _indicesNewsTickerUrls);
        final TableInfo _existingNewsTickerUrls = TableInfo.read(_db, "newsticker_urls");
        if (!_infoNewsTickerUrls.equals(_existingNewsTickerUrls)) {
          throw new IllegalStateException("Migration didn't properly handle newsticker_urls(elnevo.interred.de.apppublishing.utils.database.standard.EntityNewsTickerTargetUrls).\n"
                  + " Expected:\n" + _infoNewsTickerUrls + "\n"
                  + " Found:\n" + _existingNewsTickerUrls);
        }
        // RESSORTS, GRID, URLS, ADDITIONAL_DATASOURCES and REGION_IDS repeat the same three-column
        // check with a unique index on KEY; only the table and index names differ.
        final HashMap<String, TableInfo.Column> _columnsRessorts = new HashMap<String, TableInfo.Column>(3);
        _columnsRessorts.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsRessorts.put("KEY", new TableInfo.Column("KEY", "TEXT", true, 0));
        _columnsRessorts.put("VALUE", new TableInfo.Column("VALUE", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRessorts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRessorts = new HashSet<TableInfo.Index>(1);
        _indicesRessorts.add(new TableInfo.Index("index_RESSORTS_KEY", true, Arrays.asList("KEY")));
        final TableInfo _infoRessorts = new TableInfo("RESSORTS", _columnsRessorts, _foreignKeysRessorts, _indicesRessorts);
        final TableInfo _existingRessorts = TableInfo.read(_db, "RESSORTS");
        if (!_infoRessorts.equals(_existingRessorts)) {
          throw new IllegalStateException("Migration didn't properly handle RESSORTS(elnevo.interred.de.apppublishing.utils.database.standard.EntityRessort).\n"
                  + " Expected:\n" + _infoRessorts + "\n"
                  + " Found:\n" + _existingRessorts);
        }
        // Same KEY/VALUE shape as RESSORTS; a failure here names GRID in the message.
        final HashMap<String, TableInfo.Column> _columnsGrid = new HashMap<String, TableInfo.Column>(3);
        _columnsGrid.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsGrid.put("KEY", new TableInfo.Column("KEY", "TEXT", true, 0));
        _columnsGrid.put("VALUE", new TableInfo.Column("VALUE", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGrid = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGrid = new HashSet<TableInfo.Index>(1);
        _indicesGrid.add(new TableInfo.Index("index_GRID_KEY", true, Arrays.asList("KEY")));
        final TableInfo _infoGrid = new TableInfo("GRID", _columnsGrid, _foreignKeysGrid, _indicesGrid);
        final TableInfo _existingGrid = TableInfo.read(_db, "GRID");
        if (!_infoGrid.equals(_existingGrid)) {
          throw new IllegalStateException("Migration didn't properly handle GRID(elnevo.interred.de.apppublishing.utils.database.standard.EntityGrid).\n"
                  + " Expected:\n" + _infoGrid + "\n"
                  + " Found:\n" + _existingGrid);
        }
        // URLS is held to the same KEY/VALUE layout, including its unique KEY index.
        final HashMap<String, TableInfo.Column> _columnsUrls = new HashMap<String, TableInfo.Column>(3);
        _columnsUrls.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsUrls.put("KEY", new TableInfo.Column("KEY", "TEXT", true, 0));
        _columnsUrls.put("VALUE", new TableInfo.Column("VALUE", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUrls = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUrls = new HashSet<TableInfo.Index>(1);
        _indicesUrls.add(new TableInfo.Index("index_URLS_KEY", true, Arrays.asList("KEY")));
        final TableInfo _infoUrls = new TableInfo("URLS", _columnsUrls, _foreignKeysUrls, _indicesUrls);
        final TableInfo _existingUrls = TableInfo.read(_db, "URLS");
        if (!_infoUrls.equals(_existingUrls)) {
          throw new IllegalStateException("Migration didn't properly handle URLS(elnevo.interred.de.apppublishing.utils.database.standard.EntityUrl).\n"
                  + " Expected:\n" + _infoUrls + "\n"
                  + " Found:\n" + _existingUrls);
        }
        // ADDITIONAL_DATASOURCES also follows the KEY/VALUE layout with a unique KEY index.
        final HashMap<String, TableInfo.Column> _columnsAdditionalDatasources = new HashMap<String, TableInfo.Column>(3);
        _columnsAdditionalDatasources.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsAdditionalDatasources.put("KEY", new TableInfo.Column("KEY", "TEXT", true, 0));
        _columnsAdditionalDatasources.put("VALUE", new TableInfo.Column("VALUE", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdditionalDatasources = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdditionalDatasources = new HashSet<TableInfo.Index>(1);
        _indicesAdditionalDatasources.add(new TableInfo.Index("index_ADDITIONAL_DATASOURCES_KEY", true, Arrays.asList("KEY")));
        final TableInfo _infoAdditionalDatasources = new TableInfo("ADDITIONAL_DATASOURCES", _columnsAdditionalDatasources, _foreignKeysAdditionalDatasources, _indicesAdditionalDatasources);
        final TableInfo _existingAdditionalDatasources = TableInfo.read(_db, "ADDITIONAL_DATASOURCES");
        if (!_infoAdditionalDatasources.equals(_existingAdditionalDatasources)) {
          throw new IllegalStateException("Migration didn't properly handle ADDITIONAL_DATASOURCES(elnevo.interred.de.apppublishing.utils.database.standard.EntityAdditionalDataSources).\n"
                  + " Expected:\n" + _infoAdditionalDatasources + "\n"
                  + " Found:\n" + _existingAdditionalDatasources);
        }
        // visible and deactivated are expected NOT NULL here. A migration that adds them as
        // nullable columns fails this check, whatever the data in them.
        final HashMap<String, TableInfo.Column> _columnsAccessGroups = new HashMap<String, TableInfo.Column>(6);
        _columnsAccessGroups.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsAccessGroups.put("id", new TableInfo.Column("id", "TEXT", true, 0));
        _columnsAccessGroups.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsAccessGroups.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsAccessGroups.put("visible", new TableInfo.Column("visible", "INTEGER", true, 0));
        _columnsAccessGroups.put("deactivated", new TableInfo.Column("deactivated", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccessGroups = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAccessGroups = new HashSet<TableInfo.Index>(1);
        _indicesAccessGroups.add(new TableInfo.Index("index_ACCESS_GROUPS_id", true, Arrays.asList("id")));
        final TableInfo _infoAccessGroups = new TableInfo("ACCESS_GROUPS", _columnsAccessGroups, _foreignKeysAccessGroups, _indicesAccessGroups);
        final TableInfo _existingAccessGroups = TableInfo.read(_db, "ACCESS_GROUPS");
        if (!_infoAccessGroups.equals(_existingAccessGroups)) {
          throw new IllegalStateException("Migration didn't properly handle ACCESS_GROUPS(elnevo.interred.de.apppublishing.utils.database.standard.EntityAccessGroups).\n"
                  + " Expected:\n" + _infoAccessGroups + "\n"
                  + " Found:\n" + _existingAccessGroups);
        }
        // Same columns as ACCESS_GROUPS plus duration, but here visible and deactivated are
        // expected nullable. Swapping the flags between the two tables would fail validation.
        final HashMap<String, TableInfo.Column> _columnsPurchases = new HashMap<String, TableInfo.Column>(7);
        _columnsPurchases.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsPurchases.put("id", new TableInfo.Column("id", "TEXT", true, 0));
        _columnsPurchases.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsPurchases.put("duration", new TableInfo.Column("duration", "INTEGER", false, 0));
        _columnsPurchases.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsPurchases.put("visible", new TableInfo.Column("visible", "INTEGER", false, 0));
        _columnsPurchases.put("deactivated", new TableInfo.Column("deactivated", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPurchases = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPurchases = new HashSet<TableInfo.Index>(1);
        _indicesPurchases.add(new TableInfo.Index("index_PURCHASES_id", true, Arrays.asList("id")));
        final TableInfo _infoPurchases = new TableInfo("PURCHASES", _columnsPurchases, _foreignKeysPurchases, _indicesPurchases);
        final TableInfo _existingPurchases = TableInfo.read(_db, "PURCHASES");
        if (!_infoPurchases.equals(_existingPurchases)) {
          throw new IllegalStateException("Migration didn't properly handle PURCHASES(elnevo.interred.de.apppublishing.utils.database.standard.EntityPurchase).\n"
                  + " Expected:\n" + _infoPurchases + "\n"
                  + " Found:\n" + _existingPurchases);
        }
        // Only server_adress is flagged not-null, and its unique index is part of the expected
        // shape; salt stays nullable.
        final HashMap<String, TableInfo.Column> _columnsSupportedServers = new HashMap<String, TableInfo.Column>(3);
        _columnsSupportedServers.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsSupportedServers.put("server_adress", new TableInfo.Column("server_adress", "TEXT", true, 0));
        _columnsSupportedServers.put("salt", new TableInfo.Column("salt", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSupportedServers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSupportedServers = new HashSet<TableInfo.Index>(1);
        _indicesSupportedServers.add(new TableInfo.Index("index_SUPPORTED_SERVERS_server_adress", true, Arrays.asList("server_adress")));
        final TableInfo _infoSupportedServers = new TableInfo("SUPPORTED_SERVERS", _columnsSupportedServers, _foreignKeysSupportedServers, _indicesSupportedServers);
        final TableInfo _existingSupportedServers = TableInfo.read(_db, "SUPPORTED_SERVERS");
        if (!_infoSupportedServers.equals(_existingSupportedServers)) {
          throw new IllegalStateException("Migration didn't properly handle SUPPORTED_SERVERS(elnevo.interred.de.apppublishing.utils.database.standard.EntitySupportedServers).\n"
                  + " Expected:\n" + _infoSupportedServers + "\n"
                  + " Found:\n" + _existingSupportedServers);
        }
        // REGION_IDS is the last of the KEY/VALUE tables and is checked exactly like RESSORTS.
        final HashMap<String, TableInfo.Column> _columnsRegionIds = new HashMap<String, TableInfo.Column>(3);
        _columnsRegionIds.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsRegionIds.put("KEY", new TableInfo.Column("KEY", "TEXT", true, 0));
        _columnsRegionIds.put("VALUE", new TableInfo.Column("VALUE", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRegionIds = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRegionIds = new HashSet<TableInfo.Index>(1);
        _indicesRegionIds.add(new TableInfo.Index("index_REGION_IDS_KEY", true, Arrays.asList("KEY")));
        final TableInfo _infoRegionIds = new TableInfo("REGION_IDS", _columnsRegionIds, _foreignKeysRegionIds, _indicesRegionIds);
        final TableInfo _existingRegionIds = TableInfo.read(_db, "REGION_IDS");
        if (!_infoRegionIds.equals(_existingRegionIds)) {
          throw new IllegalStateException("Migration didn't properly handle REGION_IDS(elnevo.interred.de.apppublishing.utils.database.standard.EntityRegionId).\n"
                  + " Expected:\n" + _infoRegionIds + "\n"
                  + " Found:\n" + _existingRegionIds);
        }
        // Both mapping tables are expected to have two required INTEGER columns and an empty index
        // set, matching createAllTables.
        final HashMap<String, TableInfo.Column> _columnsAccessGroupRegionIdMapping = new HashMap<String, TableInfo.Column>(3);
        _columnsAccessGroupRegionIdMapping.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsAccessGroupRegionIdMapping.put("accessgroup_id", new TableInfo.Column("accessgroup_id", "INTEGER", true, 0));
        _columnsAccessGroupRegionIdMapping.put("region_id", new TableInfo.Column("region_id", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccessGroupRegionIdMapping = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAccessGroupRegionIdMapping = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAccessGroupRegionIdMapping = new TableInfo("ACCESSGROUP_REGIONID_MAPPING", _columnsAccessGroupRegionIdMapping, _foreignKeysAccessGroupRegionIdMapping, _indicesAccessGroupRegionIdMapping);
        final TableInfo _existingAccessGroupRegionIdMapping = TableInfo.read(_db, "ACCESSGROUP_REGIONID_MAPPING");
        if (!_infoAccessGroupRegionIdMapping.equals(_existingAccessGroupRegionIdMapping)) {
          throw new IllegalStateException("Migration didn't properly handle ACCESSGROUP_REGIONID_MAPPING(elnevo.interred.de.apppublishing.utils.database.standard.EntityAccessGroupRegionIdMapping).\n"
                  + " Expected:\n" + _infoAccessGroupRegionIdMapping + "\n"
                  + " Found:\n" + _existingAccessGroupRegionIdMapping);
        }
        // Checked with the same three INTEGER columns and the same empty index set as the previous
        // mapping table.
        final HashMap<String, TableInfo.Column> _columnsPurchaseAccessGroupMapping = new HashMap<String, TableInfo.Column>(3);
        _columnsPurchaseAccessGroupMapping.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsPurchaseAccessGroupMapping.put("accessgroup_id", new TableInfo.Column("accessgroup_id", "INTEGER", true, 0));
        _columnsPurchaseAccessGroupMapping.put("region_id", new TableInfo.Column("region_id", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPurchaseAccessGroupMapping = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPurchaseAccessGroupMapping = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPurchaseAccessGroupMapping = new TableInfo("PURCHASE_ACCESSGROUP_MAPPING", _columnsPurchaseAccessGroupMapping, _foreignKeysPurchaseAccessGroupMapping, _indicesPurchaseAccessGroupMapping);
        final TableInfo _existingPurchaseAccessGroupMapping = TableInfo.read(_db, "PURCHASE_ACCESSGROUP_MAPPING");
        if (!_infoPurchaseAccessGroupMapping.equals(_existingPurchaseAccessGroupMapping)) {
          throw new IllegalStateException("Migration didn't properly handle PURCHASE_ACCESSGROUP_MAPPING(elnevo.interred.de.apppublishing.utils.database.standard.EntityPurchaseAccessGroupMapping).\n"
                  + " Expected:\n" + _infoPurchaseAccessGroupMapping + "\n"
                  + " Found:\n" + _existingPurchaseAccessGroupMapping);
        }
        // media_icons expects three required TEXT columns, a nullable path and a unique index on
        // name.
        final HashMap<String, TableInfo.Column> _columnsMediaIcons = new HashMap<String, TableInfo.Column>(5);
        _columnsMediaIcons.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsMediaIcons.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsMediaIcons.put("checksum", new TableInfo.Column("checksum", "TEXT", true, 0));
        _columnsMediaIcons.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        _columnsMediaIcons.put("path", new TableInfo.Column("path", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaIcons = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMediaIcons = new HashSet<TableInfo.Index>(1);
        _indicesMediaIcons.add(new TableInfo.Index("index_media_icons_name", true, Arrays.asList("name")));
        final TableInfo _infoMediaIcons = new TableInfo("media_icons", _columnsMediaIcons, _foreignKeysMediaIcons, _indicesMediaIcons);
        final TableInfo _existingMediaIcons = TableInfo.read(_db, "media_icons");
        if (!_infoMediaIcons.equals(_existingMediaIcons)) {
          throw new IllegalStateException("Migration didn't properly handle media_icons(elnevo.interred.de.apppublishing.utils.database.standard.EntityMedia).\n"
                  + " Expected:\n" + _infoMediaIcons + "\n"
                  + " Found:\n" + _existingMediaIcons);
        }
        // Every column of kill_screen except _id is expected nullable, and no index is expected.
        final HashMap<String, TableInfo.Column> _columnsKillScreen = new HashMap<String, TableInfo.Column>(7);
        _columnsKillScreen.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsKillScreen.put("version", new TableInfo.Column("version", "TEXT", false, 0));
        _columnsKillScreen.put("link_url", new TableInfo.Column("link_url", "TEXT", false, 0));
        _columnsKillScreen.put("link_title", new TableInfo.Column("link_title", "TEXT", false, 0));
        _columnsKillScreen.put("link_text", new TableInfo.Column("link_text", "TEXT", false, 0));
        _columnsKillScreen.put("link_active", new TableInfo.Column("link_active", "INTEGER", false, 0));
        _columnsKillScreen.put("deactivate_app", new TableInfo.Column("deactivate_app", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKillScreen = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKillScreen = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoKillScreen = new TableInfo("kill_screen", _columnsKillScreen, _foreignKeysKillScreen, _indicesKillScreen);
        final TableInfo _existingKillScreen = TableInfo.read(_db, "kill_screen");
        if (!_infoKillScreen.equals(_existingKillScreen)) {
          throw new IllegalStateException("Migration didn't properly handle kill_screen(elnevo.interred.de.apppublishing.utils.database.standard.EntityKillScreen).\n"
                  + " Expected:\n" + _infoKillScreen + "\n"
                  + " Found:\n" + _existingKillScreen);
        }
        // content_table must keep its unique index on request_url, the constraint that allows only
        // one cached body per URL.
        final HashMap<String, TableInfo.Column> _columnsContentTable = new HashMap<String, TableInfo.Column>(4);
        _columnsContentTable.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsContentTable.put("request_url", new TableInfo.Column("request_url", "TEXT", true, 0));
        _columnsContentTable.put("json", new TableInfo.Column("json", "TEXT", true, 0));
        _columnsContentTable.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContentTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContentTable = new HashSet<TableInfo.Index>(1);
        _indicesContentTable.add(new TableInfo.Index("index_content_table_request_url", true, Arrays.asList("request_url")));
        final TableInfo _infoContentTable = new TableInfo("content_table", _columnsContentTable, _foreignKeysContentTable, _indicesContentTable);
        final TableInfo _existingContentTable = TableInfo.read(_db, "content_table");
        if (!_infoContentTable.equals(_existingContentTable)) {
          throw new IllegalStateException("Migration didn't properly handle content_table(elnevo.interred.de.apppublishing.utils.database.standard.EntityContent).\n"
                  + " Expected:\n" + _infoContentTable + "\n"
                  + " Found:\n" + _existingContentTable);
        }
        // image_cache expects two required TEXT columns, a nullable timestamp and no index.
        final HashMap<String, TableInfo.Column> _columnsImageCache = new HashMap<String, TableInfo.Column>(4);
        _columnsImageCache.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsImageCache.put("image_url", new TableInfo.Column("image_url", "TEXT", true, 0));
        _columnsImageCache.put("image_local_path", new TableInfo.Column("image_local_path", "TEXT", true, 0));
        _columnsImageCache.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImageCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImageCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoImageCache = new TableInfo("image_cache", _columnsImageCache, _foreignKeysImageCache, _indicesImageCache);
        final TableInfo _existingImageCache = TableInfo.read(_db, "image_cache");
        if (!_infoImageCache.equals(_existingImageCache)) {
          throw new IllegalStateException("Migration didn't properly handle image_cache(elnevo.interred.de.apppublishing.utils.database.standard.EntityImage).\n"
                  + " Expected:\n" + _infoImageCache + "\n"
                  + " Found:\n" + _existingImageCache);
        }
        // svg_cache is checked with the same shape as image_cache, with svg_payload as its
        // required body column.
        final HashMap<String, TableInfo.Column> _columnsSvgCache = new HashMap<String, TableInfo.Column>(4);
        _columnsSvgCache.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsSvgCache.put("svg_url", new TableInfo.Column("svg_url", "TEXT", true, 0));
        _columnsSvgCache.put("svg_payload", new TableInfo.Column("svg_payload", "TEXT", true, 0));
        _columnsSvgCache.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSvgCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSvgCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSvgCache = new TableInfo("svg_cache", _columnsSvgCache, _foreignKeysSvgCache, _indicesSvgCache);
        final TableInfo _existingSvgCache = TableInfo.read(_db, "svg_cache");
        if (!_infoSvgCache.equals(_existingSvgCache)) {
          throw new IllegalStateException("Migration didn't properly handle svg_cache(elnevo.interred.de.apppublishing.utils.database.standard.EntitySvg).\n"
                  + " Expected:\n" + _infoSvgCache + "\n"
                  + " Found:\n" + _existingSvgCache);
        }
        // pdf_data expects nine columns: _id, seven NOT NULL TEXT columns and a nullable INTEGER
        // timestamp.
        final HashMap<String, TableInfo.Column> _columnsPdfData = new HashMap<String, TableInfo.Column>(9);
        _columnsPdfData.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsPdfData.put("file_path", new TableInfo.Column("file_path", "TEXT", true, 0));
        _columnsPdfData.put("pdf_date", new TableInfo.Column("pdf_date", "TEXT", true, 0));
        _columnsPdfData.put("pdf_region", new TableInfo.Column("pdf_region", "TEXT", true, 0));
        _columnsPdfData.put("pdf_headline", new TableInfo.Column("pdf_headline", "TEXT", true, 0));
        _columnsPdfData.put("pdf_overline", new TableInfo.Column("pdf_overline", "TEXT", true, 0));
        _columnsPdfData.put("pdf_url", new TableInfo.Column("pdf_url", "TEXT", true, 0));
        _columnsPdfData.put("pdf_thumbnail", new TableInfo.Column("pdf_thumbnail", "TEXT", true, 0));
        _columnsPdfData.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPdfData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPdfData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPdfData = new TableInfo("pdf_data", _columnsPdfData, _foreignKeysPdfData, _indicesPdfData);
        final TableInfo _existingPdfData = TableInfo.read(_db, "pdf_data");
        if (!_infoPdfData.equals(_existingPdfData)) {
          throw new IllegalStateException("Migration didn't properly handle pdf_data(elnevo.interred.de.apppublishing.utils.database.standard.EntityPdf).\n"
                  + " Expected:\n" + _infoPdfData + "\n"
                  + " Found:\n" + _existingPdfData);
        }
        // gdpr_info expects date as TEXT NOT NULL with a unique index, and its four text fields as
        // nullable.
        final HashMap<String, TableInfo.Column> _columnsGdprInfo = new HashMap<String, TableInfo.Column>(6);
        _columnsGdprInfo.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsGdprInfo.put("headline", new TableInfo.Column("headline", "TEXT", false, 0));
        _columnsGdprInfo.put("maintext", new TableInfo.Column("maintext", "TEXT", false, 0));
        _columnsGdprInfo.put("boxtext", new TableInfo.Column("boxtext", "TEXT", false, 0));
        _columnsGdprInfo.put("buttontext", new TableInfo.Column("buttontext", "TEXT", false, 0));
        _columnsGdprInfo.put("date", new TableInfo.Column("date", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGdprInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGdprInfo = new HashSet<TableInfo.Index>(1);
        _indicesGdprInfo.add(new TableInfo.Index("index_gdpr_info_date", true, Arrays.asList("date")));
        final TableInfo _infoGdprInfo = new TableInfo("gdpr_info", _columnsGdprInfo, _foreignKeysGdprInfo, _indicesGdprInfo);
        final TableInfo _existingGdprInfo = TableInfo.read(_db, "gdpr_info");
        if (!_infoGdprInfo.equals(_existingGdprInfo)) {
          throw new IllegalStateException("Migration didn't properly handle gdpr_info(elnevo.interred.de.apppublishing.utils.database.standard.EntityGDPR).\n"
                  + " Expected:\n" + _infoGdprInfo + "\n"
                  + " Found:\n" + _existingGdprInfo);
        }
        // search is the last of the twenty tables and has three nullable TEXT columns. When all
        // twenty checks pass, the method returns normally and opening continues.
        final HashMap<String, TableInfo.Column> _columnsSearch = new HashMap<String, TableInfo.Column>(4);
        _columnsSearch.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsSearch.put("source_type", new TableInfo.Column("source_type", "TEXT", false, 0));
        _columnsSearch.put("template", new TableInfo.Column("template", "TEXT", false, 0));
        _columnsSearch.put("my_set", new TableInfo.Column("my_set", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearch = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearch = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearch = new TableInfo("search", _columnsSearch, _foreignKeysSearch, _indicesSearch);
        final TableInfo _existingSearch = TableInfo.read(_db, "search");
        if (!_infoSearch.equals(_existingSearch)) {
          throw new IllegalStateException("Migration didn't properly handle search(elnevo.interred.de.apppublishing.utils.database.standard.EntitySearch).\n"
                  + " Expected:\n" + _infoSearch + "\n"
                  + " Found:\n" + _existingSearch);
        }
      }
    }, "b297d67114729a5ee6aa63c1e51b09cb", "bf8f5938f9e026a6a3ba8dab8666ab29");
    // The helper's configuration needs only the context, the file name from Room's configuration
    // and the callback built above. A null name makes SupportSQLiteOpenHelper use an in-memory
    // database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from Room's configuration builds the actual helper. The file is opened, and the
    // callback run, on the first getWritableDatabase or getReadableDatabase call, not here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Lists the twenty tables whose writes observers can watch. Both maps are empty because no table
   * has an FTS shadow table and no view is declared. A table left off this list could still be
   * written, but its changes would not reach observers.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "document_cache","newsticker_urls","RESSORTS","GRID","URLS","ADDITIONAL_DATASOURCES","ACCESS_GROUPS","PURCHASES","SUPPORTED_SERVERS","REGION_IDS","ACCESSGROUP_REGIONID_MAPPING","PURCHASE_ACCESSGROUP_MAPPING","media_icons","kill_screen","content_table","image_cache","svg_cache","pdf_data","gdpr_info","search");
  }

  /**
   * Empties every entity table but keeps the schema and room_master_table. All DELETEs share one
   * transaction, so either all twenty tables are emptied or, if any statement throws, none are;
   * the exception then propagates after the finally block runs.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless main-thread queries were allowed when the
    // database was built, since the deletes, checkpoint and VACUUM are blocking file work.
    super.assertNotMainThread();
    // Getting the writable database may itself run creation or migration through the callback
    // above if the file was not open yet.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Uses RoomDatabase's own beginTransaction rather than _db's, so the invalidation tracker
      // syncs its triggers first and refreshes observers when the transaction ends.
      super.beginTransaction();
      // DELETE FROM does not reset AUTOINCREMENT counters. If document_cache last handed out _id
      // 57, the first row inserted after clearing gets 58, not 1.
      _db.execSQL("DELETE FROM `document_cache`");
      _db.execSQL("DELETE FROM `newsticker_urls`");
      _db.execSQL("DELETE FROM `RESSORTS`");
      _db.execSQL("DELETE FROM `GRID`");
      _db.execSQL("DELETE FROM `URLS`");
      _db.execSQL("DELETE FROM `ADDITIONAL_DATASOURCES`");
      _db.execSQL("DELETE FROM `ACCESS_GROUPS`");
      _db.execSQL("DELETE FROM `PURCHASES`");
      _db.execSQL("DELETE FROM `SUPPORTED_SERVERS`");
      _db.execSQL("DELETE FROM `REGION_IDS`");
      _db.execSQL("DELETE FROM `ACCESSGROUP_REGIONID_MAPPING`");
      _db.execSQL("DELETE FROM `PURCHASE_ACCESSGROUP_MAPPING`");
      _db.execSQL("DELETE FROM `media_icons`");
      _db.execSQL("DELETE FROM `kill_screen`");
      _db.execSQL("DELETE FROM `content_table`");
      _db.execSQL("DELETE FROM `image_cache`");
      _db.execSQL("DELETE FROM `svg_cache`");
      _db.execSQL("DELETE FROM `pdf_data`");
      _db.execSQL("DELETE FROM `gdpr_info`");
      _db.execSQL("DELETE FROM `search`");
      // Marks the transaction for commit. This line is reached only if all twenty DELETEs
      // succeeded; otherwise endTransaction rolls everything back.
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs on success and failure alike, committing or rolling back accordingly.
      super.endTransaction();
      // A FULL WAL checkpoint writes committed changes from the write-ahead log back into the main
      // database file. The query's cursor is closed at once because only the side effect is
      // wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. When clearAllTables is called within an outer
      // transaction, that transaction is still open after endTransaction and the rebuild is
      // skipped. Otherwise VACUUM rewrites the file to release the space freed by the deleted
      // rows.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked locking: the fast path reads the volatile field without locking, and only early
   * callers synchronize on this database, recheck and build the DAO. All callers therefore share
   * one DAO per database object.
   */
  @Override
  public DaoDatabaseStandard databaseDao() {
    if (_daoDatabaseStandard != null) {
      return _daoDatabaseStandard;
    } else {
      synchronized(this) {
        // The second null check stops a thread that waited on the lock from replacing a DAO that
        // another thread has just created.
        if(_daoDatabaseStandard == null) {
          _daoDatabaseStandard = new DaoDatabaseStandard_Impl(this);
        }
        return _daoDatabaseStandard;
      }
    }
  }
}
