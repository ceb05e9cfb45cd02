/*
 * Shows a scrollable list of thumbnails below an HTML header and above a footer, filling both from
 * a JSON download. performGo picks one of three paths from the current status: redisplay data
 * already held, start a LoadJsonTask download, or render straight away. When a download finishes,
 * the task stores content, godone and the thumb list, and refreshView then loads the HTML into the
 * header WebView and the list into the adapter. The header page reports its own height through the
 * JavaScript bridge, and the WebView is resized on the UI thread.
 */
package net.zalsarix.tv;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.imgcache.ImageCache;
import com.google.imgcache.ImageFetcher;

import java.util.ArrayList;
import java.util.HashMap;

import net.zalsarix.util.Log;

public class FrgThumb extends FrgContentBase {

	public static final String LOG_TAG = "FrgThumb";
	
	private ListView lvList;

	private LoadJsonTask mDownloadTask = null;
	
	private AdpThumb mAdapter;
	private ImageFetcher mImageFetcher;
	/**
	 * Static, so every instance of this fragment shares the last loaded title and thumb list;
	 * LoadJsonTask writes thumbList and refreshView reads it.
	 */
	public static String sTitle;
	public static ArrayList<HashMap<String, Object>> thumbList;

	private LinearLayout header;
	private LinearLayout footer;

	/**
	 * Last applied header WebView height in pixels, 0 until the page first reports one; it lets
	 * setWebViewHeight skip layout changes when nothing moved.
	 */
	private int webContentHeight = 0;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreateView " + title);
		View view = inflater.inflate(R.layout.frg_thumb, container, false);
		
		// Inflated without a parent because the ListView takes them as its own header and footer
		// rows below.
		header = (LinearLayout) inflater.inflate(R.layout.thumb_header, null, false);
		footer = (LinearLayout) inflater.inflate(R.layout.thumb_footer, null, false);
		
		webContent = (WebView) header.findViewById(R.id.content);
		// Exposes the bridge to page scripts as the global "Android", so the header page can call
		// Android.height(...).
		webContent.addJavascriptInterface(new JavaScriptInterface(), "Android");
		initWebContent();
		
		// Starts empty; refreshView fills it. mImageFetcher is already set, because onCreate runs
		// before onCreateView.
		mAdapter = new AdpThumb(getActivity(), new ArrayList<HashMap<String, Object>>(), mImageFetcher);

		// The footer is sized to the adapter's grid width so it lines up with the thumbnail rows;
		// onConfigurationChanged repeats this after the grid is recalculated.
		LinearLayout footerHolder = (LinearLayout) footer.findViewById(R.id.holder);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) footerHolder.getLayoutParams();
		params.width = mAdapter.getHolderWidth();
		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		footerHolder.setLayoutParams(params);		
		
		lvList = (ListView) view.findViewById(R.id.list);
		// Both are added as non-selectable and before setAdapter, which older Android versions
		// require for header and footer views.
		lvList.addHeaderView(header, null, false);
		lvList.addFooterView(footer, null, false);
		lvList.setAdapter(mAdapter);
		// Stays hidden until showContent is called.
		lvList.setVisibility(View.INVISIBLE);
		
	    return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreate " + title);
		super.onCreate(savedInstanceState);
		
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), "imgcache");
        // Lets the memory cache use a quarter of the app's available memory.
        cacheParams.setMemCacheSizePercent(0.25f);
        
		mImageFetcher = new ImageFetcher(getActivity(), 0);
		mImageFetcher.setLoadingImage(R.drawable.dummy);
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
	}
	
	@Override
	public void onStart() {
		Log.v(LOG_TAG, "onStart");
		super.onStart();
		
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mStorageReceiver, new IntentFilter("net.zalsarix.tv.storage"));
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Undoes the exit-early flag set in onPause so image loading resumes.
		mImageFetcher.setExitTasksEarly(false);

		// Runs a navigation that was requested while the fragment was not resumed.
		if (bShouldPerformGo) {
			performGo();
		}
	}

	@Override
	public void onStop() {
		Log.v(LOG_TAG, "onStop");
		super.onStop();
		
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mStorageReceiver);
	}
	
	@Override
	public void onDestroy() {
		Log.v(LOG_TAG, "onDestroy " + title);
		super.onDestroy();
	
		mImageFetcher.closeCache();
	}
	
	@Override
	public void onPause() {
		Log.v(LOG_TAG, "onPause " + title);
		super.onPause();
		
		// Unpauses work so no loader thread stays blocked while exiting, stops pending image tasks
		// and writes the cache out.
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();

		if (mDownloadTask != null) {
			// A cancelled AsyncTask does not reach onPostExecute, so a paused fragment is not
			// updated by a late response.
			mDownloadTask.cancel(true);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		Log.v(LOG_TAG, "onConfigurationChanged");
		
		// Recomputes the grid for the new width; setting the adapter again rebuilds the rows.
		mAdapter.calculateGrid();
		lvList.setAdapter(mAdapter);
		lvList.invalidate();
		lvList.invalidateViews();
		
		LinearLayout footerHolder = (LinearLayout) footer.findViewById(R.id.holder);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) footerHolder.getLayoutParams();
		params.width = mAdapter.getHolderWidth();
		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		footerHolder.setLayoutParams(params);
	}
	
	@Override
	public void performGo() {
		// Cleared first so onResume does not repeat this call.
		bShouldPerformGo = false;
		@SuppressWarnings("unchecked")
		HashMap<String, Object> go = (HashMap<String, Object>) data.get("go");

		Log.v(LOG_TAG, "go title " + title);
		Log.v(LOG_TAG, "go param " + go);
		Log.v(LOG_TAG, "go status " + currentStatus);
		
		nap.jsGo(go);

		if (currentStatus == Status.FULL) {
			// data vorhanden
			nap.actionBarGoDone((HashMap<String, Object>) getData("godone"));
			
			emptyStorageUpdateFridge();
			moreMenuRefresh();
		} else if (getData("content") == null && go.containsKey("uri")) {
			// leer -> runterladen
			startDownload((String) go.get("uri"));

			App.gaSendScreen((String) go.get("uri"));
		} else {
			// Content is present but the status was not FULL, so it is rendered without
			// downloading.
			currentStatus = Status.FULL;
			refreshView();
		}
	}

	@Override
	public void refresh() {
		Log.v(LOG_TAG, "refresh " + title);
		// Refresh is ignored during a download. An EMPTY status and null content are what send
		// performGo down its download branch.
		if (currentStatus != Status.LOAD) {
			currentStatus = Status.EMPTY;
			setData("content", null);
			go();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void refreshView() {
		String content = (String) getData("content");
		// The HTML passes through storage substitution, the appv parser and viewport removal
		// before it is loaded.
		content = App.storageParse(storageVars, "content", content);
		content = parseAppv(content);
		content = removeViewPort(content);
		webContent.loadDataWithBaseURL("http://mobile-tv.example", content, "text/html", "UTF-8", null);
		
		mAdapter.setData(thumbList);
		mAdapter.notifyDataSetChanged();
		
		lvList.invalidate();

		// Set action bar title
		nap.actionBarGoDone((HashMap<String, Object>) data.get("godone"));
	}

	@Override
	public void showContent() {
		lvList.setVisibility(View.VISIBLE);
	}
	
	public class JavaScriptInterface {
		@JavascriptInterface
		public void height(final String height) {
			Log.v(LOG_TAG, "height from js: " + height);
			// getActivity is null once the fragment is detached, and then the height report is
			// dropped.
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
				        setWebViewHeight(Integer.parseInt(height));
					}
				});
			}
		}
	}
	
	public void startDownload(String api_url) {
		// Only one download runs at a time; a new request cancels the previous one.
		if (mDownloadTask != null)
			mDownloadTask.cancel(true);
		
		nap.enableLoading();
		
		currentStatus = Status.LOAD;
		Log.v(LOG_TAG, "startDownload " + api_url);
		mDownloadTask = new LoadJsonTask();
		mDownloadTask.execute(api_url);		
	}

	public class LoadJsonTask extends ApiBackend {
		@Override
		protected void onPostExecute(HashMap<String, Object> response) {
			// A null response means the download failed. The status goes back to EMPTY and the
			// offline dialog is shown only while the activity is alive and not finishing.
			if (response == null) {
				currentStatus	= FrgContentBase.Status.EMPTY;
				
				if (getActivity() != null && !getActivity().isFinishing()) {
					App app					= (App) getActivity().getApplication();
					HashMap<String, Object> status = app.getOfflineStatus();
					AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getActivity());
					AlertDialog dialog = buildDialog(dlgBuilder, status);
					dialog.show();
				}
			} else {
				currentStatus = FrgContentBase.Status.FULL;
				
		        // The "more" menu is stored raw, but ActMain receives it with storage variables
		        // already substituted.
		        if (response.containsKey("more")) {
		        	String content = (String) response.get("more"); 
		            setData("more", content);
		            
		            if (getActivity() != null)
		            	((ActMain)getActivity()).moreMenuRefresh(App.storageParse(storageVars, "more", content));
		        }

		        if (response.containsKey("title"))
		            sTitle = (String) response.get("title");

		        setData("content", response.get("content"));
		        setData("godone", response.get("godone"));
		        thumbList = (ArrayList<HashMap<String, Object>>) response.get("thumb");
		        
		        refreshView();
			}
		}

		@Override
		public void onDialogNeutral() {
			// Use cache
			HashMap<String, Object> m = new HashMap<String, Object>();
			m.put("restart", "0");
			nap.offlineOn(m);

			refresh();
		}
		
		@Override
		public void onDialogPositive() {
			// Retry
			refresh();
		}
		
		@Override
		public void onDialogNegative() {
			// Only the loading indicator is cleared; the status is already EMPTY from
			// onPostExecute.
			nap.disableLoading();
		}
	}
	
	public void setWebViewHeight(int height) {
		if (getActivity() != null) {
		    Resources resources = getActivity().getResources();
		    DisplayMetrics metrics = resources.getDisplayMetrics();
				
		    // Converts dp from the page to pixels using densityDpi/160. For example, 300 at 480
		    // dpi gives 300 × 3 = 900 px.
		    int px = (int) (height * (metrics.densityDpi / 160f));
		    
		    if (px != webContentHeight) {
		        Log.v(LOG_TAG, "setWebViewHeight");
		    	webContentHeight = px;
			    // -1 is MATCH_PARENT, so the header keeps the full list width and only its height
			    // changes.
			    webContent.setLayoutParams(new LinearLayout.LayoutParams(-1, webContentHeight));
		    }
		}
	    
	}
}
