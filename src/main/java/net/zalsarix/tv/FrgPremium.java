/*
 * Shows server-delivered HTML pages in a WebView and keeps a local list of premium items in step
 * with a bound download service. performGo either replays a finished page, starts a LoadJsonTask
 * whose response stores content, runs nap actions and reloads the WebView, or renders cached
 * content. Item data comes from content-provider loaders: the count loader chains to the list
 * loader, and each result goes through PremiumHelper, which first asks the download service for
 * its task states and then builds JSON with a per-item state. Download updates arrive as local
 * broadcasts and reach the page through updateView, or wait in viewUpdateFridge while the fragment
 * is hidden until performGo replays them.
 */
package net.zalsarix.tv;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.zalsarix.util.HFilesystem;
import net.zalsarix.util.HJSONfunctions;
import net.zalsarix.util.Helper;
import net.zalsarix.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All three loader ids below report back to this fragment through the LoaderCallbacks methods.
 */
@SuppressLint("SetJavaScriptEnabled")
public class FrgPremium extends FrgContentBase implements LoaderManager.LoaderCallbacks<Cursor> {
	public static final String LOG_TAG = "FrgPremium";
	/**
	 * At most one page request is tracked; startDownload cancels the previous one, and onDestroy
	 * cancels the current one so onPostExecute does not run on a destroyed fragment.
	 */
	private LoadJsonTask mDownloadTask = null;
	/**
	 * Set in onServiceConnected and cleared on disconnect; while null, cancel messages are not
	 * sent and PremiumHelper treats the item states as having no running tasks.
	 */
	private Messenger mService;
	private boolean bBound = false;
	
	/**
	 * Keeps the loader id and cursor between asking the service for task info and receiving its
	 * reply broadcast.
	 */
	private PremiumHelper mHelper = new PremiumHelper();
	/**
	 * Item files are stored here under their content id, and images under content id, an
	 * underscore, and the last path segment of the image URL.
	 */
	private File premiumDir = HFilesystem.getDirectory(App.context, "premium");
	
	/**
	 * Filled by the count loader and sent as the "all" field of the list response.
	 */
	protected long premiumThingCount = 0;
	
	/**
	 * Updates collected while the fragment is not visible, keyed by id; a later update for the
	 * same id replaces the earlier one.
	 */
	private HashMap<String,Object> viewUpdateFridge;
	
	/**
	 * Parameters of the latest premiumThingList or premiumThingContent call; onCreateLoader and
	 * PremiumHelper both read it later, so they use the values current at that moment.
	 */
	protected HashMap<String,Object> loaderNap;
	/**
	 * The count loader is started first and chains to the list loader in onLoadFinished.
	 */
	protected final int LOADER_PREMIUM_COUNT = 0;
	protected final int LOADER_PREMIUM_CONTENT = 1;
	protected final int LOADER_PREMIUM_LIST = 2;
	
	private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra yields 0, which is handled as a single-item update in the else
			// branch.
			int message = intent.getIntExtra("message", 0);
			// tasks info message from the download service
			if (message == SrvDownload.MSG_TASKS_INFO){
				HashMap<String,Object> tasks = (HashMap<String,Object>) intent.getSerializableExtra("tasks");
				// Reply to the MSG_SEND_INFO request that PremiumHelper sends.
				mHelper.onReceiveTasksInfo(tasks);
			}else{
				final String id = intent.getStringExtra("id");
				final HashMap<String,Object> thing = (HashMap<String,Object>) intent.getSerializableExtra("thing");
				// updateView drives the WebView, so when the broadcast arrives on another thread
				// it is posted to the UI thread.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					updateView(id, thing);
				}else{
					getActivity().runOnUiThread(new Runnable() {
					    public void run() {
					    	updateView(id, thing);
					    }
					});
				}
			}
		}
		
	};
	
	private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,IBinder service) {
        	Log.v(LOG_TAG,"onServiceConnected");
        	mService = new Messenger(service);
            bBound = true;
        }

        public void onServiceDisconnected(ComponentName className) {
        	Log.v(LOG_TAG,"onServiceDisconnected");
            mService = null;
            bBound = false;
        }
    };
    	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(LOG_TAG,"onCreate " + this.title);
		super.onCreate(savedInstanceState);
		
		// Binding is asynchronous; mService stays null until onServiceConnected runs, and
		// BIND_AUTO_CREATE creates the service if it is not running.
		Intent intent = new Intent(getActivity(), SrvDownload.class);
		getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		
		// Registered for the whole fragment lifetime and unregistered in onDestroy, so broadcasts
		// also arrive while the view is hidden.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mDownloadReceiver,new IntentFilter("net.zalsarix.tv.download"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mStorageReceiver,new IntentFilter("net.zalsarix.tv.storage"));
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(LOG_TAG,"onCreateView " + this.title);
		View view = inflater.inflate(R.layout.frg_content, container, false);
		// refreshView, updateView and the list response all write to this WebView.
		webContent = (WebView) view.findViewById(R.id.webView);
		initWebContent();
		return view;
	}

	@Override
	public void onStart() {
		Log.v(LOG_TAG,"onStart ");
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.v(LOG_TAG,"onResume " + this.title);
		super.onResume();
		// Runs a go that was deferred until the fragment resumed.
		if (bShouldPerformGo){
			performGo();
		}
	}

	@Override
	public void onPause() {
		Log.v(LOG_TAG,"onPause " + this.title);
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.v(LOG_TAG,"onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.v(LOG_TAG,"onDestroy " + this.title);
		if (mDownloadTask != null){
			mDownloadTask.cancel(true);
		}
		// Unbinds only while bound and resets the flag so a repeated call does not unbind twice.
		if (bBound) {
			getActivity().unbindService(mConnection);
			bBound = false;
        }
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mDownloadReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mStorageReceiver);
		super.onDestroy();
	}

	@Override
	public void performGo() {
		Log.v(LOG_TAG,"performGo");
		// Cleared first so a later onResume does not repeat this go.
		bShouldPerformGo = false;
		@SuppressWarnings("unchecked")
		HashMap<String,Object> go = (HashMap<String,Object>)(this.data.get("go"));
		Log.v(LOG_TAG,"go title " + this.title);
		Log.v(LOG_TAG,"go param " + go);
		Log.v(LOG_TAG,"go status " + this.currentStatus);
		nap.jsGo(go);				
		// A fragment already FULL only replays its done state and flushes updates queued while it
		// was hidden, without reloading the page.
		if (this.currentStatus == Status.FULL){
			nap.actionBarGoDone((HashMap<String,Object>)getData("godone"));
			if (getActivity() != null){
				emptyViewUpdateFridge();
				emptyStorageUpdateFridge();
				moreMenuRefresh();
			}

		}else if ((getData("content") == null) && go.containsKey("uri")){
			// The network request happens only when no content is cached and the go carries a uri.
			startDownload(go);
			App.gaSendScreen((String)(go.get("uri")));
		}else{
			// Cached content, or a go without a uri, is rendered straight away.
			this.currentStatus = Status.FULL;
			refreshView();
		}
	}

	@Override
	public void refresh() {
		Log.v(LOG_TAG,"refresh " + this.title);
		// Ignored during LOAD so an in-flight request is not restarted; clearing content makes the
		// next performGo take the download branch when the go has a uri.
		if (this.currentStatus != Status.LOAD) {
			this.currentStatus = Status.EMPTY;
			setData("content",null);
			go();
		}
	}

	public void refreshView(){
		Log.v(LOG_TAG,"refreshView");
		String content = (String) getData("content");
		content = App.storageParse(this.storageVars, "content",content);
		content = parseAppv(content);
		content = removeViewPort(content);
		// Offline pages get no base URL; online pages get a fixed base so relative links resolve
		// against it.
		if (App.offlineOn){
			webContent.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
		}else{
			webContent.loadDataWithBaseURL("http://mobile-tv.example", content, "text/html", "UTF-8", null);
		}
		
		nap.actionBarGoDone((HashMap<String,Object>)getData("godone"));
	}

	public void parseVarAndRefreshView(String var, String value){
		Log.v(LOG_TAG,"parseVarAndRefreshView: " + var);		
		HashMap<String,Object> param = new HashMap<String,Object>();
		param.put(var,value);
		String content = (String)getData("content");
		content = Helper.strReplace(content, param);
		// The substituted text is stored back, so later refreshView calls render it with the value
		// already filled in.
		setData("content", content);
		refreshView();
	}
	
	public void startDownload(HashMap<String,Object> go){
		// A new request replaces any running one.
		if (this.mDownloadTask != null) {
			this.mDownloadTask.cancel(true);
        }
		nap.enableLoading();
		// LOAD makes refresh a no-op until onPostExecute sets FULL.
		this.currentStatus = Status.LOAD;
		mDownloadTask = new LoadJsonTask();
		if (go.containsKey("method")){
			Log.v(LOG_TAG,"startDownload. method:"+go.get("method"));
			mDownloadTask.setMethod((String) go.get("method"));
		}
		if (go.containsKey("data")){
			Log.v(LOG_TAG,"startDownload. data:"+go.get("data"));
			mDownloadTask.setRequestData(go.get("data"));
		}
		mDownloadTask.execute((String)(go.get("uri")));
	}
	
	public void premiumThingDownload(String uri){
		Log.v(LOG_TAG,"premiumThingDownload: " + uri);
		// The id is the last path segment, e.g. ".../items/42" gives "42"; String.split drops
		// trailing empty strings, so "a/b/" gives "b", and a uri without slashes is used whole.
		String[] tmp = uri.split("/");
		String id = tmp[tmp.length-1];
		Intent intent = new Intent(getActivity(), SrvDownload.class);
		intent.putExtra("id", id);
		intent.putExtra("uri", uri);
		getActivity().startService(intent);
	}
	
	public void premiumThingDownloadCancel(String id){
		Log.v(LOG_TAG,"premiumThingDownloadCancel");
		// Before the binding completes the cancel is silently not sent.
		if (mService != null){
			try {
				// cancel message for the download service
				Message msg = Message.obtain(null,SrvDownload.MSG_DOWNLOAD_CANCEL,id);
				mService.send(msg);
			} catch (RemoteException e) {
				Log.v(LOG_TAG,e.getMessage());
			}
		}
	}
	
	public void premiumThingContent(HashMap<String,Object> param){
		Log.v(LOG_TAG,"premiumThingContent " + param);
		this.loaderNap = param;
		// restartLoader drops any earlier loader with this id and runs a fresh query with the
		// loaderNap just stored.
		getLoaderManager().restartLoader(LOADER_PREMIUM_CONTENT, null, this);
	}
	
	public void premiumThingList(HashMap<String,Object> param){
		Log.v(LOG_TAG,"premiumThingList " + param);
		this.loaderNap = param;
		// The list starts with the count query; onLoadFinished then starts the list loader.
		getLoaderManager().restartLoader(LOADER_PREMIUM_COUNT, null, this);
	}
	
	public void premiumThingRemove(HashMap<String, Object> param){
		Log.v(LOG_TAG,"premiumThingRemove " + param);
		PremiumRemoveTask mRemoveTask = new PremiumRemoveTask();
		mRemoveTask.setIdList((ArrayList<String>)param.get("content"));
		mRemoveTask.execute();
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links; the path must lie strictly below the base
	 * plus a separator, so the directory itself or a sibling such as "premium2" is refused, and an
	 * IOException also returns false so nothing is deleted.
	 */
	private boolean isInsidePremiumDir(File file){
		try {
			String base = premiumDir.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle param) {
		Log.v(LOG_TAG,"onCreateLoader. loaderId: " + loaderId + " param: " + param);
		String where = null;
		String[] whereArg = null;
		Uri uri = Uri.withAppendedPath(AppContentProvider.CONTENT_URI, "premiumthing");
		Uri.Builder builder = uri.buildUpon();
		// The count query appends a "count" path segment and takes no filter.
		if (loaderId == LOADER_PREMIUM_COUNT){
			builder.appendPath("count");
			uri = builder.build();
		}else if (loaderId == LOADER_PREMIUM_LIST){
			if (this.loaderNap.containsKey("limit")){
				builder.appendQueryParameter("limit",Integer.toString((Integer)this.loaderNap.get("limit")));
			}
			if (this.loaderNap.containsKey("offset")){
				builder.appendQueryParameter("offset",Integer.toString((Integer)this.loaderNap.get("offset")));
			}
			uri = builder.build();
		}else if (loaderId == LOADER_PREMIUM_CONTENT){
			if (this.loaderNap.containsKey("content")){
				@SuppressWarnings("unchecked")
				ArrayList<Integer> contentId = (ArrayList<Integer>)this.loaderNap.get("content");
				if (contentId != null){
					where = "premiumthing_id_content IN(" + TextUtils.join(",", contentId) + ")";
				}
				
			}
		}
		// Every query sorts the newest published item first.
		CursorLoader mLoader = new CursorLoader(getActivity(), uri, null, where, whereArg, "premiumthing_published DESC");
		return mLoader;
	}
	/**
	 * Removes items off the UI thread: per content id it cancels the download, deletes the file,
	 * image and database row, and returns the removed items marked for the page.
	 */
	public class PremiumRemoveTask extends AsyncTask<String,Void,HashMap<String,Object>>{
		ArrayList<String> idList;
		public void setIdList(ArrayList<String> list){
			this.idList = list;
		}
		@Override
		protected HashMap<String, Object> doInBackground(String... params) {
			HashMap<String,Object> updateViewMap = null;
			// A null list gives a null result, which onPostExecute ignores.
			if (this.idList == null){
				return null;
			}else{
				updateViewMap = new HashMap<String,Object>();
				for (int i = 0; i < this.idList.size(); i ++){
					Log.v(LOG_TAG, "removing: " + this.idList.get(i));
					//find in db
					Uri uri = Uri.withAppendedPath(AppContentProvider.CONTENT_URI, "premiumthing");
					Cursor cr = getActivity().getContentResolver().query(uri, null, "premiumthing_id_content=?", new String[]{this.idList.get(i)},null);
					if (cr.moveToFirst()){
						
						//cancel download
						premiumThingDownloadCancel(this.idList.get(i));
						// The row id keys both the row delete and the update map.
						Long id = cr.getLong(cr.getColumnIndex("_id"));
						//thing info
						JSONObject jsonThing;
						HashMap<String,Object> hmThing;
						try {
							jsonThing = new JSONObject(cr.getString(cr.getColumnIndex("premiumthing_data")));
							hmThing = (HashMap<String, Object>)HJSONfunctions.fromJson(jsonThing);
							hmThing.put("operation", "remove");
						} catch (JSONException e) {
							Log.e(LOG_TAG, e.getMessage());
							// Unparseable stored data skips the item, leaving its file and row in
							// place.
							continue;
						}
						//delete file
						try {
							File file = new File(premiumDir,jsonThing.getString("content"));
							if (isInsidePremiumDir(file) && file.exists()){
								Log.v(LOG_TAG, "delete file: " + file.getPath());
								file.delete();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						//delete img file
						try {
							Uri imgUri = Uri.parse(jsonThing.getString("img"));
							// For content "42" and img ".../cover.jpg" this is "42_cover.jpg"
							// inside premiumDir.
							File imgFile = new File(premiumDir,jsonThing.getString("content")+"_"+imgUri.getLastPathSegment());
							if (isInsidePremiumDir(imgFile) && imgFile.exists()){
								Log.v(LOG_TAG, "delete file: " + imgFile.getPath());
								imgFile.delete();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						//delete db
						uri = Uri.withAppendedPath(uri, Long.toString(id));
						getActivity().getContentResolver().delete(uri, null, null);
						
						// Marked with operation "remove" so the page can drop the item.
						updateViewMap.put(Long.toString(id),hmThing);
					}
				}
				return updateViewMap;
			}
		}
		@Override
		protected void onPostExecute(HashMap<String, Object> updateViewMap) {
			Log.v(LOG_TAG,"onPostExecute: " + updateViewMap);
			// An empty or null result does not touch the page.
			if (updateViewMap != null && updateViewMap.size() > 0){
				updateView(updateViewMap);
			}
		}
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Log.v(LOG_TAG,"onLoadFinished. arg0 " + loader + " size " + cursor.getCount());
		
		if (loader.getId() == LOADER_PREMIUM_COUNT){
			// An empty cursor leaves the previous count, and the list loader is started either
			// way.
			if (cursor.moveToFirst()){
				this.premiumThingCount = cursor.getLong(cursor.getColumnIndex("count"));
			}
			getLoaderManager().restartLoader(LOADER_PREMIUM_LIST, null, this);
		}else{
			// List and content results wait for the download service's task info before being sent
			// to the page.
			mHelper.getThingsWithAllInfo(loader.getId(),cursor);
		}
		
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		Log.v(LOG_TAG,"onLoaderReset. arg0 " + loader);
		
	}
	
	/**
	 * Turns a loader cursor into item JSON with a download state, then hands it to the page as the
	 * loader id requires.
	 */
	private class PremiumHelper {
		private Cursor cursor;
		private int loaderId;
		public void getThingsWithAllInfo(int loaderId,Cursor cursor){
			Log.v(LOG_TAG,"getThingsWithAllInfo");
			this.loaderId = loaderId;
			this.cursor = cursor;
			// When bound, the request is sent and the method returns; the reply broadcast calls
			// onReceiveTasksInfo with the tasks. When unbound or the send fails, states are built
			// with no tasks.
			if (mService != null){
				try {
					// ask the download service for its tasks info
					Message msg = Message.obtain(null,SrvDownload.MSG_SEND_INFO,null);
					mService.send(msg);
					return;
					
				} catch (RemoteException e) {
					Log.v(LOG_TAG,e.getMessage());
				}

			}
			onReceiveTasksInfo(null);
		}
		
		public void onReceiveTasksInfo(HashMap<String,Object> tasks){
			Log.v(LOG_TAG,"onReceiveTasksInfo: " + tasks);
			JSONArray items = new JSONArray();
			if (this.cursor != null && this.cursor.moveToFirst()){
				while (!this.cursor.isAfterLast()){
					try {
						JSONObject item = new JSONObject(this.cursor.getString(this.cursor.getColumnIndex("premiumthing_data")));
						Log.v(LOG_TAG,"item: " + item);
						Uri img = Uri.parse(item.getString("img"));
						// The remote image URL is replaced with the local image file path.
						item.put("img", "file://"+premiumDir.getPath() + "/" + this.cursor.getString(this.cursor.getColumnIndex("premiumthing_id_content")) + "_" + img.getLastPathSegment());
						// State order: a running task gives downloading (plus wait for state 1), a
						// missing directory gives downloadable, an existing non-empty file gives
						// ready, anything else downloadable.
						if (tasks != null && tasks.containsKey(item.getString("content"))){
							item.put("state", "downloading");
							int state = (Integer)tasks.get(item.getString("content"));
							// 1: task is waiting in the queue
							if (state == 1){
								item.put("state_info", "wait");
							}
						}else if (!premiumDir.exists()){
							item.put("state", "downloadable");
						}else{
							File pdf = new File(premiumDir,this.cursor.getString(this.cursor.getColumnIndex("premiumthing_id_content")));
							if (pdf.exists() && pdf.length() != 0){
								item.put("state", "ready");
							}else{
								item.put("state", "downloadable");
							}
						}
						items.put(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					this.cursor.moveToNext();
				}
			}
			if (this.loaderId == LOADER_PREMIUM_CONTENT){
				parseVarAndRefreshView((String)loaderNap.get("var"),items.toString());
			}else if (this.loaderId == LOADER_PREMIUM_LIST){
				// With count 25, limit 10 and offset 20 this builds
				// {all:25,limit:10,offset:20,rows:[...]}; keys are unquoted, so it is a JavaScript
				// literal, and a missing limit gives limit:null.
				String sResponse = "{all:"+premiumThingCount+",limit:"+loaderNap.get("limit")+",offset:";
				if (loaderNap.containsKey("offset")){
					sResponse += loaderNap.get("offset");
				}else{
					sResponse += "0";
				}
				sResponse += ",rows:" + items.toString() + "}";
				
				if (loaderNap.containsKey("var")){
					parseVarAndRefreshView((String)loaderNap.get("var"),sResponse);
				}else{
					// Without a var placeholder the list goes straight to the page function.
					webContent.loadUrl("javascript:neg.premiumthinglist(" + sResponse + ");");
				}
			}
		}
		
	}
	
	//downloadTask
	public class LoadJsonTask extends ApiBackend {
		@Override
		protected void onPostExecute(HashMap<String, Object> response) {

			boolean bShouldRefershView = true;
			// A null response ends loading and shows the offline dialog only while the activity is
			// alive.
			if (response == null) {
				currentStatus = FrgContentBase.Status.FULL;
				if (getActivity() != null && !getActivity().isFinishing()) {
					HashMap<String, Object> status = ((App) getActivity().getApplication()).getOfflineStatus();
					AlertDialog dialog = buildDialog(new AlertDialog.Builder(getActivity()), status);
					dialog.show();
				}
			} else {
				Log.v("ApiBackend", "response: " + response.get("nap"));
				currentStatus = FrgContentBase.Status.FULL;
				if (response.containsKey("more")){
					String content = (String)response.get("more");
					setData("more", content);
				}
				setData("content", response.get("content"));
				setData("godone", response.get("godone"));
				if (response.containsKey("nap")) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String,Object>> napRaw = (ArrayList<HashMap<String,Object>>)response.get("nap");
					// Each nap action runs against the WebView; list and content actions skip
					// refreshView because the loader result re-renders the page itself.
					for (int i = 0; i < napRaw.size(); i ++){
						HashMap<String,Object> map = napRaw.get(i);
						nap.run(map,webContent,getTag());
						if (map.get("action").equals("premiumthinglist") || map.get("action").equals("premiumthingcontent")){
							bShouldRefershView = false;
						}

					}
				}
				// The more menu is refreshed on every non-null response, before the page reload.
				moreMenuRefresh();
				if (bShouldRefershView){
					refreshView();
				}
			}

		}

		@Override
		public void onDialogNeutral() {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("restart", "0");
			nap.offlineOn(map);
			refresh();
		}

		@Override
		public void onDialogPositive() {
			refresh();
		}

		@Override
		public void onDialogNegative() {
			// Gives up and only hides the loading indicator.
			nap.disableLoading();
		}

	}
	
	protected void updateView(HashMap<String,Object> things){
		Log.v(LOG_TAG,"updateView. things:" + things);
		if (things != null){
			// A visible fragment sends all items in one page call; a hidden one stores them in the
			// fridge.
			if (isVisible()){
				JSONArray aJson = new JSONArray();
				for (String id : things.keySet()){
					@SuppressWarnings("unchecked")
					HashMap<String,Object> thing = (HashMap<String,Object>)things.get(id);
					try {
						JSONObject json = (JSONObject) HJSONfunctions.toJSON(thing);
						//reparse the image file uri
						if (json.has("img")){
							Uri img = Uri.parse(json.getString("img"));
							json.put("img", "file://"+premiumDir.getPath() + "/" + json.getString("content") + "_" + img.getLastPathSegment());
						}
						aJson.put(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// No call is made when no item converted to JSON.
				if (aJson.length() > 0){
					webContent.loadUrl("javascript:neg.premiumthingupdate(" + aJson + ");");
				}
			}else{
				if (this.viewUpdateFridge == null) this.viewUpdateFridge = new HashMap<String,Object>();
				for (String id : things.keySet()){
					@SuppressWarnings("unchecked")
					HashMap<String,Object> thing = (HashMap<String,Object>)things.get(id);
					this.viewUpdateFridge.put(id, thing);
				}
			}
		}
	}
	
	protected void updateView(String id,HashMap<String,Object> thing){
		// Hidden fragments store the update; the page sees it when performGo empties the fridge.
		if (!isVisible()){
			if (this.viewUpdateFridge == null) this.viewUpdateFridge = new HashMap<String,Object>();
			this.viewUpdateFridge.put(id, thing);
		}else{
			Log.v(LOG_TAG,"updateView. id:" + id + " thing:" + thing);
			try {
				JSONObject json = (JSONObject) HJSONfunctions.toJSON(thing);
				// The image path is rebuilt from the content id, as in PremiumHelper.
				if (json.has("img")){
					Uri img = Uri.parse(json.getString("img"));
					json.put("img", "file://"+premiumDir.getPath() + "/" + json.getString("content") + "_" + img.getLastPathSegment());
				}
				JSONArray things = new JSONArray();
				things.put(json);
				webContent.loadUrl("javascript:neg.premiumthingupdate(" + things + ");");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	protected void emptyViewUpdateFridge(){
		if (this.viewUpdateFridge != null){
			// The field is cleared before the replay so updateView on a hidden view fills a new
			// map, not the one being read.
			HashMap<String,Object> fridge = this.viewUpdateFridge;
			this.viewUpdateFridge = null; // replayed once; a hidden view fridges them again
			updateView(fridge);
		}
	}
	
}
