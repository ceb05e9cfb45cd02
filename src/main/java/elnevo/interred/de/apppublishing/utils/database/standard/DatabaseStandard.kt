/*
 * Defines one shared Room database stored in the file data.db, along with the hand-written SQL
 * steps that bring older on-disk schemas up to version 17. Callers get the shared object from
 * getInstance, which builds it once under a lock and registers a MyMigration for each upgrade
 * step. destroyInstance clears the reference, so the next call builds a new one. When the database
 * opens, Room chains those steps from the stored version up to 17; each step creates tables, adds
 * columns or rebuilds tables depending on its end version. Room then checks the resulting schema
 * against the listed entities, so this SQL and the entity definitions must stay in step.
 */
package elnevo.interred.de.apppublishing.utils.database.standard

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.provider.BaseColumns
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract.OfflineDocumentCache
import elnevo.interred.de.apppublishing.utils.contracts.ContentContract.ContentData
import elnevo.interred.de.apppublishing.utils.contracts.ImageContract.ImageEntry
import elnevo.interred.de.apppublishing.utils.contracts.SvgContract.SvgEntry
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Room generates the implementation from this annotation, and exportSchema = false means no schema
 * JSON is written at build time. Raising version makes Room run migrations on the next open. No
 * destructive fallback is configured, so a stored version that no chain of registered migrations
 * can lead up from fails the open with an exception instead of wiping the data.
 */
@Database(
        entities = [(EntityOfflineCache::class), (EntityNewsTickerTargetUrls::class), (EntityRessort::class), (EntityGrid::class),
            (EntityUrl::class), (EntityAdditionalDataSources::class), (EntityAccessGroups::class), (EntityPurchase::class), (EntitySupportedServers::class),
            (EntityRegionId::class), (EntityAccessGroupRegionIdMapping::class), (EntityPurchaseAccessGroupMapping::class), (EntityMedia::class), (EntityKillScreen::class),
            (EntityContent::class),(EntityImage::class),(EntitySvg::class),(EntityPdf::class),(EntityGDPR::class),(EntitySearch::class)
        ],
        version = 17,
        exportSchema = false)
/**
 * The converters in TypeConverterDatabase apply to every entity and DAO of this database.
 */
@TypeConverters(TypeConverterDatabase::class)
abstract class DatabaseStandard : RoomDatabase() {

    /**
     * Room's generated subclass implements this and returns the DAO bound to this database
     * instance.
     */
    abstract fun databaseDao(): DaoDatabaseStandard

    companion object {

        @Volatile
        private var INSTANCE: DatabaseStandard? = null

        /**
         * Uses double-checked locking: the unlocked check keeps the common path free of the lock,
         * and the check inside the lock stops a thread that waited there from building again after
         * another thread finished. The return type is nullable, but after this method INSTANCE
         * holds a built database unless build threw.
         */
        fun getInstance(context: Context): DatabaseStandard? {
            if (INSTANCE == null) {
                synchronized(DatabaseStandard::class) {
                    // Each object covers one step from its first version to its second. What a
                    // step executes depends only on its end version, so 8_13 through 11_13 all run
                    // the same version-13 block, and 6_8 and 7_8 match no branch and change
                    // nothing.
                    val migration_1_2 = MyMigration(1, 2)
                    val migration_2_3 = MyMigration(2, 3)
                    val migration_3_4 = MyMigration(3, 4)
                    val migration_4_5 = MyMigration(4, 5)
                    val migration_5_6 = MyMigration(5, 6)
                    val migration_6_8 = MyMigration(6, 8)
                    val migration_7_8 = MyMigration(7, 8)
                    val migration_8_13 = MyMigration(8, 13)
                    val migration_9_13 = MyMigration(9, 13)
                    val migration_10_13 = MyMigration(10, 13)
                    val migration_11_13 = MyMigration(11, 13)
                    val migration_13_15 = MyMigration(13, 15)
                    val migration_14_15 = MyMigration(14, 15)
                    // No branch handles an end version of 16, so this step changes nothing; a
                    // database already at 16 reaches 17 through 16_17.
                    val migration_15_16 = MyMigration(15, 16)
                    // When several migrations start at the same version, Room picks the one that
                    // reaches furthest without passing the target. A version-15 database therefore
                    // goes straight to 17 here and runs only the version-17 block.
                    val migration_15_17 = MyMigration(15, 17)
                    val migration_16_17 = MyMigration(16, 17)

                    // The file name decides where the data lives: a different name would open an
                    // empty database. allowMainThreadQueries turns off the Room check that throws
                    // when a query runs on the main thread, so DAO calls made from the UI thread
                    // run synchronously there.
                    if (INSTANCE == null) INSTANCE = Room.databaseBuilder(context, DatabaseStandard::class.java, "data.db")
                            .addMigrations(migration_1_2)
                            .addMigrations(migration_2_3)
                            .addMigrations(migration_3_4)
                            .addMigrations(migration_4_5)
                            .addMigrations(migration_5_6)
                            .addMigrations(migration_6_8)
                            .addMigrations(migration_7_8)
                            .addMigrations(migration_8_13)
                            .addMigrations(migration_9_13)
                            .addMigrations(migration_10_13)
                            .addMigrations(migration_11_13)
                            .addMigrations(migration_13_15)
                            .addMigrations(migration_14_15)
                            .addMigrations(migration_15_16)
                            .addMigrations(migration_15_17)
                            .addMigrations(migration_16_17)
                            .allowMainThreadQueries()
                            .build()
                }
            }
            return INSTANCE
        }

        /**
         * This only clears the cached reference, so the next getInstance call builds a new
         * database object through the builder above.
         */
        fun destroyInstance() {
            INSTANCE = null
        }

        /**
         * Passes its two versions to Room's Migration, which exposes them as startVersion and
         * endVersion. Room calls migrate with the open database while upgrading across that step.
         */
        class MyMigration(startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {
            override fun migrate(database: SupportSQLiteDatabase) {
                migrationsFromVersion1ToCurrent(database, startVersion, endVersion)
            }

            /**
             * Every branch below tests only newVersion, except the first, which also requires
             * oldVersion 1. One call therefore runs at most one block, and the start version has
             * no other effect. Statements wrapped in try log an SQLiteException and carry on;
             * unwrapped ones let it escape migrate and fail the upgrade. Every CREATE TABLE uses
             * IF NOT EXISTS, so reaching a block when its table already exists does no harm.
             */
            private fun migrationsFromVersion1ToCurrent(sqLiteDatabase: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {
                if (oldVersion == 1 && newVersion == 2) {
                    // The 1-to-2 step builds the key/value configuration tables and the cache
                    // tables together. The KEY column is UNIQUE, so each key appears at most once
                    // per table.
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS GRID (_id INTEGER PRIMARY KEY, " +
                            "KEY TEXT NOT NULL UNIQUE, " +
                            "VALUE TEXT NOT NULL)")
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS URLS (_id INTEGER PRIMARY KEY, " +
                            "KEY TEXT NOT NULL UNIQUE, " +
                            "VALUE TEXT NOT NULL)")
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS ADDITIONAL_DATASOURCES (_id INTEGER PRIMARY KEY, " +
                            "KEY TEXT NOT NULL UNIQUE, " +
                            "VALUE TEXT NOT NULL)")
                    // ACCESS_GROUPS and PURCHASES carry a UNIQUE text id next to the integer _id
                    // row key, so a server-side id can be stored only once.
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS ACCESS_GROUPS (_id INTEGER PRIMARY KEY," +
                            "id TEXT NOT NULL UNIQUE, " +
                            "name TEXT NOT NULL, " +
                            "description TEXT, " +
                            "visible INTEGER NOT NULL, " +
                            "deactivated INTEGER NOT NULL)")
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS PURCHASES (_id INTEGER PRIMARY KEY, " +
                            "name TEXT NOT NULL, " +
                            "description TEXT, " +
                            "visible INTEGER, " +
                            "deactivated INTEGER, " +
                            "duration INTEGER, " +
                            "id TEXT NOT NULL UNIQUE)")
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS SUPPORTED_SERVERS (_id INTEGER PRIMARY KEY, " +
                            "server_adress TEXT NOT NULL UNIQUE)")
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS REGION_IDS (_id INTEGER PRIMARY KEY, " +
                            "KEY TEXT NOT NULL UNIQUE, " +
                            "VALUE TEXT NOT NULL)")
                    // The mapping tables hold pairs of integer ids. Their column names come from
                    // ConfigContract constants, so renaming a constant changes the column created
                    // here.
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS ACCESSGROUP_REGIONID_MAPPING (_id INTEGER PRIMARY KEY, " +
                            ConfigContract.AccessGroupRegionIdMappingEntry.ACCESSGROUP_ID + " INTEGER NOT NULL, " +
                            ConfigContract.AccessGroupRegionIdMappingEntry.REGION_ID + " INTEGER NOT NULL)")
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS PURCHASE_ACCESSGROUP_MAPPING (_id INTEGER PRIMARY KEY, " +
                            ConfigContract.PurchaseAccessGroupMappingEntry.PURCHASE_ID + " INTEGER NOT NULL, " +
                            ConfigContract.PurchaseAccessGroupMappingEntry.ACCESSGROUP_ID + " INTEGER NOT NULL)")
                    // kill_screen has no NOT NULL or UNIQUE constraints, so any of its columns may
                    // be null.
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS kill_screen (_id INTEGER PRIMARY KEY, version TEXT, link_url TEXT, link_text TEXT, link_title TEXT, link_active INTEGER, deactivate_app INTEGER)")
                    // TIMESTAMP DEFAULT CURRENT_TIMESTAMP stores the insertion time as UTC text.
                    // The same holds for the image and pdf tables below. The version-17 block
                    // later turns these text stamps into integer milliseconds.
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + ContentData.TABLE_NAME + " (_id INTEGER PRIMARY KEY, " +
                            ContentData.REQUEST_URL + " TEXT NOT NULL UNIQUE, " +
                            ContentData.JSON_CONTENT + " TEXT NOT NULL, " +
                            ContentData.TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP)")
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + ImageEntry.TABLE_NAME + " (_id INTEGER PRIMARY KEY, " +
                            ImageEntry.IMAGE_URL + " TEXT NOT NULL, " +
                            ImageEntry.IMAGE_LOCAL_PATH + " TEXT NOT NULL, " +
                            ImageEntry.TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP)")
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS pdf_data (_id INTEGER PRIMARY KEY, " +
                            "file_path TEXT NOT NULL, " +
                            "pdf_url TEXT NOT NULL, " +
                            "pdf_date TEXT NOT NULL," +
                            "pdf_headline TEXT NOT NULL," +
                            "pdf_overline TEXT NOT NULL, " +
                            "pdf_region TEXT NOT NULL, " +
                            "pdf_thumbnail TEXT NOT NULL, " +
                            "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP)")
                    // gdpr_info is unique on its date text, so a second entry with the same date
                    // is rejected.
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS gdpr_info (_id INTEGER PRIMARY KEY, " +
                            "headline TEXT, " +
                            "maintext TEXT, " +
                            "buttontext TEXT, " +
                            "boxtext TEXT, " +
                            "date TEXT NOT NULL UNIQUE)")
                }
                // GRID is created again with IF NOT EXISTS. This is a no-op when the table is
                // already there, so it exists after this step either way.
                if (newVersion == 3) {
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS GRID (_id INTEGER PRIMARY KEY, " +
                            "KEY TEXT NOT NULL UNIQUE, " +
                            "VALUE TEXT NOT NULL)")
                    // DROP TABLE has no IF EXISTS, so on a database without media_icons it throws;
                    // the catch only logs that. In both cases the CREATE below makes the table
                    // fresh and empty, so any rows it held are gone after this step.
                    try {
                        sqLiteDatabase.execSQL("DROP TABLE media_icons")
                    } catch (e : SQLiteException) {
                        Log.i(DatabaseStandard::class.java.simpleName + "_Migration", e.message)
                    }
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS media_icons (_id INTEGER PRIMARY KEY, " +
                            "name TEXT NOT NULL UNIQUE, " +
                            "checksum TEXT NOT NULL, " +
                            "type TEXT NOT NULL, " +
                            "path TEXT)")
                }
                // RESSORTS follows the same unique KEY / VALUE layout as GRID and URLS.
                if (newVersion == 4) {
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS RESSORTS (_id INTEGER PRIMARY KEY, " +
                            "KEY TEXT NOT NULL UNIQUE, " +
                            "VALUE TEXT NOT NULL)")
                }
                // SVG_URL is UNIQUE, so the table keeps one payload per SVG URL.
                if (newVersion == 5) {
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + SvgEntry.TABLE_NAME + " (_id INTEGER PRIMARY KEY, " +
                            SvgEntry.SVG_URL + " TEXT NOT NULL UNIQUE, " +
                            SvgEntry.SVG_PAYLOAD + " TEXT NOT NULL, " +
                            SvgEntry.TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP)")
                }
                if (newVersion == 6) {
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS newsticker_urls (_id INTEGER PRIMARY KEY, " +
                            "key TEXT NOT NULL UNIQUE, " +
                            "value TEXT NOT NULL)")
                }
                // Every start version from 8 to 11 leads here, so this block has to work whether
                // or not the document cache table exists and whichever of its columns are present.
                // The search table is created outside any try, so a failure there ends the
                // upgrade.
                if (newVersion == 13) {
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS search (_id INTEGER PRIMARY KEY," +
                            "source_type TEXT," +
                            "my_set TEXT," +
                            "template TEXT)")
                    // When the table is new, this CREATE already includes every column. The ALTER
                    // statements below then fail with a duplicate-column error that their catches
                    // only log. When an older table exists, the CREATE is skipped and the ALTERs
                    // add whichever columns it lacks.
                    try {
                        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + OfflineDocumentCache.TABLE_NAME + " (_id INTEGER PRIMARY KEY, " +
                                OfflineDocumentCache.ONLINE_URL + " TEXT," +
                                OfflineDocumentCache.OFFLINE_URL + " TEXT," +
                                OfflineDocumentCache.IMAGE_URL + " TEXT," +
                                OfflineDocumentCache.TITLE + " TEXT, " +
                                OfflineDocumentCache.SUBTITLE + " TEXT, " +
                                OfflineDocumentCache.RELEASE_DATE + " INTEGER, " +
                                OfflineDocumentCache.REGION + " TEXT, " +
                                OfflineDocumentCache.LOCAL_PATH + " TEXT, " +
                                OfflineDocumentCache.DOWNLOAD_DATE + " INTEGER)")
                    } catch (e : SQLiteException) {
                        Log.i(DatabaseStandard::class.java.simpleName + "_Migration", e.message)
                    }
                    try {
                        sqLiteDatabase.execSQL("ALTER TABLE " + OfflineDocumentCache.TABLE_NAME + " ADD COLUMN " + OfflineDocumentCache.IMAGE_URL + " TEXT")
                    } catch (e : SQLiteException) {
                        Log.i(DatabaseStandard::class.java.simpleName + "_Migration", e.message)
                    }
                    try {
                        sqLiteDatabase.execSQL("ALTER TABLE " + OfflineDocumentCache.TABLE_NAME + " ADD COLUMN " + OfflineDocumentCache.ONLINE_URL + " TEXT")
                    } catch (e : SQLiteException) {
                        Log.i(DatabaseStandard::class.java.simpleName + "_Migration", e.message)
                    }
                    try {
                        sqLiteDatabase.execSQL("ALTER TABLE " + OfflineDocumentCache.TABLE_NAME + " ADD COLUMN " + OfflineDocumentCache.LOCAL_PATH + " TEXT")
                    } catch (e : SQLiteException) {
                        Log.i(DatabaseStandard::class.java.simpleName + "_Migration", e.message)
                    }
                    // Adds a salt column to SUPPORTED_SERVERS. If the column already exists, the
                    // duplicate-column error is logged and ignored.
                    try {
                        sqLiteDatabase.execSQL("ALTER TABLE SUPPORTED_SERVERS ADD COLUMN salt TEXT")
                    } catch (e : SQLiteException) {
                        Log.i(DatabaseStandard::class.java.simpleName + "_Migration", e.message)
                    }
                }

                // This is the same search definition as the version-13 block, and IF NOT EXISTS
                // leaves an existing table untouched.
                if (newVersion == 14) {
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS search (_id INTEGER PRIMARY KEY," +
                            "source_type TEXT," +
                            "my_set TEXT," +
                            "template TEXT)")
                }

                // Reached from 13 and from 14. The ALTER fails harmlessly when the version-13
                // block already created DOWNLOAD_DATE.
                if (newVersion == 15) {
                    try {
                        sqLiteDatabase.execSQL("ALTER TABLE " + OfflineDocumentCache.TABLE_NAME + " ADD COLUMN " + OfflineDocumentCache.DOWNLOAD_DATE + " INTEGER")
                    } catch (e : SQLiteException) {
                        Log.i(DatabaseStandard::class.java.simpleName + "_Migration", e.message)
                    }
                    // Backfills the download date. Every row whose DOWNLOAD_DATE is null gets the
                    // migration time in epoch milliseconds, so a document cached before this step
                    // reads as downloaded at upgrade time. Rows that already have a date keep it,
                    // because the where-clause excludes them.
                    val values = ContentValues()
                    val date = Date()
                    values.put(OfflineDocumentCache.DOWNLOAD_DATE, date.time)
                    try {
                        sqLiteDatabase.update("document_cache", SQLiteDatabase.CONFLICT_REPLACE, values, OfflineDocumentCache.DOWNLOAD_DATE + " is null", null)
                    } catch (e : SQLiteException) {
                        Log.i(DatabaseStandard::class.java.simpleName + "_Migration", e.message)
                    }
                }
                // Rebuilds the content, image, SVG and pdf tables so their timestamp column holds
                // INTEGER milliseconds instead of CURRENT_TIMESTAMP text, then adds the unique
                // indexes. SQLite's ALTER TABLE cannot change a column's type, so each table goes
                // through four steps: create a new table, copy every row while converting the
                // stamp, drop the old table, and rename the new one into its place. Reached from
                // 15 and from 16.
                if (newVersion == 17) {
                    try {
                        // test123456 receives the content rows. It keeps REQUEST_URL NOT NULL and
                        // UNIQUE, so the copy preserves the rule of one row per URL; only the
                        // TIMESTAMP type changes.
                        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS test123456 (_id INTEGER PRIMARY KEY, " +
                                ContentData.REQUEST_URL + " TEXT NOT NULL UNIQUE, " +
                                ContentData.JSON_CONTENT + " TEXT NOT NULL, " +
                                ContentData.TIMESTAMP + " INTEGER)")

                        // Reads every row of the old content table. An empty table skips the loop,
                        // and the old table is then dropped and replaced by the empty new one.
                        val cursor = sqLiteDatabase.query("SELECT * FROM ${ContentData.TABLE_NAME}")
                        cursor?.let {
                            if (it.moveToFirst()) {
                                do {
                                    val id = it.getInt(it.getColumnIndex(BaseColumns._ID))
                                    val requestUrl = it.getString(it.getColumnIndex(ContentData.REQUEST_URL))
                                    val jsonContent = it.getString(it.getColumnIndex(ContentData.JSON_CONTENT))
                                    // getString is used because CURRENT_TIMESTAMP wrote this
                                    // column as text.
                                    val timestampString = it.getString(it.getColumnIndex(ContentData.TIMESTAMP))
                                    // Parses SQLite's "yyyy-MM-dd HH:mm:ss" text into milliseconds
                                    // as UTC, the zone CURRENT_TIMESTAMP writes in. A value that does not
                                    // match the pattern throws ParseException, which is not a
                                    // SQLiteException. It escapes the catch below and aborts the
                                    // migration.
                                    val timestamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(timestampString).time


                                    // Each row is re-inserted with its original _id, so rows keep
                                    // their primary keys. With CONFLICT_REPLACE, a copied row that
                                    // clashed on _id or REQUEST_URL would overwrite the row
                                    // already inserted instead of failing.
                                    val values = ContentValues()
                                    values.put(BaseColumns._ID, id)
                                    values.put(ContentData.REQUEST_URL, requestUrl)
                                    values.put(ContentData.JSON_CONTENT, jsonContent)
                                    values.put(ContentData.TIMESTAMP, timestamp)
                                    sqLiteDatabase.insert("test123456", SQLiteDatabase.CONFLICT_REPLACE, values)
                                } while (it.moveToNext())
                            }
                            cursor.close()
                        }
                        // The drop must come before the rename, because RENAME TO fails while a
                        // table with the target name exists. Both run only if the copy finished:
                        // an SQLiteException earlier in this try skips them and leaves the old
                        // table in place.
                        sqLiteDatabase.execSQL("DROP TABLE ${ContentData.TABLE_NAME}")
                        sqLiteDatabase.execSQL("ALTER TABLE test123456 RENAME TO ${ContentData.TABLE_NAME}")
                    } catch (e :SQLiteException) {
                        Log.i(DatabaseStandard::class.java.simpleName + "_Migration", e.message)
                    }

                    // Runs the same rebuild for the image table. The image URL is not unique here,
                    // so several rows may share one URL, as in the old table.
                    try {
                        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS image_temp (_id INTEGER PRIMARY KEY, " +
                                ImageEntry.IMAGE_URL + " TEXT NOT NULL, " +
                                ImageEntry.IMAGE_LOCAL_PATH + " TEXT NOT NULL, " +
                                ImageEntry.TIMESTAMP + " INTEGER)")

                        val cursor = sqLiteDatabase.query("SELECT * FROM ${ImageEntry.TABLE_NAME}")
                        cursor?.let {
                            if (it.moveToFirst()) {
                                // One formatter serves all rows of this table and is created only
                                // when there is at least one row. With the zone set to UTC, text
                                // for exactly one day after the epoch start parses to 86400000.
                                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY).apply { timeZone = TimeZone.getTimeZone("UTC") }
                                do {
                                    val id = it.getInt(it.getColumnIndex(BaseColumns._ID))
                                    val imageUrl = it.getString(it.getColumnIndex(ImageEntry.IMAGE_URL))
                                    val localPath = it.getString(it.getColumnIndex(ImageEntry.IMAGE_LOCAL_PATH))
                                    val timestampString = it.getString(it.getColumnIndex(ImageEntry.TIMESTAMP))
                                    // A null stamp skips parsing and stays null, which is stored
                                    // as NULL in the INTEGER column. A non-null stamp that does
                                    // not match the pattern throws ParseException, which the
                                    // SQLiteException catch does not handle.
                                    val timestamp = timestampString?.let {
                                        val value = format.parse(it)
                                        value.time
                                    }

                                    val values = ContentValues()
                                    values.put(BaseColumns._ID, id)
                                    values.put(ImageEntry.IMAGE_URL, imageUrl)
                                    values.put(ImageEntry.IMAGE_LOCAL_PATH, localPath)
                                    values.put(ImageEntry.TIMESTAMP, timestamp)
                                    sqLiteDatabase.insert("image_temp", SQLiteDatabase.CONFLICT_REPLACE, values)
                                } while (it.moveToNext())
                            }
                            // The cursor is closed before the old table is dropped below.
                            it.close()
                        }
                        sqLiteDatabase.execSQL("DROP TABLE ${ImageEntry.TABLE_NAME}")
                        sqLiteDatabase.execSQL("ALTER TABLE image_temp RENAME TO ${ImageEntry.TABLE_NAME}")
                    } catch (e : SQLiteException) {
                        Log.i(DatabaseStandard::class.java.simpleName + "_Migration", e.message)
                    }

                    // Runs the SVG rebuild with the same steps. The UNIQUE constraint on SVG_URL
                    // carries over to the new table.
                    try {
                        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS svg_temp (_id INTEGER PRIMARY KEY, " +
                                SvgEntry.SVG_URL + " TEXT NOT NULL UNIQUE, " +
                                SvgEntry.SVG_PAYLOAD + " TEXT NOT NULL, " +
                                SvgEntry.TIMESTAMP + " INTEGER)")

                        val cursor = sqLiteDatabase.query("SELECT * FROM ${SvgEntry.TABLE_NAME}")
                        cursor?.let {
                            if (it.moveToFirst()) {
                                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY).apply { timeZone = TimeZone.getTimeZone("UTC") }
                                do {
                                    val id = it.getInt(it.getColumnIndex(BaseColumns._ID))
                                    val svg_url = it.getString(it.getColumnIndex(SvgEntry.SVG_URL))
                                    val svg_payload = it.getString(it.getColumnIndex(SvgEntry.SVG_PAYLOAD))
                                    val timestampString = it.getString(it.getColumnIndex(SvgEntry.TIMESTAMP))
                                    // As in the image block, a null stamp stays null and a
                                    // malformed one throws ParseException out of migrate.
                                    val timestamp = timestampString?.let {
                                        val value = format.parse(it)
                                        value.time
                                    }

                                    val values = ContentValues()
                                    values.put(BaseColumns._ID, id)
                                    values.put(SvgEntry.SVG_URL, svg_url)
                                    values.put(SvgEntry.SVG_PAYLOAD, svg_payload)
                                    values.put(SvgEntry.TIMESTAMP, timestamp)
                                    sqLiteDatabase.insert("svg_temp", SQLiteDatabase.CONFLICT_REPLACE, values)
                                } while (it.moveToNext())
                            }
                            it.close()
                        }
                        sqLiteDatabase.execSQL("DROP TABLE ${SvgEntry.TABLE_NAME}")
                        sqLiteDatabase.execSQL("ALTER TABLE svg_temp RENAME TO ${SvgEntry.TABLE_NAME}")
                    } catch (e : SQLiteException) {
                        Log.i(DatabaseStandard::class.java.simpleName + "_Migration", e.message)
                    }

                    // Runs the pdf rebuild. Only timestamp is converted; pdf_date and the other
                    // descriptive columns are copied unchanged as text.
                    try {
                        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS pdf_temp (_id INTEGER PRIMARY KEY, " +
                                "file_path TEXT NOT NULL, " +
                                "pdf_url TEXT NOT NULL, " +
                                "pdf_date TEXT NOT NULL," +
                                "pdf_headline TEXT NOT NULL," +
                                "pdf_overline TEXT NOT NULL, " +
                                "pdf_region TEXT NOT NULL, " +
                                "pdf_thumbnail TEXT NOT NULL, " +
                                "timestamp INTEGER)")

                        val cursor = sqLiteDatabase.query("SELECT * FROM pdf_data")
                        cursor?.let {
                            if (it.moveToFirst()) {
                                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN).apply { timeZone = TimeZone.getTimeZone("UTC") }
                                do {
                                    val id = it.getInt(it.getColumnIndex(BaseColumns._ID))
                                    val filepath = it.getString(it.getColumnIndex("file_path"))
                                    val pdfurl = it.getString(it.getColumnIndex("pdf_url"))
                                    val pdfdate = it.getString(it.getColumnIndex("pdf_date"))
                                    val pdfheadline = it.getString(it.getColumnIndex("pdf_headline"))
                                    val pdfoverline = it.getString(it.getColumnIndex("pdf_overline"))
                                    val pdfregion = it.getString(it.getColumnIndex("pdf_region"))
                                    val pdfthumbnail = it.getString(it.getColumnIndex("pdf_thumbnail"))
                                    val timestampString = it.getString(it.getColumnIndex("timestamp"))
                                    // A null stamp stays null; any other stamp must match the
                                    // pattern or parsing throws ParseException.
                                    val timestamp = timestampString?.let {
                                        val value = format.parse(it)
                                        value.time
                                    }

                                    val values = ContentValues()
                                    values.put(BaseColumns._ID, id)
                                    values.put("file_path", filepath)
                                    values.put("pdf_url", pdfurl)
                                    values.put("pdf_date", pdfdate)
                                    values.put("pdf_headline", pdfheadline)
                                    values.put("pdf_overline", pdfoverline)
                                    values.put("pdf_region", pdfregion)
                                    values.put("pdf_thumbnail", pdfthumbnail)
                                    values.put("timestamp", timestamp)
                                    sqLiteDatabase.insert("pdf_temp", SQLiteDatabase.CONFLICT_REPLACE, values)
                                } while (it.moveToNext())
                            }
                            it.close()
                        }
                        sqLiteDatabase.execSQL("DROP TABLE pdf_data")
                        sqLiteDatabase.execSQL("ALTER TABLE pdf_temp RENAME TO pdf_data")
                    } catch (e : SQLiteException) {
                        Log.i(DatabaseStandard::class.java.simpleName + "_Migration", e.message)
                    }
                    // Each index is named in the index_<table>_<column> pattern that Room uses for
                    // generated index names. These statements sit outside any try and lack IF NOT
                    // EXISTS, so an existing index of the same name, or duplicate values in an
                    // indexed column, throws out of migrate and fails the upgrade.
                    sqLiteDatabase.execSQL("CREATE UNIQUE INDEX 'index_URLS_KEY' ON 'URLS'('KEY')")
                    // This runs after the content rename, so the index lands on the rebuilt table
                    // rather than on the dropped one.
                    sqLiteDatabase.execSQL("CREATE UNIQUE INDEX 'index_${ContentData.TABLE_NAME}_${ContentData.REQUEST_URL}' ON '${ContentData.TABLE_NAME}'('${ContentData.REQUEST_URL}')")
                    sqLiteDatabase.execSQL("CREATE UNIQUE INDEX 'index_ACCESS_GROUPS_id' ON 'ACCESS_GROUPS'('id')")
                    sqLiteDatabase.execSQL("CREATE UNIQUE INDEX 'index_ADDITIONAL_DATASOURCES_KEY' ON 'ADDITIONAL_DATASOURCES'('KEY')")
                    sqLiteDatabase.execSQL("CREATE UNIQUE INDEX 'index_gdpr_info_date' ON 'gdpr_info'('date')")
                    sqLiteDatabase.execSQL("CREATE UNIQUE INDEX 'index_GRID_KEY' ON 'GRID'('KEY')")
                    // Relies on the media_icons table made in the version-3 block; if that table
                    // is absent, this statement throws.
                    sqLiteDatabase.execSQL("CREATE UNIQUE INDEX 'index_media_icons_name' ON 'media_icons'('name')")
                    sqLiteDatabase.execSQL("CREATE UNIQUE INDEX 'index_newsticker_urls_key' ON 'newsticker_urls'('key')")
                    sqLiteDatabase.execSQL("CREATE UNIQUE INDEX 'index_PURCHASES_id' ON 'PURCHASES'('id')")
                    sqLiteDatabase.execSQL("CREATE UNIQUE INDEX 'index_REGION_IDS_KEY' ON 'REGION_IDS'('KEY')")
                    sqLiteDatabase.execSQL("CREATE UNIQUE INDEX 'index_RESSORTS_KEY' ON 'RESSORTS'('KEY')")
                    sqLiteDatabase.execSQL("CREATE UNIQUE INDEX 'index_SUPPORTED_SERVERS_server_adress' ON 'SUPPORTED_SERVERS'('server_adress')")
                }
            }
        }
    }
}
