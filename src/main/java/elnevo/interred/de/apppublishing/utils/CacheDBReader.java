package elnevo.interred.de.apppublishing.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the cache database of the app's older version, whose table pdf_file_cache (url, blob)
 * holds the PDFs it kept. This version only reads and deletes those rows and creates nothing, so
 * on a fresh install the table is missing and queries on it fail.
 */
public class CacheDBReader extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "cache.db";
    private static final int DATABASE_VERSION = 1;

    public CacheDBReader(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Both callbacks do nothing, so opening never creates or alters a table; the schema found on
     * the device is used as it is.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
