/*
 * Serves one SQLite table through a content provider. The UriMatcher turns each URI into one of
 * three codes that query, delete and getType switch on. An unknown path throws in query, insert
 * and delete, but getType returns null for it. Each returned cursor watches CONTENT_URI, and an
 * insert that gets a row id or a delete that removes rows notifies that URI, so open cursors
 * reload.
 */
package net.zalsarix.tv;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The bought premium items ("premiumthing": content id, publishing date, item JSON), one row per
 * content id. Paths: premiumthing (query with ?limit=&offset=, insert, delete), premiumthing/count
 * (one row, column "count"), premiumthing/<_id> (query, delete).
 */
public class AppContentProvider extends ContentProvider {

	public static final String AUTHORITY = "net.zalsarix.tv.premium";
	/**
	 * The root URI, not a table path: cursors watch it and changes are announced on it, so a
	 * change on any path reaches every open cursor of this provider.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	private static final String TABLE = "premiumthing";
	private static final int THINGS = 1;
	private static final int COUNT = 2;
	private static final int THING = 3;

	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI(AUTHORITY, "premiumthing", THINGS);
		matcher.addURI(AUTHORITY, "premiumthing/count", COUNT);
		// The # wildcard takes digits only, so premiumthing/count stays COUNT, premiumthing/12 is
		// THING and premiumthing/abc matches nothing.
		matcher.addURI(AUTHORITY, "premiumthing/#", THING);
	}

	private Helper helper;

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context ctx) {
			super(ctx, "premium.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The UNIQUE content id is what lets insert replace an older row of the same item.
			db.execSQL("CREATE TABLE premiumthing (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " premiumthing_id_content TEXT UNIQUE, premiumthing_published TEXT, premiumthing_data TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		helper = new Helper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c;
		switch (matcher.match(uri)) {
			case THINGS:
				String limit = null;
				String l = uri.getQueryParameter("limit");
				String o = uri.getQueryParameter("offset");
				if (l != null && TextUtils.isDigitsOnly(l)) {
					// SQLite reads "offset,count": ?limit=20&offset=40 gives "40,20", rows 41 to
					// 60. An offset without a valid limit is dropped, and a limit that is not all
					// digits means no limit at all.
					limit = (o != null && TextUtils.isDigitsOnly(o) ? o + "," : "") + l;
				}
				c = db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder, limit);
				break;
			case COUNT:
				// Ignores projection and sortOrder; the single row holds the number of rows the
				// selection matches.
				c = db.query(TABLE, new String[] { "COUNT(*) AS count" }, selection, selectionArgs, null, null, null);
				break;
			case THING:
				c = db.query(TABLE, projection, "_id=?", new String[] { uri.getLastPathSegment() }, null, null, null);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		c.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return c;
	}

	/** A second item with the same content id replaces the first. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (matcher.match(uri) != THINGS) throw new IllegalArgumentException("Unknown URI " + uri);
		// On a duplicate content id the old row is deleted and a new one inserted, so the item
		// gets a new _id. The -1 of a failed insert makes this return null without a notification.
		long id = helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		if (id < 0) return null;
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return Uri.withAppendedPath(uri, Long.toString(id));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int n;
		switch (matcher.match(uri)) {
			case THINGS:
				// A null selection deletes every row.
				n = helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
				break;
			case THING:
				n = helper.getWritableDatabase().delete(TABLE, "_id=?", new String[] { uri.getLastPathSegment() });
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (n > 0) getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return n;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("premium items are replaced, not updated");
	}

	@Override
	public String getType(Uri uri) {
		switch (matcher.match(uri)) {
			case THINGS: return "vnd.android.cursor.dir/vnd.net.zalsarix.tv.premiumthing";
			case COUNT:
			case THING: return "vnd.android.cursor.item/vnd.net.zalsarix.tv.premiumthing";
			default: return null;
		}
	}
}
