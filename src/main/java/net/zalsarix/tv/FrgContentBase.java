/*
 * Base for the content fragments: it owns the WebView, the data map (go, content, godone, more),
 * and the page bridge. go() runs performGo at once or sets a flag for onResume. Storage broadcasts
 * become storageUpdate calls, which push changed values into the page through neg.storageupdate
 * when visible, or park them in storageUpdateFridge until emptyStorageUpdateFridge. The page's
 * formattach calls go to a lazily made Formattach, and its results come back through
 * neg.formattachreply.
 */
package net.zalsarix.tv;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;

import net.zalsarix.util.HJSONfunctions;
import net.zalsarix.util.Helper;
import net.zalsarix.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * frg_content-prototype with base features
 */
public abstract class FrgContentBase extends Fragment implements IntContent {
	public static final String LOG_TAG = "FrgContentBase";

	protected WebView webContent;
	public Status currentStatus = Status.EMPTY;
	protected NapController nap;
	protected String title = null;

	/**
	 * Keys used here: go, content, godone and more.
	 */
	protected HashMap<String, Object> data = new HashMap<String, Object>(); // actual data holder (go==uri-request, content, godone)

	/**
	 * Replaced by storageVar; used to fill page and menu templates and to group incoming updates.
	 */
	protected HashMap<String, Object> storageVars = new HashMap<String, Object>();
	/**
	 * Updates held back while the fragment is hidden; null when none are pending.
	 */
	protected HashMap<String, Object> storageUpdateFridge = null;

	protected boolean bShouldPerformGo = false;

	/**
	 * Created on the first formattach call; also handed to post downloads.
	 */
	protected Formattach formattach = null;

	protected BroadcastReceiver mStorageReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			Log.v(LOG_TAG, "msg:"+ intent.getExtras());

			// Only "set" and "add" messages carrying vars are applied; the "message" extra must be
			// present.
			if((intent.getStringExtra("message").equals("set") || intent.getStringExtra("message").equals("add"))
					&& intent.hasExtra("vars")) {
				FrgContentBase.this.storageUpdate((HashMap<String, Object>) intent.getExtras().get("vars"));
			}
		}
	};


	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public void initWebContent(){

		this.webContent.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		this.webContent.getSettings().setUseWideViewPort(false);
		this.webContent.getSettings().setJavaScriptEnabled(true);
		this.webContent.getSettings().setAllowFileAccess(true);
		// Reads nap and the tag at this point, so setNap must run before the view is created.
		this.webContent.setWebViewClient(new AppWebClient(this.nap, this.getTag()));
		this.webContent.setWebChromeClient(new WebChromeClient());
		this.webContent.bringToFront();
		this.webContent.setTag("content");
		this.webContent.requestFocus(View.FOCUS_DOWN);


		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.webContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		}

	}


	/**
	 * set current go-parameter to the content, Download or "show" from storage
	 */
	public void go(){
		if(this.isResumed()){ this.performGo(); } else { this.bShouldPerformGo = true; }
	}


	/**
	 * Reload content
	 */
	public void refresh(){ }


	/**
	 *	return prepared data
	 */
	public Object getData(String key){
		// Missing keys and keys stored with null both give null.
		return this.data.containsKey(key) ? this.data.get(key) : null;
	}
	public void setData(String key, Object val){
		this.data.put(key, val);
	}


	/**
	 *	set the instance of the nap-controller
	 */
	public void setNap(NapController nap){
		this.nap = nap;
	}


	public void setTitle(String title){
		this.title = title;
	}

	public String getTitle(){
		return this.title;
	}


	/**
	 * refresh the more-menu from current data
	 */
	public void moreMenuRefresh(){
		Log.v(LOG_TAG, "moreMenuRefresh");

		// Without "more" data the menu is refreshed with an empty string; the activity must be an
		// ActMain.
		String more = "";
		if(this.data.containsKey("more")){
			more = App.storageParse(this.storageVars, "more", (String) this.data.get("more"));
		}

		((ActMain)this.getActivity()).moreMenuRefresh(more, this.getTag());
	}





	public void showContent(){
	}

	/**
	 * callback from javascript to show modal alert
	 */
	public void showAlert(HashMap<String, Object> params){
		// The single neutral button only dismisses the dialog.
		new AlertDialog.Builder(FrgContentBase.this.getActivity())
			.setTitle((String) params.get("title"))
			.setMessage((String) params.get("text"))
			.setNeutralButton((String) params.get("button"), null)
			.create()
			.show();
	}




	/**
	 * replace the app version tag
	 */
	public String parseAppv(String body){
		// neg-tag: {neg.appv}
		if(body != null){
			HashMap<String, Object> replace = new HashMap<String, Object>();
			// Only the {neg.appv} tag is mapped, to the app version.
			replace.put("{neg.appv}", App.APP_VERSION);

			body = Helper.strReplace(body, replace);
		}

		return body;
	}


	/**
	 *  remove the viewport meta tag
	 */
	public String removeViewPort(String body){
		// Applies only below Honeycomb; the pattern matches self-closing tags like <meta
		// name="viewport" content="x"/>, and a tag without "/>" is left in place.
		if(body != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { // only for android < 3
			String pattern_k = "<meta.*?name=\"viewport\".*?/>";
			body = body.replaceAll(pattern_k, "");
		}
		return body;
	}


	/**
	 * run javascript in the webview
	 */
	public void runJs(HashMap<String,Object> params){
		// A null url loads nothing.
		String url = Helper.prepareRunJsUri(params);

		if(url != null){ this.webContent.loadUrl(url); }
	}




	/**
	 * storage
	 */
	public void storageVar(HashMap<String, Object> params){
		Log.v(LOG_TAG, "storageVar: var"+ params);

		// An empty map is ignored, so the previous variables stay.
		if(params.size() != 0){
			this.storageVars = params;
		}
	}


	public void storageUpdate(HashMap<String, Object> params_raw){
		Log.v(LOG_TAG, "storageUpdate: "+ params_raw);

		// Groups the changed values by the template they feed, content or more.
		HashMap<String, Object> params_grouped = App.storageGroupVarsByTarget(this.storageVars, params_raw);

		if(this.data.containsKey("content") && params_grouped.containsKey("content")){

			HashMap<String,Object> group = (HashMap<String,Object>) params_grouped.get("content");
			if(group != null){
				// Null values become "" so the page gets a string for each key.
				for (String key : group.keySet()) {
					Object val = group.get(key);
					if(val == null){ group.put(key, ""); }
				}
			}

			// When the fragment is hidden, the fridge merges updates, and a later value for a key
			// overwrites an earlier one.
			if(this.isVisible()){ // otherwise execute later
				//js usage example:
				//neg.storageupdate({
				//		'locationTab_1[lat]':'47.817368',
    			//		'test':'1'
				//});

				try {
					final JSONObject json = (JSONObject) HJSONfunctions.toJSON(group);

					// make sure we're on uithread, otherwise javascript may not work
					if(Looper.myLooper() == Looper.getMainLooper()) {
						this.webContent.loadUrl("javascript:neg.storageupdate("+ json +");");
					} else {
						this.getActivity().runOnUiThread(new Runnable() {
							@Override public void run() {
								FrgContentBase.this.webContent.loadUrl("javascript:neg.storageupdate("+ json +");");
							}
						});
					}
					Log.v(LOG_TAG, "josn: javascript:neg.storageupdate("+ json +");");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			else{ // "fridge" for storageupdates (later)
				if(this.storageUpdateFridge == null){
					this.storageUpdateFridge = new HashMap<String, Object>();
				}
				for (String key : group.keySet()) {
					this.storageUpdateFridge.put(key, group.get(key));
				}
			}
		}


		// more data:
		if(this.data.containsKey("more") && params_grouped.containsKey("more")){
			HashMap<String,Object> group = (HashMap<String,Object>) params_grouped.get("more");
			((ActMain) this.getActivity()).moreMenuStorageUpdate(group);
		}
	}


	protected void emptyStorageUpdateFridge(){
		// Everything held is sent in one call and the fridge is then reset to null.
		if(this.storageUpdateFridge != null){
			try {
				final JSONObject json = (JSONObject) HJSONfunctions.toJSON(this.storageUpdateFridge);
				this.webContent.loadUrl("javascript:neg.storageupdate("+ json +");");
				Log.v(LOG_TAG, "storageupdate: javascript:neg.storageupdate("+ json +");");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			this.storageUpdateFridge = null;
		}
	}




	/**
	 * formattach data stuff
	 */
	public void formattach(HashMap<String,Object> params){
		if(formattach == null){ formattach = new Formattach(this); }

		Object json = null;
		try {
			Object formattach_ret = formattach.formattach(params);

			// check if no-reply
			if(formattach_ret instanceof String && formattach_ret.equals("no-reply")){
				Log.v(LOG_TAG, "formattach - no-reply");
				return;
			}

			// If conversion fails, json stays null and the page gets null.
			json = HJSONfunctions.toJSON(formattach_ret);
		}
		catch (JSONException e) {
			Log.e(LOG_TAG, "JSONException");
			e.printStackTrace();
		}

		// send: neg.formattachreply(formattach_ret);
		this.formattachReply(json);
	}
	public void formattachReply(Object json) {
		Log.v(LOG_TAG, "formattachReply: " + json);
		// The value is joined as text, so null becomes neg.formattachreply(null).
		this.webContent.loadUrl("javascript:neg.formattachreply(" + json + ");");
	}


	/**
	 * onActivityResult */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(LOG_TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);

		// Results arriving before any formattach call are dropped.
		if (this.formattach != null) {
			this.formattach.onActivityResult(requestCode, resultCode, data);
		}
	}

	public enum Status{
		EMPTY,
		LOAD,
		FULL
	}
}
