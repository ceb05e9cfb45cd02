/*
 * Shows one page of content in a WebView and loads that page through LoadJsonTask. A request
 * reaches performGo, runs immediately or after onResume, and then shows stored content or starts a
 * download. When the response arrives it is stored in data as content, godone and more, nap
 * commands are run, and refreshView renders it. currentStatus moves from EMPTY to LOAD while a
 * download runs and to FULL when it ends, whether it succeeds or fails. Storage broadcasts are
 * received only between onStart and onStop.
 */
package net.zalsarix.tv;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;

import net.zalsarix.util.Log;

/**
 * frg_content: inner content fragment with webview and send-back class
 */
@SuppressLint("SetJavaScriptEnabled")
public class FrgContent extends FrgContentBase {
	public static final String LOG_TAG = "FrgContent";
	private LoadJsonTask mDownloadTask = null;
	/**
	 * Set in onPreExecute; refreshView uses it to delay rendering of fast responses.
	 */
	private long request_start = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreate "+ this.title);
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreateView "+ this.title);

		View view = inflater.inflate(R.layout.frg_content, container, false);

		this.webContent = (WebView) view.findViewById(R.id.webView);
		this.initWebContent();

		return view;
	}


	@Override
	public void onStart(){
		Log.v(LOG_TAG, "onStart");
		super.onStart();

		// bind to receive storage update-events:
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
			mStorageReceiver, new IntentFilter("net.zalsarix.tv.storage"));
	}


	@Override
	public void onResume() {
		super.onResume();

		// Runs a go() that came in while the fragment was not resumed.
		if(bShouldPerformGo){this.performGo(); }
	}


	@Override
	public void onStop(){
		Log.v(LOG_TAG, "onStop");
		super.onStop();

		// unbind from receive storage update-events:
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mStorageReceiver);
	}


	@Override
	public void onDestroy() {
		Log.v(LOG_TAG, "onDestroy "+ this.title);

		// Pending downloads get cancelTask before the WebView is torn down below.
		if(mDownloadTask != null) { mDownloadTask.cancelTask(); }

		if(this.webContent != null){
			// The WebView is detached from its parent before destroy.
			ViewGroup parent = (ViewGroup) this.webContent.getParent();
			if(parent != null){ parent.removeView(this.webContent); }

			this.webContent.removeAllViews();
			this.webContent.destroy();
		}

		super.onDestroy();
	}


	@Override
	public void onPause() {
		Log.v(LOG_TAG, "onPause "+ this.title);
		super.onPause();
	}




	/**
	 * "do" go to link -> shows existing content or downloads it
	 */
	@Override
	public void performGo(){
		// Cleared first so a later onResume does not repeat this go.
		this.bShouldPerformGo = false;

		HashMap<String,Object> params = (HashMap<String, Object>) this.data.get("go");

		Log.v(LOG_TAG, "go title " + this.title);
		Log.v(LOG_TAG, "go param " + params);
		Log.v(LOG_TAG, "go status "+ this.currentStatus);

		// "Pre-Go" callback
		this.nap.jsGo(params);

		// check existing content:
		if(this.currentStatus == Status.FULL) {
			this.nap.actionBarGoDone((HashMap<String,Object>) this.getData("godone"));

			// Guarded because moreMenuRefresh and the flush need an attached activity.
			if(this.getActivity() != null) {
				this.emptyStorageUpdateFridge();
				this.moreMenuRefresh();
			}
		}
		else if(this.getData("content") == null && params.containsKey("uri")) {
			this.startDownload(params);
			App.gaSendScreen((String)params.get("uri"));
		}
		else {
			this.currentStatus = Status.FULL;
			this.refreshView();
		}
	}


	/**
	 * Reload content, ignore running load request
	 */
	@Override
	public void refresh(){
		Log.v(LOG_TAG, "refresh " + this.title);

		// A refresh during LOAD is ignored; otherwise clearing content sends performGo into the
		// download branch.
		if(this.currentStatus != Status.LOAD) {
			this.currentStatus = Status.EMPTY;
			this.setData("content", null);
			this.go(); // Download/Refresh
		}
	}


	/**
	 * show own data in the webview
	 */
	public void refreshView(){
		Log.v(LOG_TAG, "refreshView");

		String content = (String) this.getData("content");
		// Order: storage variables are filled first, then the app version tag, then the viewport
		// tag is removed.
		content = App.storageParse(this.storageVars, "content", content);
		content = this.parseAppv(content);
		content = this.removeViewPort(content);

		if(App.offlineOn){
			this.webContent.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
		}
		else{
			// Enforces at least 300 ms from request start to load; a response after 120 ms is
			// delayed by 180 ms, while one after 400 ms loads at once.
			long request_cur = System.currentTimeMillis();
			long offline_buffer = 300;
			long delta_request = request_cur - this.request_start;
			if(delta_request < offline_buffer){
				final String c = content;
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					public void run(){ webContent.loadDataWithBaseURL("http://content.example", c, "text/html", "UTF-8", null);}
				}, offline_buffer - delta_request);
			}
			else{
				this.webContent.loadDataWithBaseURL("http://content.example", content, "text/html", "UTF-8", null);
			}

		}

		// godone fires as soon as the load is issued or scheduled, not after the delay.
		this.nap.actionBarGoDone((HashMap<String,Object>) this.getData("godone"));
	}


	/**
	 * Start download
	 *
	 * @param params: go-param-list
	 */
	public void startDownload(HashMap<String,Object> params) {
		Log.v(LOG_TAG, "startDownload. go:" + params);

		// Only one download runs at a time; a new one cancels the previous task.
		if(this.mDownloadTask != null) { this.mDownloadTask.cancel(true); }

		this.nap.enableLoading(); // progress animation
		this.currentStatus = Status.LOAD;

		this.mDownloadTask = new LoadJsonTask();
		if(params.containsKey("method")){
			Log.v(LOG_TAG, "startDownload. method:" + params.get("method"));
			this.mDownloadTask.setMethod((String) params.get("method"));
			// The form attachments are sent only with a post method.
			if(params.get("method").equals("post") && this.formattach != null){
				this.mDownloadTask.setFormattach(this.formattach);
			}
		}
		if(params.containsKey("data")){
			Log.v(LOG_TAG, "startDownload. data:" + params.get("data"));
			this.mDownloadTask.setRequestData(params.get("data"));
		}

		this.mDownloadTask.execute((String) params.get("uri"));
	}





	/**
	 * Downloads the JSON content
	 */
	public class LoadJsonTask extends ApiBackend {

		protected void onPreExecute() {
			FrgContent.this.request_start = System.currentTimeMillis();
		}

		protected void onPostExecute(HashMap<String,Object> response) {
			Log.v("ApiBackend", "onPostExecute");

			// A null response means the download failed; status goes back to FULL so a retry
			// through refresh() is accepted.
			if(response == null){
				FrgContent.this.currentStatus = FrgContentBase.Status.FULL; // disable loading

				if(FrgContent.this.getActivity() == null || FrgContent.this.getActivity().isFinishing()){ return; }

				HashMap<String,Object> status = ((App)FrgContent.this.getActivity().getApplication()).getOfflineStatus();
				AlertDialog.Builder builder = new AlertDialog.Builder(FrgContent.this.getActivity());

				// The dialog's buttons lead to the onDialog callbacks below.
				AlertDialog dialog = this.buildDialog(builder, status);
				dialog.show();
			}
			else{
				Log.v("ApiBackend", "response: " + response.get("nap"));
				FrgContent.this.currentStatus = FrgContentBase.Status.FULL; // enable

				// more menu:
				if(response.containsKey("more")){
					String more = (String) response.get("more");

					// set more-data for moreMenuRefresh:
					FrgContent.this.setData("more", more);
				}

				// Both keys are overwritten each time, so a response without them stores null.
				FrgContent.this.setData("content", response.get("content"));
				FrgContent.this.setData("godone", response.get("godone"));

				// nap: handle javascript response:
				if(response.containsKey("nap")) {
					ArrayList<HashMap<String, Object>> napRaw = (ArrayList<HashMap<String, Object>>) response.get("nap");
					// nap commands run in response order, before the page is rendered.
					for(int i = 0; i < napRaw.size(); i++){
						HashMap<String,Object> map = napRaw.get(i);
						FrgContent.this.nap.run(map, FrgContent.this.webContent, FrgContent.this.getTag());
					}
				}

				FrgContent.this.moreMenuRefresh();
				FrgContent.this.refreshView();
			}
		}


		// dialog callbacks:
		public void onDialogNeutral(){ // "start offline mode" neutral-click

			HashMap<String, Object> restart = new HashMap<String, Object>();
			// Passed to offlineOn with restart set to "0".
			restart.put("restart", "0");

			FrgContent.this.nap.offlineOn(restart);
			// refresh reloads the page, now with offline mode on.
			FrgContent.this.refresh();
		}
		public void onDialogPositive(){ // positive-click: Refresh/repeat request
			FrgContent.this.refresh();
		}
		public void onDialogNegative(){ // negative-click
			FrgContent.this.nap.disableLoading();
			return;
		}
	}

}
