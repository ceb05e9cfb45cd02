/*
 * Serves content URIs under a fixed authority, plus the SVG contract's authority, from one SQLite
 * database opened through DBHelper, except for the config checksum, which lives in the default
 * shared preferences. Each of insert, bulkInsert, query, delete and update maps the URI to a code
 * with the shared UriMatcher and switches on it, mostly reading or writing one table. Many single
 * and bulk inserts use insertOrThrow and, on SQLException, fall back to updating the existing row
 * by its key or id column. Some deletes also remove files whose paths are stored in the rows. The
 * matcher and the shared db handle are set up in onCreate, which must run before any other method.
 */
package elnevo.interred.de.apppublishing;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.CancellationSignal;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import elnevo.interred.de.apppublishing.utils.AppUtils;
import elnevo.interred.de.apppublishing.utils.CacheDBReader;
import elnevo.interred.de.apppublishing.utils.DBHelper;
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract;
import elnevo.interred.de.apppublishing.utils.contracts.ContentContract;
import elnevo.interred.de.apppublishing.utils.contracts.ImageContract;
import elnevo.interred.de.apppublishing.utils.contracts.SvgContract;
import elnevo.interred.de.apppublishing.utils.database.standard.DatabaseStandard;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MainContentProvider extends ContentProvider {

    /**
     * Opens the writable database in onCreate; two write paths also use it to reopen db when it
     * has been closed.
     */
    private DBHelper mDbHelper;

    /**
     * Built once in onCreate; every operation depends on it to route URIs, so it must be set
     * before any of them is called.
     */
    private UriMatcher mMatcher;
    /**
     * One writable handle shared by every method; it is opened only when still null, so onCreate
     * does not replace an existing handle.
     */
    private SQLiteDatabase db = null;
    public final static String TAG = MainContentProvider.class.getSimpleName();

    /**
     * The match codes only need to be distinct; they are returned by mMatcher.match and used as
     * case labels in the five operations, and their numeric order means nothing.
     */
    private static final int CONFIG = 100;
    private static final int URLS = 200;
    private static final int ADDITIONAL_DATASOURCES = 300;
    private static final int PURCHASES = 400;
    private static final int SUPPORTED_SERVERS = 500;
    private static final int REGION_IDS = 600;
    private static final int ACCESS_GROUP_REGION_ID_MAPPING = 700;
    private static final int ACCESS_GROUPS = 900;
    private static final int PURCHASE_BY_PURCHASE_ID = 1000;
    private static final int ACCESS_GROUP_BY_STRING_ID = 1100;
    private static final int PURCHASE_ACCESS_GROUP_MAPPING = 800;
    private static final int MEDIA_ITEMS = 1200;
    private static final int KILLSCREEN = 1300;
    private static final int JSON_CONTENT = 1400;
    private static final int PDF_FILE_PATH = 1500;
    private static final int IMAGES = 1600;
    private static final int GDPR = 1700;
    private static final int OLD_PDF = 1800;
    private static final int GRID = 1900;
    private static final int RESSORTS = 2000;
    private static final int NEWSTICKER = 2200;
    private static final int SVGS = 2100;
    private static final int OFFLINE_DOCUMENT_CACHE = 2300;
    private static final int SEARCH = 2400;

    @Override
    public boolean onCreate() {
        // Without a context there are no preferences to read, so the version check and the
        // DatabaseStandard calls are skipped entirely.
        if(getContext() != null) {
            SharedPreferences prefs = getContext().getSharedPreferences("db_prefs", Context.MODE_PRIVATE);
            // With no stored version the default 14 is used, so a first run is treated as older
            // than 17 and goes through initialisation.
            int currentDbVersion = prefs.getInt("saved_db_version", 14);
            // Initialisation runs only while the stored version is below 17, and version 17 is
            // recorded only after initialiseDatabase ran; if getInstance returns null nothing is
            // stored and the check repeats on the next creation.
            if(currentDbVersion < 17) {
                DatabaseStandard database = DatabaseStandard.Companion.getInstance(getContext());
                if(database != null) {
                    database.databaseDao().initialiseDatabase();
                    prefs.edit().putInt("saved_db_version", 17).apply();
                }
            }
            // Called on every pass through this block, including when no initialisation was
            // needed.
            DatabaseStandard.Companion.destroyInstance();
        }

        mMatcher = buildUriMatcher();
        mDbHelper = new DBHelper(getContext());
        // The guard keeps an existing handle; on a first creation db is null and a writable
        // database is opened here.
        if(db == null) {
            db = mDbHelper.getWritableDatabase();
        }
        return true;
    }

    /**
     * Each '*' matches exactly one path segment, so "config/access_groups/g1" maps to
     * ACCESS_GROUP_BY_STRING_ID while "config/access_groups/g1/region_ids/r1" only fits the longer
     * ACCESS_GROUP_REGION_ID_MAPPING pattern. "config/purchases" and "config/purchases/p1"
     * likewise reach different codes.
     */
    private static UriMatcher buildUriMatcher(){
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI("net.zalsarix.tv", "config", CONFIG);
        matcher.addURI("net.zalsarix.tv", "config/url", URLS);
        matcher.addURI("net.zalsarix.tv", "config/additional_datasources", ADDITIONAL_DATASOURCES);
        matcher.addURI("net.zalsarix.tv", "config/purchases", PURCHASES);
        matcher.addURI("net.zalsarix.tv", "config/supported_servers", SUPPORTED_SERVERS);
        matcher.addURI("net.zalsarix.tv", "config/region_ids", REGION_IDS);
        matcher.addURI("net.zalsarix.tv", "config/access_groups/*/region_ids/*", ACCESS_GROUP_REGION_ID_MAPPING);
        matcher.addURI("net.zalsarix.tv", "config/access_groups", ACCESS_GROUPS);
        matcher.addURI("net.zalsarix.tv", "config/access_groups" + "/*", ACCESS_GROUP_BY_STRING_ID);
        matcher.addURI("net.zalsarix.tv", "config/purchases/*", PURCHASE_BY_PURCHASE_ID);
        matcher.addURI("net.zalsarix.tv", "config/purchase_access_group_relation", PURCHASE_ACCESS_GROUP_MAPPING);
        matcher.addURI("net.zalsarix.tv", "config/media_icons", MEDIA_ITEMS);
        matcher.addURI("net.zalsarix.tv", "config/kill_screen", KILLSCREEN);
        matcher.addURI("net.zalsarix.tv", "config/gdpr", GDPR);
        matcher.addURI("net.zalsarix.tv", "config/old_pdf", OLD_PDF);
        matcher.addURI("net.zalsarix.tv", "config/grid", GRID);
        matcher.addURI("net.zalsarix.tv", "config/ressorts", RESSORTS);
        matcher.addURI("net.zalsarix.tv", "config/newsticker", NEWSTICKER);
        matcher.addURI("net.zalsarix.tv", "image", IMAGES);
        // The SVG entry takes its authority and path from SvgContract instead of the fixed
        // authority used by every other entry.
        matcher.addURI(SvgContract.INSTANCE.getAUTHORITY(), SvgContract.INSTANCE.getCONTENT_PATH(), SVGS);
        matcher.addURI("net.zalsarix.tv", "navigation", JSON_CONTENT);
        matcher.addURI("net.zalsarix.tv", "pdf", PDF_FILE_PATH);
        matcher.addURI("net.zalsarix.tv", "config/offline_document_cache", OFFLINE_DOCUMENT_CACHE);
        matcher.addURI("net.zalsarix.tv", "config/search", SEARCH);
        return matcher;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Holds the URI to notify observers with; it stays null when nothing was written, which
        // suppresses the change notification at the end.
        Uri returnUri = null;
        Trace pursuitTrace = FirebasePerformance.startTrace("DATABASE_WRITING");
        long id;
        int afffectedRows;
        switch (mMatcher.match(uri)){
            case CONFIG:
                // CONFIG has no table; update stores the CHECKSUM value in shared preferences and
                // reports one affected row when values is non-null, so a notification follows.
                afffectedRows = update(uri, values, null, null);
                if(afffectedRows > 0){
                    returnUri = uri;
                }
                break;
            case URLS:
                try {
                    // insertOrThrow raises SQLException on failure, such as a constraint conflict
                    // on an existing key, and the catch block then tries to update that row
                    // instead.
                    id = db.insertOrThrow("URLS", null, values);
                    // On success the notification URI is the request URI with the new row id
                    // appended, for example ".../config/url/12" for row 12.
                    returnUri = uri.buildUpon()
                            .appendPath(id+"")
                            .build();
                }catch (SQLException e){
                    if(values != null){
                        Set<String> keys = values.keySet();
                        String rowKey = null;
                        String value = null;
                        if(keys.size() > 0){
                            Iterator<String> it = keys.iterator();
                            while (it.hasNext()){
                                String key = it.next();
                                if(key.equals("KEY")){
                                    // Only fills value when no earlier key supplied one and
                                    // another key follows; if KEY is the only key, value stays
                                    // null and the row's VALUE is written as null.
                                    value = value == null && it.hasNext() ? values.getAsString(it.next()):value;
                                    rowKey = values.getAsString(key);
                                    // An empty or null key skips the update, and returnUri stays
                                    // null so no notification is sent.
                                    if(rowKey != null && !rowKey.equals("")){
                                        ContentValues cv = new ContentValues();
                                        cv.put("VALUE", value);
                                        String selection = "KEY" + " = ?";
                                        String[] selectionArgs = {values.getAsString(key)};
                                        // Calls the database directly rather than this provider's
                                        // update, so only the VALUE column is changed.
                                        int updatedRows = db.update("URLS", cv, selection, selectionArgs);
                                        if(updatedRows > 0){
                                            returnUri = uri;
                                        }
                                    }
                                    break;
                                }
                                // Remembers the value of the latest non-KEY column so it is
                                // available when KEY is reached next.
                                value = values.getAsString(key);
                            }
                        }
                    }
                }

                break;
            case ADDITIONAL_DATASOURCES:

                try {
                    id = db.insertOrThrow("ADDITIONAL_DATASOURCES", null, values);
                    returnUri = uri.buildUpon()
                            .appendPath(id+"")
                            .build();
                }catch (SQLException e){
                    if(values != null){
                        String selection = "KEY"+" = ?";
                        String[] selectionArgs = {values.getAsString("KEY")};
                        // Falls back to this provider's update with the same URI, which routes to
                        // the ADDITIONAL_DATASOURCES case and rewrites every supplied column on
                        // the row whose KEY matches.
                        afffectedRows = update(uri, values, selection, selectionArgs);
                        if(afffectedRows > 0){
                            returnUri = uri;
                        }
                    }

                }

                break;
            case PURCHASES:
                try {
                    id = db.insertOrThrow("PURCHASES", null, values);
                    returnUri = uri.buildUpon()
                            .appendPath(id+"")
                            .build();
                }catch (SQLException e){
                    if(values != null){
                        String selection = "id" + " = ?";
                        String[] selectionArgs = {values.getAsString("id")};
                        // On conflict, calls this provider's update with the same URI and the
                        // row's id column as the selection.
                        afffectedRows = update(uri, values, selection, selectionArgs);
                        if(afffectedRows > 0){
                            returnUri = uri;
                        }
                    }

                }

                break;
            case SUPPORTED_SERVERS:
                try{
                    id = db.insertOrThrow("SUPPORTED_SERVERS", null, values);
                    returnUri = uri.buildUpon()
                            .appendPath(id+"")
                            .build();
                }catch (SQLException e){
                    // A failed insert is only logged; returnUri stays null, so no notification is
                    // sent.
                    Log.e(TAG, "Couldn't create Supported Servers entry.");
                }
                break;
            case REGION_IDS:
                try{
                    // A failed insert is swallowed without a log, leaving returnUri null and
                    // sending no notification.
                    id = db.insertOrThrow("REGION_IDS", null, values);
                    returnUri = uri.buildUpon()
                            .appendPath(id+"")
                            .build();
                }catch (SQLException e){

                }

                break;
            case ACCESS_GROUP_REGION_ID_MAPPING: {
                // For "config/access_groups/g1/region_ids/r1" the segment after access_groups is
                // "g1" and the one after region_ids is "r1"; the matcher guarantees both segments
                // exist.
                List<String> pathSegments = uri.getPathSegments();
                String accessGroupId = pathSegments.get(pathSegments.indexOf("access_groups")+1);
                // Turns the group's id column value into its _id, returning "" when no
                // ACCESS_GROUPS row has that id.
                accessGroupId = getAccessGroupById(accessGroupId);
                String validRegionKey = pathSegments.get(pathSegments.indexOf("region_ids")+1);
                // Turns the region key into the REGION_IDS _id, or "" when the key is unknown, so
                // the mapping row may hold empty ids.
                String validRegionId = getRegionIdByKey(validRegionKey);

                ContentValues cv = new ContentValues();
                cv.put(ConfigContract.AccessGroupRegionIdMappingEntry.ACCESSGROUP_ID, accessGroupId);
                cv.put(ConfigContract.AccessGroupRegionIdMappingEntry.REGION_ID, validRegionId);
                // The shared handle may have been closed elsewhere, so it is reopened before the
                // write.
                if(!db.isOpen()){
                    db = mDbHelper.getWritableDatabase();
                }
                // Starts at -1 so a failed insert leaves the id negative and the notification is
                // skipped.
                id = -1;
                try{
                    id = db.insertOrThrow("ACCESSGROUP_REGIONID_MAPPING", null, cv);
                }catch (SQLException e){
                    Log.e(TAG, "Couldn't create DB row for AccessGroupRegionIdMapping");
                }

                if(id > -1) {
                    // Notifies on the mapping URI itself, with no row id appended.
                    returnUri = uri;
                }
                break;
            }
            case PURCHASE_ACCESS_GROUP_MAPPING:
                try{
                    id = db.insertOrThrow("PURCHASE_ACCESSGROUP_MAPPING", null, values);
                    returnUri = uri.buildUpon()
                            .appendPath(id+"")
                            .build();
                }catch (SQLException e){
                    Log.e(TAG, "Couldn't create PurchaseAccessGroupMapping");

                }
                break;
            case ACCESS_GROUPS:
                try{
                    id = db.insertOrThrow("ACCESS_GROUPS", null, values);
                    // Only positive row ids produce a notification URI with the id appended.
                    if(id > 0) {
                        returnUri = uri.buildUpon()
                                .appendPath(id + "")
                                .build();
                    }
                }catch (SQLException e){
                    reloadConfig:{
                        if (values != null) {
                            String[] ids = {values.getAsString("id")};
                            values.remove("id");
                            if (db.update("ACCESS_GROUPS", values, "id" + " = ?", ids) > 0) {
                                returnUri = uri;
                                break reloadConfig;
                            }
                        }
                        returnUri = null;
                    }

                }
                break;

            case JSON_CONTENT:
                try{
                    // Unlike most cases, the row id is appended with appendEncodedPath.
                    id = db.insertOrThrow(ContentContract.ContentData.TABLE_NAME, null, values);
                    returnUri = uri.buildUpon()
                            .appendEncodedPath(id+"")
                            .build();
                }catch (SQLException e){
                    if (values != null) {
                        // Works on a copy so REQUEST_URL can be dropped from the columns to write
                        // while the original still supplies it as the where argument.
                        ContentValues cv = new ContentValues(values);
                        cv.remove(ContentContract.ContentData.REQUEST_URL);
                        String whereClause = ContentContract.ContentData.REQUEST_URL + " = ?";
                        String[] whereArgs = {values.getAsString(ContentContract.ContentData.REQUEST_URL)};
                        // The row with the same request URL is updated; when no row matches,
                        // returnUri is null and no notification is sent.
                        if(db.update(ContentContract.ContentData.TABLE_NAME, cv, whereClause, whereArgs) > 0) {
                            returnUri = uri;
                        }else {
                            returnUri = null;
                        }
                    }else {
                        returnUri = null;
                    }

                }
                break;

            case PDF_FILE_PATH:
                // Plain insert returns -1 instead of throwing on failure, so the id check decides
                // whether a notification URI is built.
                id = db.insert("pdf_data", null, values);
                if(id >=0){
                    returnUri = uri.buildUpon()
                            .appendEncodedPath(id+"")
                            .build();
                }
                break;

            case IMAGES:
                id = db.insert(ImageContract.ImageEntry.TABLE_NAME, null, values);
                if(id >= 0){
                    returnUri = uri.buildUpon()
                            .appendEncodedPath(id+"")
                            .build();
                }
                break;

            case GDPR:
                try{
                    id = db.insertOrThrow("gdpr_info", null, values);
                    if(id >= 0){
                        returnUri = uri.buildUpon()
                                .appendEncodedPath(id+"")
                                .build();
                    }
                }catch (SQLException e){
                    e.printStackTrace();
                }
                break;
            case GRID:
                // CONFLICT_REPLACE deletes a conflicting row and inserts the new one, so no
                // fallback is needed; the URI is built with the returned id without checking it.
                id = db.insertWithOnConflict("GRID", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                returnUri = uri.buildUpon()
                        .appendPath(id+"")
                        .build();
                break;

            case NEWSTICKER:
                try{
                    id = db.insertOrThrow("newsticker_urls", null, values);
                    if(id > 0){
                        returnUri = uri.buildUpon()
                                .appendEncodedPath(id+"")
                                .build();
                    }
                }catch (SQLException e){
                    e.printStackTrace();
                }
                break;

            case SVGS:
                // Rows without a timestamp get the current time in milliseconds since the epoch
                // before the replacing insert.
                if(values != null && !values.containsKey(SvgContract.SvgEntry.Companion.getTIMESTAMP())){
                    values.put(SvgContract.SvgEntry.Companion.getTIMESTAMP(), new Date().getTime());
                }
                id = db.insertWithOnConflict(SvgContract.SvgEntry.Companion.getTABLE_NAME(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if(id >= 0){
                    returnUri = uri.buildUpon()
                            .appendEncodedPath(id + "")
                            .build();
                }
                break;

            case OFFLINE_DOCUMENT_CACHE:
                id = db.insert(ConfigContract.OfflineDocumentCache.TABLE_NAME, null, values);
                // Only a positive row id produces a notification URI.
                if(id > 0){
                    returnUri = uri.buildUpon()
                            .appendEncodedPath(id + "")
                            .build();
                }
                break;

            case SEARCH:
                // Like GRID, a conflicting row is replaced, and the URI is built from the returned
                // id without a check.
                id = db.insertWithOnConflict("search", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                returnUri = uri.buildUpon()
                        .appendPath(id+"")
                        .build();
                break;

            default:
                // Unmatched URIs, and codes with no insert case, such as KILLSCREEN, throw here.
                throw new IllegalArgumentException("Not implemented!");
        }
        pursuitTrace.stop();
        // Observers are notified only when a case produced a URI and a context is available.
        if(getContext() != null && returnUri != null) {
            getContext().getContentResolver().notifyChange(returnUri, null);
        }
        // The caller always gets back the URI it passed in, whether or not a row was written; the
        // new row id only appears in the notified URI.
        return uri;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        // Counts rows written by the matched case and is returned to the caller.
        int rowsInserted = 0;
        Trace trace = FirebasePerformance.startTrace("DATABASE_BULK_WRITING");
        switch (mMatcher.match(uri)){
            case URLS:
                ContentValues cv;
                // For URLS each ContentValues carries one entry whose key is the URL key and whose
                // value is the URL value, for example {"home": "/start"} becomes a row with KEY
                // "home" and VALUE "/start".
                for(ContentValues value : values){
                    try{
                        cv = new ContentValues();
                        // Only the first key of each ContentValues is used; further entries are
                        // ignored.
                        String key = value.keySet().iterator().next();
                        String urlValue = value.getAsString(key);
                        cv.put("KEY", key);
                        cv.put("VALUE", urlValue);
                        if(db.insertOrThrow("URLS", null, cv) > -1)
                            rowsInserted ++;
                    }catch (SQLException e){
                        // On conflict the row with that KEY gets the new VALUE.
                        Set<String> keys = value.keySet();
                        String rowKey = keys.iterator().next();
                        if(keys.size() > 0){
                            String selection = "KEY" + " = ?";
                            String[] selectionArgs = {rowKey};
                            cv = new ContentValues();
                            cv.put("VALUE", value.getAsString(rowKey));
                            rowsInserted = db.update("URLS", cv, selection, selectionArgs);
                            if(rowsInserted > 0) rowsInserted++;
                        }
                    }
                }
                break;
            case ADDITIONAL_DATASOURCES:
                for(ContentValues value : values){
                    try{
                        if(db.insertOrThrow("ADDITIONAL_DATASOURCES", null, value) > -1)
                            rowsInserted ++;
                    }catch (SQLException e){
                        // Works on a copy so KEY can be removed from the columns to write while
                        // still serving as the where argument.
                        ContentValues c = new ContentValues(value);
                        String rowKey = c.getAsString("KEY");
                        c.remove("KEY");
                        String selection = "KEY" + " = ?";
                        String[] selectionArgs = {rowKey};
                        rowsInserted = db.update("ADDITIONAL_DATASOURCES", c, selection, selectionArgs);
                        if(rowsInserted > 0) rowsInserted++;
                    }

                }
                break;
            case PURCHASES:
                for(ContentValues value : values){
                    try{
                        if(db.insertOrThrow("PURCHASES", null, value) > -1)
                            rowsInserted ++;
                    }catch (SQLException e){
                        // Same pattern as above, keyed on the id column instead of KEY.
                        ContentValues c = new ContentValues(value);
                        String rowKey = c.getAsString("id");
                        c.remove("id");
                        String selection = "id" + " = ?";
                        String[] selectionArgs = {rowKey};
                        rowsInserted = db.update("PURCHASES", c, selection, selectionArgs);
                        if(rowsInserted > 0) rowsInserted++;
                    }
                }
                break;
            case PURCHASE_ACCESS_GROUP_MAPPING:
                // The whole mapping table is cleared first, so the batch replaces all existing
                // purchase to access group mappings.
                db.execSQL("DELETE FROM "+"PURCHASE_ACCESSGROUP_MAPPING");
                for(ContentValues value : values){
                    // Each incoming access group value is the group's id column value and is
                    // replaced by its _id; an unknown id becomes "".
                    String agId = getAccessGroupById(value.getAsString(ConfigContract.AccessGroupRegionIdMappingEntry.ACCESSGROUP_ID));
                    value.put(ConfigContract.AccessGroupRegionIdMappingEntry.ACCESSGROUP_ID, agId);
                    // The shared handle may have been closed, so it is reopened before each
                    // insert.
                    if(!db.isOpen()){
                        db = mDbHelper.getWritableDatabase();
                    }
                    try{
                        if(db.insertOrThrow("PURCHASE_ACCESSGROUP_MAPPING", null, value) > -1)
                            rowsInserted ++;
                    }catch (SQLException e){
                        Log.e(TAG, "Couldn't create PurchaseAccessGroupMapping");
                    }
                }
                break;

            // Reconciles media_icons with the incoming list, matching rows by name and type. A
            // matched row with a different checksum has its local file deleted, the new checksum
            // stored and path cleared; a matched row with the same checksum is kept; an unmatched
            // row loses its file and is deleted. Example: stored (a, png, c1) and (b, png, c2),
            // incoming (a, png, c9) and (d, svg, c3): a gets c9 and a null path, b is deleted, d
            // is inserted, and rowsInserted is 1.
            case MEDIA_ITEMS:
                String[] projection = { "_id", "name", "checksum", "type", "path"};

                Context ctx = getContext();
                // A mutable copy of the incoming values, from which matched entries are removed so
                // that only new items remain for the insert loop.
                ArrayList<ContentValues> cvArr = new ArrayList<>(Arrays.asList(values));
                if(ctx != null){
                    ContentResolver cr = ctx.getContentResolver();
                    // The existing rows are read through the ContentResolver with
                    // ConfigContract.MediaEntry.CONTENT_URI.
                    Cursor c = cr.query(ConfigContract.MediaEntry.CONTENT_URI, projection, null, null, null);
                    if(c != null){
                        if(c.getCount() > 0){
                            c.moveToFirst();
                            do{
                                int id = c.getInt(c.getColumnIndex("_id"));
                                String checksum = c.getString(c.getColumnIndex("checksum"));
                                String type = c.getString(c.getColumnIndex("type"));
                                String name = c.getString(c.getColumnIndex("name"));
                                String path = c.getString(c.getColumnIndex("path"));
                                boolean found = false;
                                int i = 0;
                                for(ContentValues cValue : cvArr){
                                    if(name.equals(cValue.getAsString("name")) && type.equals(cValue.getAsString("type"))){
                                        found = true;
                                        if(!checksum.equals(cValue.getAsString("checksum"))){
                                            checksum = cValue.getAsString("checksum");
                                            if(path != null){
                                                AppUtils.deleteFile(path);
                                            }
                                            // The new checksum is bound as an argument; the row id
                                            // comes from the cursor and is concatenated into the
                                            // statement.
                                            db.execSQL("UPDATE "+"media_icons"+ " SET "+"checksum" +" = ?, "+"path"+" = NULL WHERE "+"_id"+" = "+id, new Object[]{checksum});
                                        }
                                        break;
                                    }
                                    i++;
                                }

                                if(found){
                                    cvArr.remove(i);
                                }else{
                                    if(path != null){
                                        AppUtils.deleteFile(path);
                                    }
                                    db.execSQL("DELETE FROM "+"media_icons"+" WHERE "+"_id"+" = "+id);
                                }
                                c.moveToNext();
                            }while (!c.isAfterLast());
                        }
                        c.close();
                    }
                }else{
                    // Without a context the existing rows cannot be compared, so the table is
                    // emptied and every incoming item is inserted by the loop below.
                    db.execSQL("DELETE FROM "+"media_icons");
                }
                // Only new items remain here; an insert failure is logged and left out of the
                // count.
                for(ContentValues cValues : cvArr){
                    long id = -1;
                    try{
                        id = db.insertOrThrow("media_icons", null, cValues);
                    }catch (SQLException e){
                        Log.w(TAG, e.getMessage());
                    }

                    if(id > -1){
                        rowsInserted++;
                    }
                }
                break;
            case KILLSCREEN:
                // The table is emptied first, so the batch fully replaces the kill screen rows;
                // insert returns -1 on failure, which is not counted.
                db.execSQL("DELETE FROM "+"kill_screen");
                for(ContentValues value : values){
                    if(db.insert("kill_screen", null, value) > -1) {
                        rowsInserted++;
                    }
                }
                break;

            case RESSORTS:
                // Same replace-all pattern; a failed row is logged and skipped while the rest of
                // the batch continues.
                db.execSQL("DELETE FROM "+"RESSORTS");
                for(ContentValues value : values){
                    try{
                        long id = db.insertOrThrow("RESSORTS", null, value);
                        if(id > -1){
                            rowsInserted++;
                        }
                    }catch (SQLException e){
                        Log.e(TAG, e.getLocalizedMessage());
                    }

                }
                break;

            default:
                // Other URIs go to the base ContentProvider implementation, which calls insert
                // once per value.
                return super.bulkInsert(uri, values);
        }

        trace.stop();
        return rowsInserted;
    }

    /**
     * Returns the _id of the first REGION_IDS row whose KEY equals key, as a string, or "" when
     * none matches.
     */
    private String getRegionIdByKey(String key){
        String id = "";
        String[] projection = {"_id"};
        String[] selectionArgs = {key};
        Cursor c = db.query("REGION_IDS", projection, "KEY"+" = ?", selectionArgs, null, null, null);
        if(c != null && c.getCount() > 0){
            c.moveToFirst();
            id = c.getString(c.getColumnIndex("_id"));

            c.close();
            return id;
        }else{
            return id;
        }
    }

    /**
     * Returns the _id of the first ACCESS_GROUPS row with that name; when none exists it throws
     * IllegalArgumentException, which escapes from query for ACCESS_GROUP_BY_STRING_ID.
     */
    private String getAccessGroupByName(String name){
        String id;
        String[] projection = {"_id"};
        String[] selectionArgs = {name};
        Cursor c = db.query("ACCESS_GROUPS", projection, "name" + " = ?", selectionArgs, null, null, null);
        if(c != null){
            if(c.getCount() != 0){
                c.moveToFirst();
                id = c.getString(c.getColumnIndex("_id"));
                c.close();
                return id;
            }else{
                throw new IllegalArgumentException("No AccessGroup found");
            }
        }else{
            throw new IllegalArgumentException("No AccessGroup found");
        }
    }

    /**
     * Answers as the overload with a CancellationSignal does.
     */
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return query(uri, projection, selection, selectionArgs, sortOrder, null);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Returns null for every URI, so no MIME type is reported.
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder, @Nullable CancellationSignal cancellationSignal) {
        Cursor c = null;
        Trace pursuitTrace = FirebasePerformance.startTrace("DATABASE_READING");
        switch (mMatcher.match(uri)){
            case CONFIG:
                // CONFIG builds a one-column cursor from the checksum stored by update; it has no
                // rows when no checksum has been saved yet.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                String checksum = prefs.getString("CHECKSUM", null);
                c = new MatrixCursor(new String[]{"CHECKSUM"});
                if(checksum != null) {
                    ((MatrixCursor) c).addRow(new String[]{checksum});
                }

                break;
            case URLS:
                // URLS ignores the caller's projection and always returns KEY and VALUE.
                String[] columns = {"KEY", "VALUE"};
                c = db.query("URLS", columns, selection, selectionArgs, null, null, sortOrder);
                break;
            case ADDITIONAL_DATASOURCES:
                // This case passes no sort order, so the caller's sortOrder is ignored.
                c = db.query("ADDITIONAL_DATASOURCES", projection, selection, selectionArgs, null, null, null);
                break;
            case PURCHASES:
                c = db.query("PURCHASES", projection, selection, selectionArgs, null, null, null);
                break;
            case SUPPORTED_SERVERS:
                // SUPPORTED_SERVERS ignores selection and sort order and returns every row.
                c = db.query("SUPPORTED_SERVERS", projection, null, null, null, null, null);
                break;
            case REGION_IDS:
                c = db.query("REGION_IDS", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case PURCHASE_ACCESS_GROUP_MAPPING:
                c = db.query("PURCHASE_ACCESSGROUP_MAPPING", projection, selection, selectionArgs, null, null, null);
                break;
            case ACCESS_GROUPS:
                // ACCESS_GROUPS ignores the caller's projection and returns this fixed column set.
                columns = new String[]{"_id", "id", "name",
                        "description", "deactivated", "visible"};
                c = db.query("ACCESS_GROUPS", columns, selection, selectionArgs, null, null, null);
                break;
            case PURCHASE_BY_PURCHASE_ID:
                // For "config/purchases/p42" the segment after purchases is "p42", and the cursor
                // lists the _id of PURCHASES rows whose id column equals it.
                List<String> pathSegments = uri.getPathSegments();
                String id = pathSegments.get(pathSegments.indexOf("purchases")+1);
                String[] args = {id};
                columns = new String[]{"_id"};
                c = db.query("PURCHASES", columns, "id"+" = ?", args, null, null, null);
                break;
            case ACCESS_GROUP_BY_STRING_ID:
                // For "config/access_groups/Premium" the segment is looked up as a group name and
                // the result is a one-row cursor holding that group's _id.
                pathSegments = uri.getPathSegments();
                id = pathSegments.get(pathSegments.indexOf("access_groups")+1);
                c = new MatrixCursor(new String[]{"_id"});
                id = getAccessGroupByName(id);
                ((MatrixCursor)c).addRow(new String[]{id});
                break;
            case MEDIA_ITEMS:
                c = db.query("media_icons", projection, selection, selectionArgs, null, null, null);
                break;
            case KILLSCREEN:
                c = db.query("kill_screen", projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case JSON_CONTENT:
                c = db.query(ContentContract.ContentData.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case PDF_FILE_PATH:
                c  = db.query("pdf_data", projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case IMAGES:
                try {
                    c = db.query(ImageContract.ImageEntry.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                }catch (IllegalArgumentException e){
                    // invalid query arguments leave the cursor null
                }
                break;
            case GDPR:
                c = db.query("gdpr_info", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case OLD_PDF:
                // OLD_PDF reads a separate database through CacheDBReader and returns every row of
                // pdf_file_cache, ignoring projection, selection and sort order.
                CacheDBReader cacheDBReader = new CacheDBReader(getContext());
                try {
                    SQLiteDatabase database = cacheDBReader.getReadableDatabase();
                    c = database.query("pdf_file_cache", null, null, null, null, null, null);
                }catch (SQLException e){
                    // an unreadable cache database leaves the cursor null
                }
                break;
            case GRID:
                c = db.query("GRID", projection, selection, selectionArgs, sortOrder, null, null);
                break;

            case RESSORTS:
                // RESSORTS ignores the caller's sort order.
                c = db.query("RESSORTS", projection, selection, selectionArgs, null, null, null);
                break;

            case NEWSTICKER:
                c = db.query("newsticker_urls", projection, selection, selectionArgs, sortOrder, null, null);
                break;
            case SVGS:
                c = db.query(SvgContract.SvgEntry.Companion.getTABLE_NAME(), projection, selection, selectionArgs, sortOrder, null, null);
                break;

            case OFFLINE_DOCUMENT_CACHE:
                c = db.query(ConfigContract.OfflineDocumentCache.TABLE_NAME, projection, selection, selectionArgs, sortOrder, null, null);
                break;

            case SEARCH:
                c = db.query("search", projection, selection, selectionArgs, sortOrder, null, null);
                break;

            default:
                throw new IllegalArgumentException("Uri not implemented!");
        }
        pursuitTrace.stop();
        // The cursor may be null, as the IMAGES and OLD_PDF cases allow.
        return c;
    }

    /**
     * Maps an access group's id column value to its _id, returning "" when no row matches; the
     * insert paths use it to store _id values in mapping tables.
     */
    public String getAccessGroupById(String id){
        String returnId = "";

        String[] projection = {"_id"};
        String[] selectionArgs = {id};
        String selection = "id" + " = ?";
        Cursor c = db.query("ACCESS_GROUPS", projection, selection, selectionArgs,  null, null, null);
        if(c.getCount() > 0){
            c.moveToFirst();
            returnId = c.getString(c.getColumnIndex("_id"));
        }
        c.close();

        return returnId;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Cases that only break fall through to the throw at the end, so delete is supported only
        // where a case returns.
        switch (mMatcher.match(uri)){
            case CONFIG:
                break;
            case URLS:
                break;
            case ADDITIONAL_DATASOURCES:
                break;
            case PURCHASES:
                break;
            case SUPPORTED_SERVERS:
                break;
            case REGION_IDS:
                break;
            case ACCESS_GROUP_BY_STRING_ID:

                List<String> pathSegments = uri.getPathSegments();
                String agSegment = pathSegments.get(pathSegments.indexOf("access_groups")+1);
                if(agSegment != null){
                    if(agSegment.equals("region_ids")){

                    }else {
                        return 0;
                    }
                }else {
                    return 0;
                }

                // The caller's selection alone decides which mapping rows are removed; null
                // deletes all of them.
                int affectedRows = db.delete("ACCESSGROUP_REGIONID_MAPPING", selection, selectionArgs);
                return affectedRows;
            case ACCESS_GROUPS:
                break;
            case PURCHASE_BY_PURCHASE_ID:
                break;
            case KILLSCREEN:
                break;
            case JSON_CONTENT:
                // Deletes rows by the caller's selection with no file cleanup.
                return db.delete(ContentContract.ContentData.TABLE_NAME, selection, selectionArgs);
            case PDF_FILE_PATH:
                if(uri.getPathSegments().size() > 0 && uri.getPathSegments().indexOf("pdf")+1 < uri.getPathSegments().size()){
                    String shortPath = uri.getPathSegments().get(uri.getPathSegments().indexOf("pdf")+1);
                    if(shortPath != null){
                        return db.delete("pdf_data", selection, selectionArgs);
                    }else {
                        return 0;
                    }
                }else {
                    // Deletes the rows, then treats selectionArgs[0] as the path of the PDF file
                    // and removes that file when at least one row went away.
                    int amount = db.delete("pdf_data", selection, selectionArgs);
                    if(amount > 0 && selectionArgs != null && selectionArgs.length > 0){
                        File pdf = new File(selectionArgs[0]);
                        if(pdf.exists()){
                            if(pdf.delete()){
                                Log.i(TAG, "PDF removed.");
                            }
                        }
                    }
                    return amount;
                }

            case IMAGES:
                // With selection arguments, the local paths of the matching rows are read first
                // and those files deleted before the rows; without arguments only the rows are
                // deleted.
                if(selectionArgs != null && selectionArgs.length > 0){
                    String[] projection = {ImageContract.ImageEntry.IMAGE_LOCAL_PATH};

                    Cursor c = db.query(ImageContract.ImageEntry.TABLE_NAME, projection, selection, selectionArgs, null, null, null);

                    if(c != null){
                        if(c.moveToFirst()){
                            do{
                                String path = c.getString(c.getColumnIndex(ImageContract.ImageEntry.IMAGE_LOCAL_PATH));
                                File image = new File(path);
                                if(image.exists()){
                                    // A file that cannot be deleted is only logged; its row is
                                    // still removed below.
                                    if(!image.delete()){
                                        Log.w(TAG, "Could not delete: "+image.getAbsolutePath());
                                    }
                                }
                            }while (c.moveToNext());
                        }
                        c.close();
                    }
                    return db.delete(ImageContract.ImageEntry.TABLE_NAME, selection, selectionArgs);
                }else{
                    return db.delete(ImageContract.ImageEntry.TABLE_NAME, selection, selectionArgs);
                }
            case MEDIA_ITEMS:
                break;
            case GDPR:
                break;
            case OLD_PDF:
                // OLD_PDF empties the whole pdf_file_cache table in the cache database, ignoring
                // the selection; an SQLException leaves the count at 0.
                CacheDBReader reader = new CacheDBReader(getContext());
                int rowsDeleted = 0;
                try {
                    SQLiteDatabase database = reader.getWritableDatabase();
                    rowsDeleted = database.delete("pdf_file_cache", null, null);
                }catch (SQLException e){
                    e.printStackTrace();
                }
                return rowsDeleted;
            case OFFLINE_DOCUMENT_CACHE:
                // Deletes the file at each matching row's local path, skipping null paths and
                // ignoring the delete result, then removes the rows themselves.
                String[] projection = {ConfigContract.OfflineDocumentCache.LOCAL_PATH};
                Cursor c = db.query(ConfigContract.OfflineDocumentCache.TABLE_NAME, projection, selection, selectionArgs, null, null, null, null);
                if(c != null){
                    if(c.moveToFirst()){
                        do{
                            String localPath = c.getString(c.getColumnIndex(ConfigContract.OfflineDocumentCache.LOCAL_PATH));
                            if(localPath != null){
                                File file = new File(localPath);
                                if(file.exists()){
                                    file.delete();
                                }
                            }
                        }while (c.moveToNext());
                    }
                    c.close();
                }
                return db.delete(ConfigContract.OfflineDocumentCache.TABLE_NAME, selection, selectionArgs);
        }
        // Reached for matched codes that only break above and for URIs that match nothing.
        throw new IllegalArgumentException("Not implemented yet!");
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        Trace myTrace = FirebasePerformance.startTrace("DATABASE_UPDATE");
        int updated = 0;
        switch (mMatcher.match(uri)){
            // CONFIG ignores the selection, stores CHECKSUM in the default preferences that query
            // reads back, and reports one updated row.
            case CONFIG:
                if(values != null){
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("CHECKSUM", values.getAsString("CHECKSUM"));
                    editor.apply();
                    updated = 1;
                }
                break;
            case URLS:
                if(values != null){
                    updated = db.update("URLS", values, selection, selectionArgs);
                }
                break;
            case ADDITIONAL_DATASOURCES:
                if(values != null){
                    updated = db.update("ADDITIONAL_DATASOURCES", values, selection, selectionArgs);
                }
                break;
            case ACCESS_GROUP_REGION_ID_MAPPING:
                // The region mapping has no update; callers must delete and insert instead.
                throw new IllegalArgumentException("Not implemented!");

            case MEDIA_ITEMS:

                if(values != null){
                    // Changes media_icons rows chosen by the caller's selection; the bulk sync
                    // above writes this table directly instead.
                    updated = db.update("media_icons", values, selection, selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Not implemented!");
        }
        myTrace.stop();
        return updated;
    }
}
