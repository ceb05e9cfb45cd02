/*
 * Shows JSON-delivered HTML in a WebView and can then keep it live through long polling. performGo
 * either re-renders stored content or calls startDownload, whose LoadJsonTask stores "content" and
 * "godone", renders them and reads godone.longpolling. When that block carries both param and
 * config, longPollingStart begins a loop. Each pass, longPollingLoop builds a URL and runs a
 * LongPollingTask, which pushes results into the page through a JavaScript callback and schedules
 * the next pass. The longPollingOn/longPollingPause flags and the current task are shared by all
 * these steps. Pausing or hiding the fragment cancels the task, onResume restarts polling, and
 * offline mode blocks it entirely.
 */
package net.zalsarix.tv;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.zalsarix.util.HJSONfunctions;
import net.zalsarix.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class FrgLongpolling extends FrgContentBase {

	public static final String LOG_TAG = "FrgLongpolling";
	private LoadJsonTask mDownloadTask = null;
	private LongPollingTask mLongPollingTask = null;
	private LinearLayout fragmentLayout;

	/**
	 * Set to true when polling first starts and never reset here. The pause flag is what stops and
	 * restarts the loop.
	 */
	private boolean longPollingOn = false;
	/**
	 * Sent as query parameters on every poll. Each successful response may replace it.
	 */
	private HashMap<String, Object> longPollingParam;
	/**
	 * Holds the timings in seconds: "live" (request timeout), "delay_success" and "delay_failure".
	 */
	private HashMap<String, Object> longPollingConfig;

	private boolean longPollingPause = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreateView " + title);
		View view = inflater.inflate(R.layout.frg_content, container, false);

		fragmentLayout = (LinearLayout) view.findViewById(R.id.fragmentLayout);
		webContent = (WebView) view.findViewById(R.id.webView);
		initWebContent();

		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.v(LOG_TAG, "onHiddenChanged " + title + " " + hidden);
		// Hiding only pauses polling. It restarts in onResume, not when the fragment is shown
		// again.
		if (!App.offlineOn && hidden) {
			longPollingPause = true;
			if (mLongPollingTask != null)
				mLongPollingTask.cancelTask();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreate " + title);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		Log.v(LOG_TAG, "onDestroy " + title);
		// A cancelled AsyncTask skips onPostExecute, so a late download result cannot render into
		// the destroyed WebView.
		if (mDownloadTask != null)
			mDownloadTask.cancel(true);
		fragmentLayout.removeAllViews();
		if (webContent != null)
			webContent.destroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		Log.v(LOG_TAG, "onPause " + title);
		super.onPause();
		if (!App.offlineOn) {
			longPollingPause = true;
			if (mLongPollingTask != null)
				mLongPollingTask.cancelTask();
			/* turn on locking screen again */
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	public void onResume() {
		Log.v(LOG_TAG, "onResume " + title);
		super.onResume();
		// A pending performGo runs only while the fragment is visible.
		if (bShouldPerformGo && isVisible())
			performGo();
		// Restarts polling only if it had been paused.
		if (longPollingPause && isVisible())
			longPollingStart();
		/* disable locking screen */
		getActivity().getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onStart() {
		Log.v(LOG_TAG, "onStart");
		super.onStart();
		// Registered in onStart and unregistered in onStop, so the receiver is active only while
		// the fragment is started.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mStorageReceiver, new IntentFilter("net.zalsarix.tv.storage"));
	}

	@Override
	public void onStop() {
		Log.v(LOG_TAG, "onStop");
		super.onStop();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mStorageReceiver);
	}

	@Override
	public void performGo() {
		// Cleared first so that onResume does not run the same go again.
		bShouldPerformGo = false;

		HashMap<String, Object> go = (HashMap<String, Object>) data.get("go");

		Log.v(LOG_TAG, "go title " + title);
		Log.v(LOG_TAG, "go param " + go);
		Log.v(LOG_TAG, "go status " + currentStatus);

		nap.jsGo(go);

		// FULL means content is already loaded. Only godone is re-applied, and polling is
		// restarted; longPollingStart ignores this call if polling is already running unpaused.
		if (currentStatus == Status.FULL) {
			nap.actionBarGoDone((HashMap<String, Object>) getData("godone"));
			longPollingStart();
		} else {
			// Downloads only when no content is stored and the go carries a uri. Otherwise
			// whatever is stored is rendered.
			if (getData("content") == null && go.containsKey("uri")) {
				String uri = (String) go.get("uri");
				startDownload(uri);

				App.gaSendScreen((String) go.get("uri"));
			} else {
				currentStatus = Status.FULL;
				refreshView();
			}
		}
	}

	@Override
	public void refresh() {
		// Ignored while a download is in progress (LOAD), to avoid a second one. Clearing
		// "content" makes the next performGo download again instead of re-rendering.
		if (currentStatus != Status.LOAD) {
			currentStatus = Status.EMPTY;
			/* json data */
			setData("content", null);
			go();
		}
	}

	public void startDownload(String uri) {
		if (mDownloadTask != null)
			mDownloadTask.cancel(true);
		// LOAD is set before execute so that refresh sees the download as running.
		currentStatus = Status.LOAD;
		mDownloadTask = new LoadJsonTask();
		mDownloadTask.execute(uri);
	}

	public void refreshView() {
		String content = (String) getData("content");
		content = App.storageParse(storageVars, "content", content);

		content = removeViewPort(content);

		// The base URL gives relative links inside the HTML an origin to resolve against.
		webContent.loadDataWithBaseURL("http://media.example", content,
				"text/html", "UTF-8", null);

		nap.actionBarGoDone((HashMap<String, Object>) getData("godone"));
	}

	public void longPollingStart() {
		/* only start when off and it is allowed, do not double start */
		if (!App.offlineOn && (!longPollingOn || longPollingPause)) {
			longPollingOn = true;
			longPollingPause = false;
			longPollingLoop();
		}
	}

	public void longPollingLoop() {
		// Also stops delayed callbacks that were posted before a pause or before offline mode was
		// switched on.
		if (App.offlineOn || !longPollingOn || longPollingPause)
			return;

		/* if one long polling task is still there, stop it !!! */
		if (mLongPollingTask != null)
			mLongPollingTask.cancelTask();

		HashMap<String, Object> longpolling = (HashMap<String, Object>) getData("longpolling");

		if (longpolling == null || !longpolling.containsKey("param"))
			return;

		// With uri "/poll" and param {id=5}, the URL is host + "/poll?env=" + App.ENV + "&id=5".
		// Values are appended as their toString() text, in HashMap iteration order.
		String url = getString(R.string.zx_media_host) + (String) longpolling.get("uri")
				+ "?env=" + App.ENV;
		for (Iterator<?> it = longPollingParam.entrySet().iterator(); it
				.hasNext();) {
			Map.Entry<String, Object> pairs = (Map.Entry<String, Object>) it
					.next();
			url += "&" + pairs.getKey() + "=" + pairs.getValue();
		}

		Log.v(LOG_TAG, "longPollingLoop " + url);

		mLongPollingTask = new LongPollingTask();
		mLongPollingTask.execute(url);
	}

	public void longPollingUpdateView(HashMap<String, Object> item) {
		HashMap<String, Object> longpolling = (HashMap<String, Object>) getData("longpolling");
		if (longpolling == null)
			return;

		try {
			// The whole item is passed as a JSON object literal: status, param, config and body.
			// With jscallback "onUpdate", the page executes "javascript:onUpdate({...})".
			JSONObject js = (JSONObject) HJSONfunctions.toJSON(item);
			String html = js.toString();

			if (longpolling.get("jscallback") == null || html == null)
				return;

			Log.v(LOG_TAG, "longPollingUpdateView "
					+ "javascript:"
					+ (String) longpolling.get("jscallback")
					+ "("
					+ html
					+ ")"
					);
			webContent.loadUrl("javascript:"
					+ (String) longpolling.get("jscallback") + "(" + html + ")");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public class LoadJsonTask extends ApiBackend {

		@Override
		protected void onPostExecute(HashMap<String, Object> item) {
			// A null item means the request failed or returned no body. Setting EMPTY lets the
			// Retry button's refresh() pass its LOAD check.
			if (item == null) {
				/* ERROR */
				currentStatus = FrgContentBase.Status.EMPTY;
				if (getActivity() != null && !getActivity().isFinishing())
					new AlertDialog.Builder(getActivity())
							.setTitle(R.string.app_name)
							.setMessage(R.string.error_netnodata)
							.setNegativeButton(R.string.common_close,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface arg0, int arg1) {
											nap.disableLoading();
										}
									})
							.setPositiveButton(R.string.common_retry,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface arg0, int arg1) {
											refresh();
										}
									}).create().show();
			} else {
				currentStatus = FrgContentBase.Status.FULL;
				/* SUCCESS */
				/* more */
				if (item.containsKey("more")) {
					/* more */
					String more = (String) item.get("more");

					setData("more", more);

					// Assumes the host is an ActMain. The "more" text goes through storageParse
					// before the menu sees it.
					if (getActivity() != null)
						((ActMain) getActivity()).moreMenuRefresh(App
								.storageParse(storageVars, "more", more));
				}
				/* json data */
				setData("content", item.get("content"));
				/* godone */
				setData("godone", item.get("godone"));
				/* render fragment */
				refreshView();

				// A successful response is expected to contain "godone".
				HashMap<String, Object> godone = (HashMap<String, Object>) item
						.get("godone");

				if (godone.containsKey("longpolling")) {
					HashMap<String, Object> longpolling = (HashMap<String, Object>) godone
							.get("longpolling");
					setData("longpolling", longpolling);
					// Polling starts only when both "param" and "config" are present.
					if (longpolling.containsKey("param")
							&& longpolling.containsKey("config")) {
						longPollingParam = (HashMap<String, Object>) longpolling
								.get("param");
						longPollingConfig = (HashMap<String, Object>) longpolling
								.get("config");
						longPollingStart();
					}
				}
			}
		}

		@Override
		protected HashMap<String, Object> doInBackground(String... params) {
			HashMap<String, Object> item = null;
			HashMap<String, Object> hmParam = new HashMap();

			try {
				ApiClient api = new ApiClient();
				JSONObject json = api.getJsonFromUri(App.buildUri(params[0]));
				// An empty object "{}" counts as no data, which leads to the error dialog.
				if (json == null || json.toString().equals("{}"))
					return null;

				// A missing "body" throws JSONException, which is caught, so the item stays null
				// and the error path runs.
				JSONObject joBody = json.getJSONObject("body");

				/* push data to item */
				item = HJSONfunctions.toMap(joBody);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return item;
		}
	}

	public class LongPollingTask extends
			AsyncTask<String, Void, HashMap<String, Object>> {

		/**
		 * Request timeout in milliseconds, taken from config "live". A value of 0 keeps
		 * ApiClient's default timeout.
		 */
		private int timeout;
		private ApiClient api;

		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPreExecute() {
			super.onPreExecute();
			/* read timeout from config */
			timeout = 0;
			if (longPollingConfig != null
					&& longPollingConfig.containsKey("live")) {
				try {
					// For example, live=30 gives 30000 ms. A value that is not an Integer throws,
					// and the timeout falls back to 0.
					timeout = (Integer) longPollingConfig.get("live") * 1000;
				} catch (Exception e) {
					Log.e(LOG_TAG, e.getMessage());
					timeout = 0;
				}
			}
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> item) {
			// Default 1 s pause before the next poll. It is replaced by config "delay_failure" or
			// "delay_success" in seconds.
			int delay = 1000;

			if (item == null) {
				/* ERROR */
				Log.v(LOG_TAG, "item error: " + item);
				if (longPollingConfig != null
						&& longPollingConfig.containsKey("delay_failure")) {
					delay = (Integer) longPollingConfig.get("delay_failure") * 1000;
				}
			} else {
				/* SUCCESS */
				Log.v(LOG_TAG, "item OK");

				// Only "ok" or "end" updates param and config and reaches the page. Any other
				// status, or none, is just polled again after the success delay.
				if (item.containsKey("status")
						&& (item.get("status").equals("ok") || item.get(
								"status").equals("end"))) {

					if (item.containsKey("param")) {
						longPollingParam = (HashMap<String, Object>) item
								.get("param");
					}

					if (item.containsKey("config")) {
						longPollingConfig = (HashMap<String, Object>) item
								.get("config");
					}

					longPollingUpdateView(item);

					// "end" returns without scheduling another pass, so the loop stops.
					// longPollingOn stays true, so only a pause followed by a resume starts it
					// again.
					if (item.get("status").equals("end")) {
						/* turn on locking screen again */
						getActivity().getWindow().clearFlags(
								WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						return;
					}
				}

				Log.v(LOG_TAG, "longPollingConfig: " + longPollingConfig);

				if (longPollingConfig != null
						&& longPollingConfig.containsKey("delay_success")) {
					delay = (Integer) longPollingConfig.get("delay_success") * 1000;
				}
			}
			// Created in onPostExecute on the UI thread, so the next longPollingLoop also runs
			// there.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					longPollingLoop();
				}
			}, delay);
		}

		@Override
		protected HashMap<String, Object> doInBackground(String... params) {
			// An empty map, rather than null, is returned when the head has no status or parsing
			// throws. onPostExecute then treats it as a success with no status and uses the
			// success delay.
			HashMap<String, Object> item = new HashMap<String, Object>();
			try {
				api = new ApiClient();
				if (timeout != 0) {
					/* live-timeout +10% */
					api.setTimeout((int) (timeout * 1.1));
				}
				JSONObject json = api.getJsonFromUri(params[0]);

				// Null sends onPostExecute down the failure path, which uses delay_failure.
				if (json == null || json.toString().equals("{}"))
					return null;

				JSONObject head = json.getJSONObject("head");

				/* status */
				if (head.has("status")) {

					if (head.has("status")) {
						item.put("status", head.getString("status"));
					}
					if (head.has("param")) {
						item.put("param",
								HJSONfunctions
										.toMap(head.getJSONObject("param")));
					}
					if (head.has("config")) {
						item.put("config",
								HJSONfunctions.toMap(head
										.getJSONObject("config")));
					}

					/* body */
					if (json.has("body")) {
						item.put("body", HJSONfunctions.toMap(json
								.getJSONObject("body")));
					}
				}
			} catch (JSONException e) {
				Log.e(LOG_TAG, e.getLocalizedMessage());
			}

			return item;
		}

		/**
		 * cancel(true) interrupts the worker, and cancelConnection aborts the blocking request. A
		 * cancelled task skips onPostExecute, so it schedules no further pass. api is null if
		 * doInBackground has not started yet.
		 */
		public void cancelTask() {
			cancel(true);
			if (api != null)
				api.cancelConnection();
		}
	}

}
