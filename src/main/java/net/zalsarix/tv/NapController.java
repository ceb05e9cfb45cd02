package net.zalsarix.tv;

import android.util.Base64;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import net.zalsarix.util.HJSONfunctions;
import net.zalsarix.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class NapController {
	
	public abstract boolean run(HashMap<String, Object> data, View v, String sType);
	public abstract void processNap(ArrayList<HashMap<String,Object>> napTree);
	public abstract void enableLoading();
	public abstract void disableLoading();
	
	public abstract void showContent();
	public abstract void dismissSplashShowContent();
	public abstract void menuGo(HashMap<String, Object> param);
	public abstract void menuGoDone(HashMap<String, Object> param);
	public abstract void jsGo(HashMap<String, Object> param);
	public abstract void actionBarGoDone(HashMap<String, Object> param);
	public abstract void httpBrowser(String url);
	public abstract void tel(String sPhone);
	public abstract void mailTo(String mailTo);
	public abstract void offlineOn(HashMap<String, Object> param);

	public ArrayList<HashMap<String,Object>> decode(String url) {
		// The list starts empty, so invalid UTF-8 or JSON returns an empty list after the stack
		// trace is printed.
		ArrayList<HashMap<String,Object>> generalNap = new ArrayList<HashMap<String,Object>>();
		// Every occurrence of the prefix is removed; what remains must be Base64 text of a JSON
		// array, and a Base64 error is not caught here.
		url = url.replace("neg://nap/", "");
		Log.v("NAP", url);
        // Returns the decoded bytes 
        byte[] data = Base64.decode(url, Base64.DEFAULT); 
        try { 
			JSONArray json = new JSONArray(new String(data, "UTF-8")); 
			generalNap = HJSONfunctions.arrayToList(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return generalNap;
	}
}
