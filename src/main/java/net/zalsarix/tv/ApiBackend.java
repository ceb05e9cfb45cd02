package net.zalsarix.tv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.zalsarix.util.HFilesystem;
import net.zalsarix.util.HJSONfunctions;
import net.zalsarix.util.HOffline;
import net.zalsarix.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a page of the API ({"head":{"status"},"body":{...}}) as a map of the body's keys (content,
 * godone, nap, more, menu, navbar, thumb, ...), or from the offline package while offline mode is on.
 * A null result means no answer: subclasses then show buildDialog (retry / offline / close).
 */
public abstract class ApiBackend extends AsyncTask<String, Void, HashMap<String, Object>> {
	public static final String LOG_TAG = "ApiBackend";

	/** The host the offline package's manifest names its pages with. */
	public static final String OFFLINE_HOST = "http://app-host.example";

	/**
	 * Used unless setMethod changes it.
	 */
	protected String method = "get";
	protected Object requestData = null;
	protected Formattach formattach = null;
	protected ApiClient api = null;

	public void setMethod(String m) { method = m; }

	public void setRequestData(Object d) { requestData = d; }

	public void setFormattach(Formattach f) { formattach = f; }

	/**
	 * cancel(true) alone leaves a blocking read waiting, so the running connection is also broken
	 * off. api is read into a local because doInBackground replaces it on another thread.
	 */
	public void cancelTask() {
		cancel(true);
		ApiClient a = api;
		if (a != null) a.cancelConnection();
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		if (App.offlineOn) {
			// Offline pages are looked up under OFFLINE_HOST plus the path, the form the manifest
			// uses.
			return getJsonFromOffline(OFFLINE_HOST + params[0]);
		}
		return getJsonFromApi(App.buildUri(params[0]));
	}

	protected HashMap<String, Object> getJsonFromApi(String uri) {
		Log.v(LOG_TAG, "getJsonFromApi " + method + " " + uri);
		api = new ApiClient();
		JSONObject json;
		// Attachments are sent only with POST. Any other method ignores formattach.
		if (formattach != null && "post".equalsIgnoreCase(method)) {
			json = postWithAttachments(uri);
		} else {
			json = api.getJsonFromUri(uri, method, requestData);
		}
		HashMap<String, Object> response = parseResponse(json);
		// A page may carry an offline package. If storing it fails, only a log entry is written
		// and the page is still returned.
		if (response != null && response.get("offline") instanceof HashMap) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> offline = (HashMap<String, Object>) response.get("offline");
			if (!proceedCache(offline)) {
				Log.e(LOG_TAG, "offline package not stored");
			}
		}
		return response;
	}

	/** A page of the offline package, found by its address in the package's manifest. */
	protected HashMap<String, Object> getJsonFromOffline(String uri) {
		Log.v(LOG_TAG, "getJsonFromOffline " + uri);
		File dir = HFilesystem.getDirectory(App.context, "offline");
		String manifest = HOffline.getFile(new File(dir, "__manifest"));
		if (manifest == null) return null;
		try {
			JSONArray list = new JSONArray(manifest);
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				// A manifest entry may name a full address or only a path, and both match. The
				// page's file is named by its "sum".
				if (uri.equals(item.optString("uri")) || uri.equals(OFFLINE_HOST + item.optString("uri"))) {
					String content = HOffline.getFile(new File(dir, item.getString("sum")));
					return content == null ? null : parseResponse(new JSONObject(content));
				}
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "offline manifest: " + e.getMessage());
		}
		return null;
	}

	/** Null for no answer or an error status; else the body's keys (objects as maps, arrays as lists). */
	protected HashMap<String, Object> parseResponse(JSONObject json) {
		// A cancelled task counts as no answer.
		if (json == null || isCancelled()) return null;
		try {
			JSONObject head = json.optJSONObject("head");
			// An object with neither head nor body is rejected. A head without a body yields an
			// empty map, not null.
			if (head == null && !json.has("body")) {
				Log.e(LOG_TAG, "not an API answer: " + json.optString("error"));
				return null;
			}
			// Only status "error" is rejected. Any other status, or none, is accepted.
			if (head != null && "error".equals(head.optString("status"))) {
				Log.e(LOG_TAG, "error: " + head.optString("error"));
				return null;
			}
			HashMap<String, Object> data = new HashMap<String, Object>();
			JSONObject body = json.optJSONObject("body");
			if (body != null) {
				for (Iterator<String> keys = body.keys(); keys.hasNext();) {
					String key = keys.next();
					Object value = body.get(key);
					// Objects, arrays and JSON null go through fromJson. Other values are stored
					// as strings, so the number 1 becomes "1".
					if (value instanceof JSONObject || value instanceof JSONArray || value == JSONObject.NULL) {
						data.put(key, HJSONfunctions.fromJson(value));
					} else {
						data.put(key, body.getString(key));
					}
				}
			}
			return data;
		} catch (JSONException e) {
			Log.e(LOG_TAG, "parse: " + e.getMessage());
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private JSONObject postWithAttachments(String uri) {
		HashMap<String, Object> fields = new HashMap<String, Object>();
		HashMap<String, File> files = new HashMap<String, File>();
		// requestData comes first, so form fields with the same name replace its values.
		if (requestData instanceof Map) fields.putAll((Map<String, Object>) requestData);
		for (Map.Entry<String, Object> e : formattach.getFormFields().entrySet()) {
			HashMap<String, Object> field = (HashMap<String, Object>) e.getValue();
			if ("file".equals(field.get("type"))) {
				File f = formattach.file(e.getKey());
				if (f != null) files.put(e.getKey(), f);
			} else {
				fields.put(e.getKey(), field.get("value"));
			}
		}
		try {
			return api.postMultipart(uri, fields, files);
		} finally {
			// The temporary files are removed whether the post returns or throws.
			formattach.cleanTmp();
		}
	}

	/**
	 * The "no answer" dialog: retry (positive), close (negative) and, when an offline package is
	 * stored, "offline" (neutral), which first shows the package's menu and start page.
	 */
	public AlertDialog buildDialog(AlertDialog.Builder builder, HashMap<String, Object> offlineStatus) {
		builder.setTitle(R.string.app_name)
			.setMessage(R.string.error_netnodata)
			.setCancelable(false)
			.setPositiveButton(R.string.common_retry, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) { onDialogPositive(); }
			})
			.setNegativeButton(R.string.common_close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) { onDialogNegative(); }
			});
		Object exists = offlineStatus == null ? null : offlineStatus.get("exists");
		// Compared as text, so both 1 and "1" count.
		if (exists != null && String.valueOf(exists).equals("1")) {
			builder.setNeutralButton(R.string.zx_use_offline, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					// The menu is loaded only once the start page is shown. onDialogNeutral runs
					// in either case.
					if (enableOfflineMode()) {
						loadOfflineCache();
					}
					onDialogNeutral();
				}
			});
		}
		return builder.create();
	}

	public void onDialogNeutral() { }
	public void onDialogPositive() { }
	public void onDialogNegative() { }

	/** Shows the offline package's start page in the current screen; true when it could. */
	protected boolean enableOfflineMode() { return false; }

	/** Shows the offline package's menu and navbar; true when it could. */
	protected boolean loadOfflineCache() { return false; }

	/** Stores an offline package sent with a page; true when stored. */
	protected boolean proceedCache(HashMap<String, Object> offline) { return false; }
}
