package net.zalsarix.tv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.zalsarix.billing.IabHelper;
import net.zalsarix.billing.Purchase;
import net.zalsarix.util.HJSONfunctions;
import net.zalsarix.util.HLocation;
import net.zalsarix.util.HOffline;
import net.zalsarix.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The old app's global state: the API host, the offline mode, and the storage, a persistent
 * key-value store of the web pages (nap storageset/storageadd/storageget) whose changes are sent as
 * the local broadcast "net.zalsarix.tv.storage" (extras message = set/add, vars = the changed keys).
 */
public class App extends Application {
	public static final String LOG_TAG = "App";

	private static final String PREFS = "zx_storage";
	private static final String PREFS_KEY = "storage";

	public static Context context;
	public static boolean offlineOn = false;
	public static boolean HAS_FOCUS = false;
	public static int MENU_WIDTH = 0;
	public static String APP_VERSION = "";
	public static String ENV = "";
	/** Scheme and host of the API, without a trailing slash. */
	public static String API_HOST = "";

	/**
	 * Static and guarded by its own monitor, since pages and tasks use it from several threads.
	 */
	private static final HashMap<String, Object> storage = new HashMap<String, Object>();
	/**
	 * Volatile because the download status is set and read on different threads.
	 */
	private volatile HashMap<String, Object> offlineDownloadStatus = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set first, because storageLoad, storageSave and storageNotify use context.
		context = this;
		API_HOST = getString(R.string.zx_api_host);
		ENV = getString(R.string.zx_env);
		MENU_WIDTH = getResources().getDimensionPixelSize(R.dimen.zx_menu_width);
		try {
			APP_VERSION = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			APP_VERSION = "";
		}
		storageLoad();
		Object stored = storageGet("offlineStatus");
		// Restores the offline mode saved by setOfflineStatus. Only "on" = 1 or "1" turns it on.
		offlineOn = stored instanceof Map && "1".equals(String.valueOf(((Map<?, ?>) stored).get("on")));

		HLocation.init(this);
		GCMIntentService.init(this);
	}

	public static String buildUri(String uri) {
		// An address with a scheme is returned unchanged. "news/1" and "/news/1" both become
		// API_HOST + "/news/1".
		if (uri.matches("(?s)[a-zA-Z][a-zA-Z0-9+.-]*://.*")) return uri;
		return API_HOST + (uri.startsWith("/") ? "" : "/") + uri;
	}

	public static String generateUniqueId() {
		return UUID.randomUUID().toString();
	}

	/** Usage statistics are not collected by this build: only logged. */
	public static void gaReportActivity(Activity activity, String event) {
		Log.v(LOG_TAG, "activity " + activity.getClass().getSimpleName() + " " + event);
	}

	public static void gaSendScreen(String screen) {
		Log.v(LOG_TAG, "screen " + screen);
	}

	/* storage ***********************************************************************************/

	public static Object storageGet(String key) {
		synchronized (storage) {
			return storage.get(key);
		}
	}

	/** Sets the keys (a null value removes one). */
	public static void storageSet(HashMap<String, Object> vars) {
		synchronized (storage) {
			for (Map.Entry<String, Object> e : vars.entrySet()) {
				if (e.getValue() == null) storage.remove(e.getKey());
				else storage.put(e.getKey(), e.getValue());
			}
			// Saved while still locked, so the stored JSON matches the map. The write itself
			// finishes in the background (apply).
			storageSave();
		}
		// Sent after the lock is released. Receivers get the keys as passed in, not the merged
		// results.
		storageNotify("set", vars);
	}

	/** Adds to the keys: a list gets the value(s) appended, a map the entries merged; else set. */
	@SuppressWarnings("unchecked")
	public static void storageAdd(HashMap<String, Object> vars) {
		synchronized (storage) {
			for (Map.Entry<String, Object> e : vars.entrySet()) {
				Object old = storage.get(e.getKey());
				Object value = e.getValue();
				if (old instanceof List) {
					// Builds a new list or map instead of changing the old one, which storageGet
					// may already have handed out.
					ArrayList<Object> list = new ArrayList<Object>((List<Object>) old);
					if (value instanceof List) list.addAll((List<Object>) value); else list.add(value);
					storage.put(e.getKey(), list);
				} else if (old instanceof Map && value instanceof Map) {
					HashMap<String, Object> map = new HashMap<String, Object>((Map<String, Object>) old);
					map.putAll((Map<String, Object>) value);
					storage.put(e.getKey(), map);
				} else if (value != null) {
					storage.put(e.getKey(), value);
				}
			}
			storageSave();
		}
		storageNotify("add", vars);
	}

	/**
	 * Fills the storage placeholders {neg.storage.KEY} of the variables that a page declared
	 * (nap storagevar) for this target (menu, navbar, content, more; content when none is given).
	 */
	public static String storageParse(HashMap<String, Object> vars, String target, String content) {
		if (content == null || vars == null) return content;
		for (String key : vars.keySet()) {
			if (!targetsOf(vars.get(key)).contains(target)) continue;
			// A key holding 5 turns "{neg.storage.KEY}" into "5". Maps and lists are inserted as
			// JSON text, and a missing key as "".
			content = content.replace("{neg.storage." + key + "}", valueText(storageGet(key)));
		}
		return content;
	}

	/** The changed keys that the page declared, grouped by target: {target: {key: value}}. */
	public static HashMap<String, Object> storageGroupVarsByTarget(HashMap<String, Object> vars, HashMap<String, Object> raw) {
		HashMap<String, Object> grouped = new HashMap<String, Object>();
		if (vars == null || raw == null) return grouped;
		for (String key : raw.keySet()) {
			if (!vars.containsKey(key)) continue;
			for (String target : targetsOf(vars.get(key))) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> group = (HashMap<String, Object>) grouped.get(target);
				if (group == null) {
					group = new HashMap<String, Object>();
					grouped.put(target, group);
				}
				group.put(key, storageGet(key));
			}
		}
		return grouped;
	}

	@SuppressWarnings("unchecked")
	private static List<String> targetsOf(Object varItem) {
		// "target" counts only as a list. Anything else means content only.
		if (varItem instanceof Map && ((Map<String, Object>) varItem).get("target") instanceof List) {
			return (List<String>) ((Map<String, Object>) varItem).get("target");
		}
		ArrayList<String> target = new ArrayList<String>();
		target.add("content");
		return target;
	}

	private static String valueText(Object value) {
		if (value == null) return "";
		if (value instanceof Map || value instanceof List) {
			try {
				return String.valueOf(HJSONfunctions.toJSON(value));
			} catch (JSONException e) {
				return "";
			}
		}
		return String.valueOf(value);
	}

	private static void storageNotify(String message, HashMap<String, Object> vars) {
		if (context == null) return;
		Intent intent = new Intent("net.zalsarix.tv.storage");
		intent.putExtra("message", message);
		// Copied so that later changes to vars do not reach receivers.
		intent.putExtra("vars", new HashMap<String, Object>(vars));
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@SuppressWarnings("unchecked")
	private static void storageLoad() {
		String json = context.getSharedPreferences(PREFS, MODE_PRIVATE).getString(PREFS_KEY, null);
		synchronized (storage) {
			storage.clear();
			if (json != null) {
				try {
					// If the stored JSON is unreadable, storage stays empty.
					storage.putAll((HashMap<String, Object>) HJSONfunctions.fromJson(new JSONObject(json)));
				} catch (JSONException e) {
					Log.e(LOG_TAG, "storage unreadable: " + e.getMessage());
				}
			}
		}
	}

	private static void storageSave() {
		// Without a context the change is kept in memory only.
		if (context == null) return;
		try {
			String json = HJSONfunctions.toJSON(storage).toString();
			SharedPreferences prefs = context.getSharedPreferences(PREFS, MODE_PRIVATE);
			prefs.edit().putString(PREFS_KEY, json).apply();
		} catch (JSONException e) {
			Log.e(LOG_TAG, "storage not saved: " + e.getMessage());
		}
	}

	/* premium time access ***********************************************************************/

	/**
	 * Time access granted by the server (nap premiumusertimeaccess, param "timeaccess": a list of
	 * {type, expires (unix seconds), ...}): replaces the stored entries that the store does not renew.
	 */
	@SuppressWarnings("unchecked")
	public static void storagePremiumUserTimeaccess(HashMap<String, Object> param) {
		ArrayList<Object> list = new ArrayList<Object>();
		// The stored value must be a list of maps, or the casts below fail.
		ArrayList<Object> old = (ArrayList<Object>) storageGet("premiumuser_timeaccess");
		if (old != null) {
			for (Object o : old) {
				// Only the store's auto-renewable entries are kept. All server-granted entries are
				// replaced by the new list.
				if ("timeaccess_autorenewable".equals(((Map<String, Object>) o).get("type"))) list.add(o);
			}
		}
		Object granted = param.get("timeaccess");
		if (granted instanceof List) list.addAll((List<Object>) granted);
		storeTimeaccess(list);
		// Drops granted entries that have already expired.
		storagePremiumUserTimeaccessFilter();
	}

	/** The store's running subscriptions: replace the stored auto-renewable entries. */
	@SuppressWarnings("unchecked")
	public static void storagePremiumUserTimeaccessAuto(List<Purchase> subscriptions) {
		ArrayList<Object> list = new ArrayList<Object>();
		ArrayList<Object> old = (ArrayList<Object>) storageGet("premiumuser_timeaccess");
		if (old != null) {
			for (Object o : old) {
				if (!"timeaccess_autorenewable".equals(((Map<String, Object>) o).get("type"))) list.add(o);
			}
		}
		for (Purchase p : subscriptions) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("type", "timeaccess_autorenewable");
			item.put("sku", p.getSku());
			item.put("transaction", IabHelper.purchaseToReceipt(p));
			list.add(item);
		}
		storeTimeaccess(list);
	}

	/** Drops the entries whose "expires" (unix seconds) has passed. */
	@SuppressWarnings("unchecked")
	public static void storagePremiumUserTimeaccessFilter() {
		ArrayList<Object> old = (ArrayList<Object>) storageGet("premiumuser_timeaccess");
		if (old == null) return;
		// Unix seconds. An entry without "expires" is kept, and one with an unreadable "expires"
		// is dropped.
		long now = System.currentTimeMillis() / 1000;
		ArrayList<Object> list = new ArrayList<Object>();
		for (Object o : old) {
			Object expires = ((Map<String, Object>) o).get("expires");
			try {
				if (expires != null && Long.parseLong(String.valueOf(expires)) < now) continue;
			} catch (NumberFormatException e) {
				continue;
			}
			list.add(o);
		}
		// Stores only when something was dropped, which avoids an extra save and broadcast.
		if (list.size() != old.size()) storeTimeaccess(list);
	}

	/** An empty list is stored as no entry: "premiumuser_timeaccess" != null means access. */
	private static void storeTimeaccess(ArrayList<Object> list) {
		HashMap<String, Object> vars = new HashMap<String, Object>();
		// A null value removes the key.
		vars.put("premiumuser_timeaccess", list.isEmpty() ? null : list);
		storageSet(vars);
	}

	/* offline ***********************************************************************************/

	/** {on, exists} of the offline package: exists when one is stored and complete. */
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> getOfflineStatus() {
		HashMap<String, Object> status = new HashMap<String, Object>();
		Object stored = storageGet("offlineStatus");
		if (stored instanceof Map) status.putAll((Map<String, Object>) stored);
		HashMap<String, Object> cache = (HashMap<String, Object>) storageGet("offlineCacheStatus");
		// The package counts only if the stored flag says so and the offline directory passes its
		// check.
		boolean exists = cache != null && "1".equals(String.valueOf(cache.get("exists"))) && HOffline.checkOfflineDir();
		status.put("exists", exists ? 1 : 0);
		status.put("on", offlineOn ? 1 : 0);
		return status;
	}

	/** Stores the status; "exists" 0 forgets the stored package. */
	@SuppressWarnings("unchecked")
	public void setOfflineStatus(HashMap<String, Object> status) {
		HashMap<String, Object> vars = new HashMap<String, Object>();
		vars.put("offlineStatus", new HashMap<String, Object>(status));
		// Compared as text, so 0 and "0" both forget the package.
		if ("0".equals(String.valueOf(status.get("exists")))) {
			HashMap<String, Object> cache = (HashMap<String, Object>) storageGet("offlineCacheStatus");
			if (cache != null) {
				cache = new HashMap<String, Object>(cache);
				cache.put("exists", "0");
				vars.put("offlineCacheStatus", cache);
			}
		}
		// Takes effect in memory at once, before the change is saved and broadcast.
		offlineOn = "1".equals(String.valueOf(status.get("on")));
		storageSet(vars);
	}

	/** The running offline download's status (key "state"), or null when none runs. */
	public HashMap<String, Object> getOfflineDownloadStatus() {
		return offlineDownloadStatus;
	}

	public void setOfflineDownloadStatus(HashMap<String, Object> status) {
		offlineDownloadStatus = status;
	}
}
