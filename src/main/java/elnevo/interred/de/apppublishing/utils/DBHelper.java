package elnevo.interred.de.apppublishing.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract;
import elnevo.interred.de.apppublishing.utils.contracts.ContentContract;
import elnevo.interred.de.apppublishing.utils.contracts.ImageContract;
import elnevo.interred.de.apppublishing.utils.contracts.SvgContract;

import java.util.Date;

/**
 * DatabaseHelper class for SQLite Database
 */

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, so every
     * schema change must come with a matching step in onUpgrade as well as in onCreate.
     */
    private static final int DB_VERSION = 17;
    private static final String DB_NAME = "data.db";
    // The offline cache table as it stands now; onCreate and the upgrade of installs older than 8
    // both create it from this statement.
    private static final String CREATE_OFFLINE_DOCUMENT_CACHE = "CREATE TABLE IF NOT EXISTS " + ConfigContract.OfflineDocumentCache.TABLE_NAME + " (" +
            "_id INTEGER PRIMARY KEY, " +
            ConfigContract.OfflineDocumentCache.ONLINE_URL +  " TEXT," +
            ConfigContract.OfflineDocumentCache.OFFLINE_URL +  " TEXT," +
            ConfigContract.OfflineDocumentCache.IMAGE_URL +  " TEXT," +
            ConfigContract.OfflineDocumentCache.TITLE + " TEXT, " +
            ConfigContract.OfflineDocumentCache.SUBTITLE + " TEXT, " +
            ConfigContract.OfflineDocumentCache.RELEASE_DATE + " INTEGER, " +
            ConfigContract.OfflineDocumentCache.REGION +  " TEXT, " +
            ConfigContract.OfflineDocumentCache.LOCAL_PATH +  " TEXT, " +
            ConfigContract.OfflineDocumentCache.DOWNLOAD_DATE + " INTEGER)";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Builds the full current schema on a fresh install. Every statement uses IF NOT EXISTS, so
     * running it against a database that already holds some of these tables does not fail.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // @formatter=off

        // Creating newsticker url table
        db.execSQL("CREATE TABLE IF NOT EXISTS newsticker_urls (" +
                "_id INTEGER PRIMARY KEY, " +
                "key TEXT NOT NULL UNIQUE, " +
                "value TEXT NOT NULL)");

        // Creating ressort table
        db.execSQL("CREATE TABLE IF NOT EXISTS RESSORTS (" +
                "_id INTEGER PRIMARY KEY, " +
                "KEY TEXT NOT NULL UNIQUE, " +
                "VALUE TEXT NOT NULL)");

        // Creating grid table
        db.execSQL("CREATE TABLE IF NOT EXISTS GRID (" +
                "_id INTEGER PRIMARY KEY, " +
                "KEY TEXT NOT NULL UNIQUE, " +
                "VALUE TEXT NOT NULL)");

        // Creating url table
        db.execSQL("CREATE TABLE IF NOT EXISTS URLS (" +
                "_id INTEGER PRIMARY KEY, " +
                "KEY TEXT NOT NULL UNIQUE, " +
                "VALUE TEXT NOT NULL)");

        // Creating additional datasource table
        db.execSQL("CREATE TABLE IF NOT EXISTS ADDITIONAL_DATASOURCES (" +
                "_id INTEGER PRIMARY KEY, " +
                "KEY TEXT NOT NULL UNIQUE, " +
                "VALUE TEXT NOT NULL)");

        // Creating access group table
        db.execSQL("CREATE TABLE IF NOT EXISTS ACCESS_GROUPS (" +
                "_id INTEGER PRIMARY KEY," +
                "id TEXT NOT NULL UNIQUE, " +
                "name TEXT NOT NULL, " +
                "description TEXT, " +
                "visible INTEGER NOT NULL, " +
                "deactivated INTEGER NOT NULL)");

        // Creating purchase table
        db.execSQL("CREATE TABLE IF NOT EXISTS PURCHASES (" +
                "_id INTEGER PRIMARY KEY, " +
                "name TEXT NOT NULL, " +
                "description TEXT, " +
                "visible INTEGER, " +
                "deactivated INTEGER, " +
                "duration INTEGER, " +
                "id TEXT NOT NULL UNIQUE)");

        // Creating supported server table
        db.execSQL("CREATE TABLE IF NOT EXISTS SUPPORTED_SERVERS (" +
                "_id INTEGER PRIMARY KEY, " +
                "server_adress TEXT NOT NULL UNIQUE, " + "salt TEXT)");

        // Creating region id table
        db.execSQL("CREATE TABLE IF NOT EXISTS REGION_IDS (" +
                "_id INTEGER PRIMARY KEY, " +
                "KEY TEXT NOT NULL UNIQUE, " +
                "VALUE" +
                " TEXT NOT NULL)");

        // Creating access group / region id mapping table
        db.execSQL("CREATE TABLE IF NOT EXISTS ACCESSGROUP_REGIONID_MAPPING (" +
                "_id INTEGER PRIMARY KEY, " +
                ConfigContract.AccessGroupRegionIdMappingEntry.ACCESSGROUP_ID + " INTEGER NOT NULL, " +
                ConfigContract.AccessGroupRegionIdMappingEntry.REGION_ID +
                " INTEGER NOT NULL)");

        // Creating purchase / access group mapping table
        db.execSQL("CREATE TABLE IF NOT EXISTS PURCHASE_ACCESSGROUP_MAPPING (" +
                "_id INTEGER PRIMARY KEY, " +
                ConfigContract.PurchaseAccessGroupMappingEntry.PURCHASE_ID + " INTEGER NOT NULL, " +
                ConfigContract.PurchaseAccessGroupMappingEntry.ACCESSGROUP_ID +
                " INTEGER NOT NULL)");

        // Creating media icon table
        db.execSQL("CREATE TABLE IF NOT EXISTS media_icons (" +
                "_id INTEGER PRIMARY KEY, " +
                "name TEXT NOT NULL UNIQUE, " +
                "checksum TEXT NOT NULL, " +
                "type TEXT NOT NULL, " +
                "path TEXT)");

        // Creating kill screen table
        db.execSQL("CREATE TABLE IF NOT EXISTS kill_screen (" +
                "_id INTEGER PRIMARY KEY, " +
                "version TEXT, " +
                "link_url TEXT, " +
                "link_text TEXT, " +
                "link_title TEXT, " +
                "link_active INTEGER, " +
                "deactivate_app INTEGER)");

        // Creating table of ContentContract.ContentData
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ContentContract.ContentData.TABLE_NAME + " (" +
                "_id INTEGER PRIMARY KEY, " +
                ContentContract.ContentData.REQUEST_URL + " TEXT NOT NULL UNIQUE, " +
                ContentContract.ContentData.JSON_CONTENT + " TEXT NOT NULL, " +
                ContentContract.ContentData.TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");

        // Creating table of ImageContract.ImageEntry
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ImageContract.ImageEntry.TABLE_NAME + " (" +
                "_id INTEGER PRIMARY KEY, " +
                ImageContract.ImageEntry.IMAGE_URL + " TEXT NOT NULL, " +
                ImageContract.ImageEntry.IMAGE_LOCAL_PATH + " TEXT NOT NULL, " +
                ImageContract.ImageEntry.TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");

        // Creating table of SvgContract.SvgEntry
        db.execSQL("CREATE TABLE IF NOT EXISTS " + SvgContract.SvgEntry.Companion.getTABLE_NAME() + " (" +
                "_id INTEGER PRIMARY KEY, " +
                SvgContract.SvgEntry.Companion.getSVG_URL() + " TEXT NOT NULL, " +
                SvgContract.SvgEntry.Companion.getSVG_PAYLOAD() + " TEXT NOT NULL, " +
                SvgContract.SvgEntry.Companion.getTIMESTAMP() + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");

        // Creating pdf data table
        db.execSQL("CREATE TABLE IF NOT EXISTS pdf_data (" +
                "_id INTEGER PRIMARY KEY, " +
                "file_path TEXT NOT NULL, " +
                "pdf_url TEXT NOT NULL, " +
                "pdf_date TEXT NOT NULL," +
                "pdf_headline TEXT NOT NULL," +
                "pdf_overline TEXT NOT NULL, " +
                "pdf_region TEXT NOT NULL, " +
                "pdf_thumbnail TEXT NOT NULL, " +
                "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");

        // Creating GDPR info table
        db.execSQL("CREATE TABLE IF NOT EXISTS gdpr_info (" +
                "_id INTEGER PRIMARY KEY, " +
                "headline TEXT, " +
                "maintext TEXT, " +
                "buttontext TEXT, " +
                "boxtext TEXT, " +
                "date TEXT NOT NULL UNIQUE)");

        // create offlineCache table
        db.execSQL(CREATE_OFFLINE_DOCUMENT_CACHE);

        //search
        db.execSQL("CREATE TABLE IF NOT EXISTS search (" +
                "_id INTEGER PRIMARY KEY," +
                "source_type TEXT," +
                "my_set TEXT," +
                "template TEXT)");
        // @formatter=on
    }

    /**
     * Steps are applied in order, and several can run in one call. An install on version 8, for
     * example, gets the image URL, online URL, local path, salt, search and download date steps in
     * one pass. Table creation steps check only oldVersion, so they also run when an upgrade jumps
     * past several versions.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // @formatter=off
        if (oldVersion < 2) {
            // create grid table
            db.execSQL("CREATE TABLE IF NOT EXISTS GRID (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "KEY TEXT NOT NULL UNIQUE, " +
                    "VALUE TEXT NOT NULL)");

            // create url table
            db.execSQL("CREATE TABLE IF NOT EXISTS URLS (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "KEY TEXT NOT NULL UNIQUE, " +
                    "VALUE TEXT NOT NULL)");

            // create additionalDatasource table
            db.execSQL("CREATE TABLE IF NOT EXISTS ADDITIONAL_DATASOURCES (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "KEY TEXT NOT NULL " +
                    "UNIQUE, " +
                    "VALUE TEXT NOT NULL)");

            // create AccessGroup table
            db.execSQL("CREATE TABLE IF NOT EXISTS ACCESS_GROUPS (" +
                    "_id INTEGER PRIMARY KEY," +
                    "id TEXT NOT NULL UNIQUE, " +
                    "name TEXT NOT NULL, " +
                    "description TEXT, " +
                    "visible INTEGER NOT NULL, " +
                    "deactivated INTEGER NOT NULL)");

            // create Purchase table
            db.execSQL("CREATE TABLE IF NOT EXISTS PURCHASES (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "name TEXT NOT NULL, " +
                    "description TEXT, " +
                    "visible INTEGER, " +
                    "deactivated INTEGER, " +
                    "duration INTEGER, " +
                    "id TEXT NOT NULL UNIQUE)");

            // create supported server table
            db.execSQL("CREATE TABLE IF NOT EXISTS SUPPORTED_SERVERS (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "server_adress TEXT NOT NULL UNIQUE)");

            // create region id table
            db.execSQL("CREATE TABLE IF NOT EXISTS REGION_IDS (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "KEY TEXT NOT NULL UNIQUE, " +
                    "VALUE" +
                    " TEXT NOT NULL)");

            // create access group / region id mapping table
            db.execSQL("CREATE TABLE IF NOT EXISTS ACCESSGROUP_REGIONID_MAPPING (" +
                    "_id INTEGER PRIMARY KEY, " +
                    ConfigContract.AccessGroupRegionIdMappingEntry.ACCESSGROUP_ID + " INTEGER NOT NULL, " +
                    ConfigContract.AccessGroupRegionIdMappingEntry.REGION_ID +
                    " INTEGER NOT NULL)");

            // create purchase / access group mapping table
            db.execSQL("CREATE TABLE IF NOT EXISTS PURCHASE_ACCESSGROUP_MAPPING (" +
                    "_id INTEGER PRIMARY KEY, " +
                    ConfigContract.PurchaseAccessGroupMappingEntry.PURCHASE_ID + " INTEGER NOT NULL, " +
                    ConfigContract.PurchaseAccessGroupMappingEntry.ACCESSGROUP_ID +
                    " INTEGER NOT NULL)");

            // Creating kill screen table
            db.execSQL("CREATE TABLE IF NOT EXISTS kill_screen (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "version TEXT, " +
                    "link_url TEXT, " +
                    "link_text TEXT, " +
                    "link_title TEXT, " +
                    "link_active INTEGER, " +
                    "deactivate_app INTEGER)");

            // Creating table of ContentContract.ContentData
            db.execSQL("CREATE TABLE IF NOT EXISTS " + ContentContract.ContentData.TABLE_NAME + " (" +
                    "_id INTEGER PRIMARY KEY, " +
                    ContentContract.ContentData.REQUEST_URL + " TEXT NOT NULL UNIQUE, " +
                    ContentContract.ContentData.JSON_CONTENT + " TEXT NOT NULL, " +
                    ContentContract.ContentData.TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");

            // Creating table of ImageContract.ImageEntry
            db.execSQL("CREATE TABLE IF NOT EXISTS " + ImageContract.ImageEntry.TABLE_NAME + " (" +
                    "_id INTEGER PRIMARY KEY, " +
                    ImageContract.ImageEntry.IMAGE_URL + " TEXT NOT NULL, " +
                    ImageContract.ImageEntry.IMAGE_LOCAL_PATH + " TEXT NOT NULL, " +
                    ImageContract.ImageEntry.TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");

            // Creating pdf data table
            db.execSQL("CREATE TABLE IF NOT EXISTS pdf_data (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "file_path TEXT NOT NULL, " +
                    "pdf_url TEXT NOT NULL, " +
                    "pdf_date TEXT NOT NULL," +
                    "pdf_headline TEXT NOT NULL," +
                    "pdf_overline TEXT NOT NULL, " +
                    "pdf_region TEXT NOT NULL, " +
                    "pdf_thumbnail TEXT NOT NULL, " +
                    "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");

            // Creating GDPR info table
            db.execSQL("CREATE TABLE IF NOT EXISTS gdpr_info (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "headline TEXT, " +
                    "maintext TEXT, " +
                    "buttontext TEXT, " +
                    "boxtext TEXT, " +
                    "date TEXT NOT NULL UNIQUE)");

        }


        // This runs for every install older than 3, whatever the target version is.
        if (oldVersion < 3) {
            db.execSQL("CREATE TABLE IF NOT EXISTS GRID (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "KEY TEXT NOT NULL UNIQUE, " +
                    "VALUE TEXT NOT NULL)");

            // Creating media icon table
            db.execSQL("CREATE TABLE IF NOT EXISTS media_icons (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "name TEXT NOT NULL UNIQUE, " +
                    "checksum TEXT NOT NULL, " +
                    "type TEXT NOT NULL, " +
                    "path TEXT)");
        }

        // This has no newVersion check, so every install older than 4 gets the table whatever the
        // target version is.
        if (oldVersion < 4) {
            db.execSQL("CREATE TABLE IF NOT EXISTS RESSORTS (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "KEY TEXT NOT NULL UNIQUE, " +
                    "VALUE TEXT NOT NULL)");
        }

        // Here the SVG URL is UNIQUE, while onCreate declares it without UNIQUE. Installs end up
        // with different constraints depending on whether the table came from a fresh create or an
        // upgrade.
        if (oldVersion < 5) {
            // Creating table of SvgContract.SvgEntry
            db.execSQL("CREATE TABLE IF NOT EXISTS " + SvgContract.SvgEntry.Companion.getTABLE_NAME() + " (" +
                    "_id INTEGER PRIMARY KEY, " +
                    SvgContract.SvgEntry.Companion.getSVG_URL() + " TEXT NOT NULL UNIQUE, " +
                    SvgContract.SvgEntry.Companion.getSVG_PAYLOAD() + " TEXT NOT NULL, " +
                    SvgContract.SvgEntry.Companion.getTIMESTAMP() + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");
        }

        // This fires for every install older than 6.
        if (oldVersion < 6) {
            // Creating newsticker url table
            db.execSQL("CREATE TABLE IF NOT EXISTS newsticker_urls (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "key TEXT NOT NULL UNIQUE, " +
                    "value TEXT NOT NULL)");
        }

        // Installs older than 8 get the whole offline cache table in one step.
        if (oldVersion < 8) {
            // create offlineCache table
            db.execSQL(CREATE_OFFLINE_DOCUMENT_CACHE);
        }

        // ALTER TABLE ADD COLUMN fails if the column already exists, so these guards have to match
        // the versions that lacked the column exactly. Installs older than 8 already got the whole
        // offline cache table above.
        if (oldVersion == 8 && newVersion >= 10) {
            // add the image URL column
            db.execSQL("ALTER TABLE " + ConfigContract.OfflineDocumentCache.TABLE_NAME + " ADD COLUMN "
                    + ConfigContract.OfflineDocumentCache.IMAGE_URL + " TEXT");
        }

        // This covers versions 8 and 10 only. Version 9 is not included.
        if ((oldVersion == 8 || oldVersion == 10) && newVersion >= 11) {
            // add the online URL column
            db.execSQL("ALTER TABLE " + ConfigContract.OfflineDocumentCache.TABLE_NAME + " ADD COLUMN "
                    + ConfigContract.OfflineDocumentCache.ONLINE_URL + " TEXT");
        }

        // This applies to versions 8 through 11. Installs older than 8 never get this ALTER.
        if (oldVersion >= 8 && oldVersion < 12) {
            // add the local path column
            db.execSQL("ALTER TABLE " + ConfigContract.OfflineDocumentCache.TABLE_NAME + " ADD COLUMN "
                    + ConfigContract.OfflineDocumentCache.LOCAL_PATH + " TEXT");
        }

        // This runs for every version below 13, and it assumes SUPPORTED_SERVERS already exists.
        // That table is created only by onCreate or by the step for installs older than 2.
        if (oldVersion < 13) {
            // Existing rows get NULL for salt.
            db.execSQL("ALTER TABLE SUPPORTED_SERVERS ADD COLUMN salt TEXT");
        }

        // IF NOT EXISTS makes this step harmless if the table is already there.
        if (oldVersion < 14) {
            // create search table
            db.execSQL("CREATE TABLE IF NOT EXISTS search (" +
                    "_id INTEGER PRIMARY KEY," +
                    "source_type TEXT," +
                    "my_set TEXT," +
                    "template TEXT)");
        }

        // The upper bound is inclusive, so version 14 also gets the column. Versions 15 and 16 do
        // not.
        if (oldVersion >= 8 && oldVersion <= 14) {
            // add the download date column and set it to now for existing rows
            db.execSQL("ALTER TABLE " + ConfigContract.OfflineDocumentCache.TABLE_NAME + " ADD COLUMN "
                    + ConfigContract.OfflineDocumentCache.DOWNLOAD_DATE + " INTEGER");
            // Existing rows are backfilled with the time of the upgrade, in milliseconds since the
            // epoch, because their real download date is unknown.
            ContentValues cv = new ContentValues();
            long timeStamp = (new Date()).getTime();
            cv.put(ConfigContract.OfflineDocumentCache.DOWNLOAD_DATE, timeStamp);
            // Only NULL rows are touched. Right after the ADD COLUMN that means every row in the
            // table.
            db.update(ConfigContract.OfflineDocumentCache.TABLE_NAME, cv, ConfigContract.OfflineDocumentCache.DOWNLOAD_DATE + " is null", null);
        }
        // @formatter=on
    }
}
