/*
 * Runs at most one package download at a time, on a worker thread started by onStartCommand. The
 * worker fetches the page to a cache file, reads the offline object from it, unpacks and checks
 * the package, and reports each stage both to App's download status and to the bound clients. The
 * client list and every reply live on the main looper, while worker, cancelled and api are
 * volatile because the main thread and the worker share them. When the worker ends it clears its
 * state, and the service stops itself unless another download has begun.
 */
package net.zalsarix.tv;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RecoverySystem;
import android.os.RemoteException;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.zalsarix.util.HFilesystem;
import net.zalsarix.util.HJSONfunctions;
import net.zalsarix.util.HOffline;
import net.zalsarix.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the offline package (started with extra "uri": an API page whose body holds "offline":
 * {data: the zip as Base64, offline_cache_status}) and installs it in the offline directory.
 * Bound clients: 1 registers msg.replyTo, 2 unregisters, 5 cancels. Replies: 3 start, 4 progress,
 * 6 unpack, 8 error (obj: the download status map, key "state"), 7 done (obj: the offline status),
 * 9 cancelled.
 */
public class SrvOffline extends Service {
	public static final String LOG_TAG = "SrvOffline";

	/**
	 * Touched only on the main looper, by the incoming handler and by the runnables of send, so no
	 * locking is used.
	 */
	private final ArrayList<Messenger> clients = new ArrayList<Messenger>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (msg.replyTo != null && !clients.contains(msg.replyTo)) clients.add(msg.replyTo);
					break;
				case 2:
					clients.remove(msg.replyTo);
					break;
				case 5:
					cancel();
					break;
				default:
					super.handleMessage(msg);
			}
		}
	});

	/**
	 * Set while a download runs and cleared in the finally of download; onStartCommand uses it to
	 * refuse a second download.
	 */
	private volatile Thread worker;
	private volatile boolean cancelled;
	private volatile ApiClient api;

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String uri = intent != null ? intent.getStringExtra("uri") : null;
		// A start without uri, or during a download, starts nothing. stopSelf(startId) runs only
		// when idle, so a running download keeps the service alive.
		if (uri == null || worker != null) {
			Log.v(LOG_TAG, "no uri, or a download runs");
			if (worker == null) stopSelf(startId);
			return START_NOT_STICKY;
		}
		cancelled = false;
		worker = new Thread(new Runnable() {
			public void run() { download(uri); }
		}, LOG_TAG);
		worker.start();
		return START_NOT_STICKY;
	}

	private void cancel() {
		cancelled = true;
		ApiClient a = api;
		// Breaking the connection makes getFile return early; the worker then sees cancelled and
		// replies 9 itself, so only an idle service replies here.
		if (a != null) a.cancelConnection();
		if (worker == null) send(9, null);
	}

	private void download(String uri) {
		File tmp = new File(getCacheDir(), "offline_package.json");
		try {
			status(3, "start", 0);
			api = new ApiClient();
			api.setProgressListener(new RecoverySystem.ProgressListener() {
				long last = 0;
				public void onProgress(int percent) {
					long now = System.currentTimeMillis();
					// At most one progress reply per 500 ms: the first callback is sent, one 300
					// ms later is dropped, and one 700 ms after the first is sent.
					if (now - last > 500) {
						last = now;
						status(4, "progress", percent);
					}
				}
			});
			boolean loaded = api.getFile(tmp, App.buildUri(uri), "get", null);
			// Checked before loaded, so a download aborted by cancel replies 9 rather than an
			// error.
			if (cancelled) {
				finish(9, null);
				return;
			}
			if (!loaded) {
				status(8, "error", 0);
				return;
			}
			status(6, "unpack", 100);
			JSONObject json = new JSONObject(HOffline.getFile(tmp));
			JSONObject offline = json.getJSONObject("body").getJSONObject("offline");
			if (!cancelled && install(HJSONfunctions.toMap(offline))) {
				finish(7, ((App) getApplication()).getOfflineStatus());
			} else if (cancelled) {
				finish(9, null);
			} else {
				status(8, "error", 0);
			}
		} catch (JSONException | RuntimeException e) {
			Log.e(LOG_TAG, "package: " + e);
			status(8, "error", 0);
		} finally {
			// Runs on every exit. The stop is posted to the main looper and checks worker again
			// there, so a download started in between keeps the service running.
			tmp.delete();
			api = null;
			worker = null;
			main.post(new Runnable() {
				public void run() { if (worker == null) stopSelf(); }
			});
		}
	}

	/** Unzips the package into offline_tmp, checks it against its manifest, and makes it the offline directory. */
	@SuppressWarnings("unchecked")
	private boolean install(HashMap<String, Object> offline) {
		if (!(offline.get("data") instanceof String) || !(offline.get("offline_cache_status") instanceof HashMap)) return false;
		File tmpDir = HFilesystem.getDirectory(this, "offline_tmp");
		File offlineDir = HFilesystem.getDirectory(this, "offline");
		HOffline.cleanOfflineTmpDir();
		try {
			File zip = new File(tmpDir, "cache.zip");
			zip.createNewFile();
			HOffline.saveFile(zip, Base64.decode((String) offline.get("data"), Base64.DEFAULT));
			HOffline.unzipFile(zip, tmpDir);
			zip.delete();
			String manifest = HOffline.getFile(new File(tmpDir, "__manifest"));
			if (manifest == null) return false;
			JSONArray list = new JSONArray(manifest);
			// Each manifest "sum" must resolve inside offline_tmp: "../x" fails the prefix test,
			// and the trailing separator keeps a sibling such as offline_tmp2 from matching.
			String base = tmpDir.getCanonicalPath() + File.separator;
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				File f = new File(tmpDir, item.getString("sum"));
				if (!f.getCanonicalPath().startsWith(base)) return false;
				String type = item.optString("type");
				if (!f.exists()) {
					if (!type.equals("file")) return false;
				} else if (type.equals("content") || type.equals("css") || type.equals("js")) {
					if (!HOffline.replaceUriInFile(f, type, "neg://offline", "file://" + offlineDir.getPath())) return false;
				}
			}
		} catch (IOException | JSONException | IllegalArgumentException e) {
			Log.e(LOG_TAG, "install: " + e);
			return false;
		}
		// A cancel during unpacking stops here, before moveTmpDirToLocalDir runs.
		if (cancelled || !HOffline.moveTmpDirToLocalDir()) return false;
		// Stored as a copy of the server's status, with exists set to "1".
		HashMap<String, Object> cacheStatus = new HashMap<String, Object>((HashMap<String, Object>) offline.get("offline_cache_status"));
		cacheStatus.put("exists", "1");
		HashMap<String, Object> vars = new HashMap<String, Object>();
		vars.put("offlineCacheStatus", cacheStatus);
		App.storageSet(vars);
		return true;
	}

	/** Stores the download status in App and tells the clients. */
	private void status(int what, String state, int progress) {
		HashMap<String, Object> status = new HashMap<String, Object>();
		status.put("state", state);
		status.put("progress", progress);
		((App) getApplication()).setOfflineDownloadStatus(status);
		send(what, status);
	}

	/**
	 * Unlike status, this clears App's download status, so nothing is left after done or cancel,
	 * while an error leaves state "error".
	 */
	private void finish(int what, Object obj) {
		((App) getApplication()).setOfflineDownloadStatus(null);
		send(what, obj);
	}

	private void send(final int what, final Object obj) {
		main.post(new Runnable() {
			public void run() {
				// Iterates over a copy, so that dropping a client whose send failed does not
				// disturb the loop.
				for (Messenger client : new ArrayList<Messenger>(clients)) {
					try {
						client.send(Message.obtain(null, what, obj));
					} catch (RemoteException e) {
						clients.remove(client);
					}
				}
			}
		});
	}
}
