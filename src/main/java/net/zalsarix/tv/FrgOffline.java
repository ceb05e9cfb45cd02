/*
 * Shows offline-mode HTML in a WebView and keeps the page in step with the SrvOffline service and
 * the offline status held by the App object. onStart binds to the service and registers
 * mMessenger, so status messages come back to ServiceHandler, which passes each status map to a
 * JavaScript function on the page. performGo either renders cached content or fetches it with
 * LoadJsonTask. The task's result fills the "content", "more" and "godone" data, and refreshView
 * then fills in storage and status placeholders before loading the page. Clearing offline data
 * runs in OfflineClearTask, which updates the shared App status first and the page when done.
 */
package net.zalsarix.tv;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.HashMap;

import net.zalsarix.util.HJSONfunctions;
import net.zalsarix.util.HOffline;
import net.zalsarix.util.Helper;
import net.zalsarix.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class FrgOffline extends FrgContentBase {

    public static final String LOG_TAG = "FrgOffline";

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; while null,
     * offlineDownloadCancel resets the page itself instead of messaging the service.
     */
    private Messenger mService;
    /**
     * Only one load runs at a time, because startDownload cancels the previous task before
     * creating a new one.
     */
    private LoadJsonTask mDownloadTask = null;
    /**
     * While non-null, offlineClear returns at once, so a second clear cannot start.
     */
    private OfflineClearTask mOfflineClearTask = null;
    /**
     * Becomes true only in onServiceConnected, so onStop unbinds only a connection that was
     * actually made.
     */
    private boolean bBound = false;

    /**
     * Passed as replyTo in messages to the service, so its replies are delivered to
     * ServiceHandler.
     */
    final Messenger mMessenger = new Messenger(new ServiceHandler());


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(LOG_TAG, "onCreateView " + title);

        View view = inflater.inflate(R.layout.frg_content, container, false);

        webContent = (WebView) view.findViewById(R.id.webView);
        initWebContent();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(LOG_TAG, "onCreate " + title);
        super.onCreate(savedInstanceState);
    }

    @Override
	public void onResume(){
		Log.v(LOG_TAG, "onResume " + title);
        super.onResume();

        // A pending go takes precedence. Otherwise a fully shown page is brought up to date with
        // the current status, because the service connection was dropped in onStop. The download
        // status is preferred over the plain offline status whenever one exists.
        if(bShouldPerformGo){
            performGo();
        }else if(currentStatus == Status.FULL){
            HashMap<String, Object> statusOffline = ((App) getActivity().getApplication()).getOfflineStatus();
            HashMap<String, Object> statusDownload = ((App) getActivity().getApplication()).getOfflineDownloadStatus();
            if(statusDownload != null){
                changeOfflineDownloadStatus(statusDownload);
            }else{
                changeOfflineStatus(statusOffline);
            }
        }
	}

    @Override
    public void onDestroy() {
        Log.v(LOG_TAG, "onDestroy ");

        // The load task is cancelled with interruption. The clear task is cancelled without it, so
        // its directory cleanup still finishes, but its onPostExecute no longer runs.
        if(mDownloadTask != null){
            mDownloadTask.cancel(true);
        }

        if(mOfflineClearTask != null){
            mOfflineClearTask.cancel(false);
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {
        Log.v(LOG_TAG, "onStart ");
        super.onStart();

        Intent intent = new Intent(getActivity(), SrvOffline.class);
        // BIND_AUTO_CREATE creates the service if needed; the client registers later, in
        // onServiceConnected, once the binder is available.
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mStorageReceiver, new IntentFilter("net.zalsarix.tv.storage"));
    }

    @Override
    public void onStop() {
        Log.v(LOG_TAG, "onStop ");
        super.onStop();

        // Message 2 carries mMessenger as replyTo, like the registration, and is sent while the
        // binding still exists.
        if (bBound) {
            if (mService != null) {
                try {
                    // send message to downloadservice
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
                    Log.v(LOG_TAG, e.getMessage());
                }
            }
            getActivity().unbindService(mConnection);
            bBound = false;
        }

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mStorageReceiver);
    }

    @Override
    public void onPause() {
        Log.v(LOG_TAG, "onPause ");
        super.onPause();
    }

	@Override
	public void performGo(){
		// Cleared first so that a later onResume does not run this go a second time.
		bShouldPerformGo = false;

		HashMap<String, Object> go = (HashMap<String, Object>) data.get("go");
		Log.v(LOG_TAG, "go title " + title);
		Log.v(LOG_TAG, "go param " + go);
		Log.v(LOG_TAG, "go status " + currentStatus);
		nap.jsGo(go);

		// With content already shown, only the action bar, storage and more menu are refreshed;
		// the menu and storage steps need an attached activity.
		if (currentStatus == Status.FULL) {
            // do stuff after goDone was changed
			nap.actionBarGoDone((HashMap<String, Object>) getData("godone"));

            if(getActivity() != null) {
                emptyStorageUpdateFridge();
                moreMenuRefresh();
            }
		} else {
			// A download starts only when no content is cached and the go map has a "uri". For
			// example, after refresh() cleared "content", a go with a uri triggers startDownload;
			// otherwise cached content is rendered directly.
			if (getData("content") == null && go.containsKey("uri")) {
                // set datas for loading
				startDownload((String) go.get("uri"));

                // send GA screen information
                App.gaSendScreen((String) go.get("uri"));
            } else {
				// content already available, show it
				currentStatus = Status.FULL;

				refreshView();
			}
        }
    }

	@Override
	public void refresh(){
		Log.v(LOG_TAG, "refresh " + title);
		
		// Calls made during LOAD are ignored so the running task is not replaced; otherwise the
		// cleared content forces go() to fetch the page again.
		if(currentStatus != Status.LOAD){
			currentStatus = Status.EMPTY;
			setData("content", null);
			
			go();
		}
	}

    public void changeOfflineStatus(HashMap<String, Object> status){
        Log.v(LOG_TAG, "changeOfflineStatus: " + status);

        try {
            JSONObject json = (JSONObject) HJSONfunctions.toJSON(status);
            // The JSON object is put into the script as a literal argument, so the page receives
            // the status as an object rather than a string.
            webContent.loadUrl("javascript:neg.offlinestatus(" + json + ");");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void changeOfflineDownloadStatus(HashMap<String, Object> status){
        Log.v(LOG_TAG, "changeOfflineDownloadStatus: " + status);

        try {
            JSONObject json = (JSONObject) HJSONfunctions.toJSON(status);
            webContent.loadUrl("javascript:neg.offlinedownloadstatus(" + json + ");");

            // After an error is reported, the stored download status is reset to null, so later
            // renders and onResume fall back to the plain offline status.
            if(status.get("state").equals("error") && getActivity() != null) {
                ((App) getActivity().getApplication()).setOfflineDownloadStatus(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void refreshView(){
        Log.v(LOG_TAG, "refreshView");

        String content = (String) getData("content");

        // replace storage vars in content
        content = App.storageParse(storageVars, "content", content);
        // Storage variables and viewport removal come first; the status placeholders are filled
        // last, so the page's script sees the current status as soon as it loads.
        content = removeViewPort(content);
        content = parseOfflineStatus(content);
        content = parseOfflineDownloadStatus(content);

        // The base URL gives the inline HTML an http origin for its relative links and script.
        webContent.loadDataWithBaseURL("http://mobile-tv.example", content, "text/html", "UTF-8", null);

        // refresh button in actionbar
        nap.actionBarGoDone((HashMap<String, Object>) getData("godone"));
	}

    public String parseOfflineStatus(String content){
        if(getActivity() != null) {
            HashMap<String, Object> status = ((App) getActivity().getApplication()).getOfflineStatus();
            try {
                JSONObject json = (JSONObject) HJSONfunctions.toJSON(status);
                HashMap<String, Object> param = new HashMap<>();
                // The placeholder text is replaced by JSON text, for example "{neg.offlinestatus}"
                // becomes {"exists":0,"on":0} after a clear.
                param.put("{neg.offlinestatus}", json.toString());
                content = Helper.strReplace(content, param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return content;
    }

    public String parseOfflineDownloadStatus(String content){
        if(getActivity() != null) {
            HashMap<String, Object> status = ((App) getActivity().getApplication()).getOfflineDownloadStatus();
            // A missing or empty download status is written as the literal null, so the script
            // gets a JavaScript null instead of an unreplaced placeholder.
            if (status != null && !status.isEmpty()) {
                try {
                    JSONObject json = (JSONObject) HJSONfunctions.toJSON(status);
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("{neg.offlinedownloadstatus}", json.toString());
                    content = Helper.strReplace(content, param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                // no offline download status available
                HashMap<String, Object> param = new HashMap<>();
                param.put("{neg.offlinedownloadstatus}", "null");
                content = Helper.strReplace(content, param);
            }
        }

        return content;
    }

    /**
     *
     * ASYNCTASK
     *
     */

    public void startDownload(String url) {
        if (mDownloadTask != null) mDownloadTask.cancel(true);

        // LOAD makes refresh() a no-op until onPostExecute sets FULL again.
        nap.enableLoading();

        // change currentStatus
        currentStatus = Status.LOAD;

        mDownloadTask = new LoadJsonTask();
        mDownloadTask.execute(url);
    }

	public class LoadJsonTask extends ApiBackend {
		@Override
		protected void onPostExecute(HashMap<String, Object> response) {
			// On a failed load the status still becomes FULL so refresh() works again; the dialog
			// is built from the offline status, and its buttons call the onDialog methods below.
			if (response == null) {
				currentStatus = FrgContentBase.Status.FULL;
				
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}

                HashMap<String, Object> status = ((App) getActivity().getApplication()).getOfflineStatus();
                AlertDialog dialog = buildDialog(new AlertDialog.Builder(getActivity()), status);
				dialog.show();
			} else {			
				currentStatus = FrgContentBase.Status.FULL;
				
				// "more" is stored raw in the data but passed to the menu after storage parsing.
				if (response.containsKey("more")) {
					String more = (String) response.get("more");
					
					FrgOffline.this.setData("more", more);

					if(getActivity() != null){
						((ActMain) FrgOffline.this.getActivity()).moreMenuRefresh(App.storageParse(storageVars, "more", more));
					}
				}

                // Content and godone must be stored before refreshView, which reads both from the
                // data.
                FrgOffline.this.setData("content", response.get("content"));
				
				FrgOffline.this.setData("godone", response.get("godone"));

				FrgOffline.this.refreshView();
			}
		}

        @Override
        public void onDialogNeutral() {
            // The neutral choice switches offline mode on with restart "0" and then loads the page
            // again.
            HashMap<String, Object> param = new HashMap<>();
            param.put("restart", "0");
            nap.offlineOn(param);
            refresh();
        }

        @Override
		public void onDialogPositive() {
			refresh();
		}

		@Override
        public void onDialogNegative() {
            // The negative choice only hides the loading indicator; nothing is reloaded.
            nap.disableLoading();
        }
	}

    public void offlineDownload(String uri){
        // The service is started with the uri as an extra; its progress returns through
        // ServiceHandler as long as this client is bound.
        Intent intent = new Intent(getActivity(), SrvOffline.class);
        intent.putExtra("uri", uri);

        getActivity().startService(intent);
    }

    public void offlineDownloadCancel(){
        Log.v(LOG_TAG, "offlineDownloadCancel");
        // When the service is connected, message 5 asks it to cancel; in both branches the stored
        // download status is cleared afterwards.
        if (mService != null) {
            try {
                Message msg = Message.obtain(null, 5);
                mService.send(msg);
            } catch (RemoteException e) {
                Log.v(LOG_TAG, e.getMessage());
            }
        }else{
            // cancel if no service yet
            webContent.loadUrl("javascript:neg.offlinedownloadcancel();");
        }

        if(getActivity() != null) {
            ((App) getActivity().getApplication()).setOfflineDownloadStatus(null);
        }
    }

    public void offlineClear(){
        Log.v(LOG_TAG, "offlineClear");

        if (mOfflineClearTask != null) return;

        if (getActivity() != null){
            HashMap<String, Object> statusDownload = ((App) getActivity().getApplication()).getOfflineDownloadStatus();
            // A clear runs only when no download status exists or the last one is an error, so a
            // running download's files are not deleted.
            if(statusDownload == null || statusDownload.get("state").equals("error")){
                mOfflineClearTask = new OfflineClearTask();
                mOfflineClearTask.execute();
            }
        }
    }

    public class OfflineClearTask extends AsyncTask<String, Void, String> {
        HashMap<String, Object> offlineStatus;

        @Override
        protected void onPreExecute() {
            Log.v(LOG_TAG, "onPreExecute");

            // change WebView
            webContent.loadUrl("javascript:neg.offlineclearstart();");

            // set and change offlineStatus
            offlineStatus = new HashMap<String, Object>();
            // The status is changed to not existing and off before the deletion starts, so the
            // rest of the app reports offline mode as gone at once.
            offlineStatus.put("exists", 0);
            offlineStatus.put("on", 0);
            ((App) App.context).setOfflineStatus(offlineStatus);
        }

        @Override
        protected String doInBackground(String... uri) {
            Log.v(LOG_TAG, "doInBackground start");

            // Both directories are deleted on the background thread, keeping file I/O off the UI
            // thread.
            HOffline.cleanOfflineDir();
            HOffline.cleanOfflineTmpDir();

            Log.v(LOG_TAG, "doInBackground stop");
            return null;
        }

        @Override
        protected void onPostExecute(String output) {
            Log.v(LOG_TAG, "onPostExecute");

            // Page updates are skipped when the activity is gone; the App status was already
            // changed in onPreExecute.
            if(getActivity() != null) {
                changeOfflineStatus(offlineStatus);
                webContent.loadUrl("javascript:neg.offlineclearstop();");
            }
        }
    }

    /**
     *
     * SERVICE
     *
     */

    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.v(LOG_TAG, "onServiceConnected");
            // The binder is wrapped in a Messenger, and message 1 with replyTo mMessenger
            // registers this client. bBound is set even if the send fails, so onStop still
            // unbinds.
            mService = new Messenger(service);
            try {
                // register us to receive messages through downloadservice
                Message msg = Message.obtain(null, 1);
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e) {
                // service has crashed.
                Log.e(LOG_TAG, e.getMessage());
            }
            bBound = true;
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.v(LOG_TAG, "onServiceDisconnected");
            // With mService null, a cancel falls back to resetting the page directly.
            mService = null;
            bBound = false;
        }
    };

    @SuppressLint("HandlerLeak")
    class ServiceHandler extends Handler{
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Codes 3, 4, 6 and 8 carry a download status map, 7 carries an offline status map,
            // and 9 signals a cancellation; any other code is ignored.
            switch (msg.what) {
                case 3:
                case 4:
                case 6:
                case 8:
                    HashMap<String, Object> statusDownload = (HashMap<String, Object>) msg.obj;
                    changeOfflineDownloadStatus(statusDownload);
                    break;
                case 7:
                    HashMap<String, Object> status = (HashMap<String, Object>) msg.obj;
                    changeOfflineStatus(status);
                    break;
                case 9:
                    // download was cancelled by the service
                    webContent.loadUrl("javascript:neg.offlinedownloadcancel();");
                    break;
            }
        }
    }
}
