/*
 * Obtains a GCM registration id, keeps it in default shared preferences, reports it to a backend
 * over HTTP, and turns incoming push messages into system notifications or download-service
 * starts. init checks device and manifest, restores cmtCurrent from preferences, then either asks
 * GCM to register or compares the existing id through checkCmtAndPrefs; onRegistered makes the
 * same comparison and then calls backendRegister. The static cmtCurrent and cmtNew carry state
 * between these calls: a differing id waits in cmtNew, is sent as cmtnew, and replaces cmtCurrent
 * in memory and preferences only when onBackendRegistered is called. onMessage picks an action
 * from the type extra; notification fetches an optional thumbnail and probes the default text
 * color once.
 */
package net.zalsarix.tv;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import androidx.core.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.zalsarix.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG					= "GCMIntentService";
	private static final String CMT_CURRENT_KEY		= "cmtCurrent";
	
	/**
	 * Last id written to preferences; static, so every instance and caller in the process sees the
	 * same value.
	 */
	public static  String 		cmtCurrent	= "";
	/**
	 * Id reported by GCM that differs from cmtCurrent and is not yet confirmed by the backend;
	 * empty means no change is pending.
	 */
	private static String 		cmtNew		= "";
	/**
	 * Stays null until extractColors finds a color; it is an instance field, so a new service
	 * instance probes again.
	 */
	private Integer notification_text_color 		= null;
	/**
	 * Marker text used as the title of a probe notification so recurseGroup can recognise the
	 * title TextView by its text.
	 */
	private final String COLOR_SEARCH_RECURSE_TIP 	= "SOME_SAMPLE_TEXT";


	/**
	 * The sender id given to the base class must match the one passed to GCMRegistrar.register in
	 * init.
	 */
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}
	
	
	public static void init(Context ctx) {
		final String funcName = "init";
		
		Log.v(TAG, funcName);

	    // Each check logs and returns on failure, so nothing is registered and preferences are
	    // left untouched.
	    try {GCMRegistrar.checkDevice(ctx);}
	    catch (UnsupportedOperationException e) {
	    	Log.e(TAG, "UnsupportedOperationException - device does not support GCM");
	    	e.printStackTrace();
	    	return;
	    }

	    try {GCMRegistrar.checkManifest(ctx);}
	    catch (IllegalStateException e) {
	    	Log.e(TAG, "IllegalStateException - app manifest not support GCM");
	    	e.printStackTrace();
	    	return;
	    }
		
	    // Restoring before checkCmtAndPrefs matters: with cmtCurrent still empty, the comparison
	    // would take the save branch and overwrite the stored id.
	    cmtCurrent = PreferenceManager.getDefaultSharedPreferences(ctx).getString(CMT_CURRENT_KEY, "");					// restore stored token
	    String cmt = GCMRegistrar.getRegistrationId(ctx);																	// check if already registered
	      
	    // Registration completes asynchronously, and the id then arrives in onRegistered.
	    if ( cmt.equals("") ) GCMRegistrar.register(ctx, "YOUR_GCM_SENDER_ID"); 											// not registered -> register with Sender ID
	    else {
	    	Log.v(TAG, "Already registered: " + cmt);
	    	
	    	checkCmtAndPrefs(ctx, cmt);
	    	
	    	/** also check if still registered on backend */
	    	if ( ! GCMRegistrar.isRegisteredOnServer(ctx)) {
	    		Log.v(TAG, "isRegisteredOnServer: false, trying to register on backend again...");
	    		// Sends whatever cmtCurrent and cmtNew checkCmtAndPrefs just left, so a changed id
	    		// is reported together with the old one.
	    		backendRegister(ctx);
	    	}
	    }

	}
	
	
	/**
	 * Three cases: stored id empty, so GCM id "A" is saved at once; stored "A" and GCM "B", so
	 * cmtNew becomes "B" while cmtCurrent stays "A" until the backend confirms; equal ids, so any
	 * pending cmtNew is cleared.
	 */
	public static void checkCmtAndPrefs(Context ctx, String cmt) {
		if ( cmtCurrent.equals("") ) {
			Log.v(TAG, "checkPrefs: cmtCurrent empty in prefs, saving cmt");
			
			cmtCurrent = cmt;
			
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
			editor.putString(CMT_CURRENT_KEY, cmtCurrent);
			// commit writes synchronously, so the id is on disk before this method returns.
			editor.commit();
		}
		else if ( ! cmtCurrent.equals(cmt) ) {
			Log.v(TAG, "checkPrefs: new gcm cmt detected");
			
			cmtNew = cmt;
		}
		else {
			Log.v(TAG, "checkPrefs: current cmt same as gcm cmt, set cmtNew empty");
			
			cmtNew = "";
		}
	}
	
	
	public static void backendRegister(Context context) {
		final String funcName = "backendRegister";
		
		Log.v(TAG, funcName);
		
		if ( ! cmtNew.equals("") ) Log.v(TAG, "cmtNew not empty (update)");
		
	    // cmtnew is empty when no change is pending; the trailing timestamp makes each request URL
	    // differ between calls.
	    String 	url 		= 
	    		"http://mobile-tv.example/module_cloudMsg/register?" +
	    		"os=android" +
	    		"&bid=net.zalsarix.tv" +
	    		"&cmt=" + cmtCurrent +
	    		"&cmtnew=" + cmtNew +
	    		"&env=" + App.ENV +
	    		"&appv=" + App.APP_VERSION +
				"&osv=" + Build.VERSION.SDK_INT +
				"&channel=mobile-tv" +
	    		"&" + System.currentTimeMillis();

		// The second argument labels the request kind for GCMBackend.
		new GCMBackend(context).execute(url, "register");
	}
	
	/**
	 * Promotes cmtNew only when it is non-empty and differs: current "A" with new "B" becomes
	 * current "B", new empty, and the preference is rewritten.
	 */
	public static void onBackendRegistered(Context ctx) {
		final String funcName = "onBackendRegistered";
		Log.v(TAG, funcName);

		if ( ! cmtNew.equals("") ) {
			if ( ! cmtNew.equals(cmtCurrent) ) {
				Log.v(TAG, "saving cmtNew as cmtCurrent");

				cmtCurrent = cmtNew;
				cmtNew = "";

				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		    	editor.putString(CMT_CURRENT_KEY, cmtCurrent);
		    	editor.commit();
			}
			else {
				Log.v(TAG, "cmtNew was same as cmtCurrent, setting empty");
				cmtNew = "";
			}
		}
		else {
			Log.v(TAG, "cmtNew was empty, no change");
		}
	}
	
	
	@Override
	protected void onRegistered(Context ctx, String cmt) {
		final String funcName = "onRegistered";
		Log.v(TAG, funcName + ": regId = " + cmt);

		// Fills cmtNew when GCM handed out a different id, so backendRegister reports both the old
		// and the new one.
		checkCmtAndPrefs(ctx, cmt);
		
		/** register to backend service */
		backendRegister(ctx);
	}
	
	@Override
	protected void onUnregistered(Context context, String cmt) {
		final String funcName = "onUnregistered";
		Log.v(TAG, funcName + ": regId = " + cmt);
		
		/** unregister on backend */
	    String 	url 		= 
	    		"http://mobile-tv.example/module_cloudMsg/unregister?" +
	    		"os=android" +
	    		"&bid=net.zalsarix.tv" +
	    		"&cmt=" + cmt +
	    		"&env=" + App.ENV +
	    		"&osv=" + Build.VERSION.SDK_INT +
				"&" + System.currentTimeMillis();
	    // Reports the id that GCM passed in, not cmtCurrent, and leaves the stored preference
	    // unchanged.
	    new GCMBackend(context).execute(url, "unregister");
	}

	
	@Override
	protected void onMessage(Context context, Intent intent) {
		// Assumes the intent carries extras; with none, getExtras returns null and this line
		// throws.
		Log.v(TAG, "onMessage, intent: " + intent.getExtras().toString());
	    
	    /* check intent values */
	    String type		= intent.getStringExtra("type");		if (type == null) type = "info";		if (type.equals("")) type = "info";
	    // type has already defaulted to "info" when missing or empty; the other extras default to
	    // empty strings so later equals calls never see null.
	    String message	= intent.getStringExtra("message"); 	if (message == null) message = "";
	    String thumb	= intent.getStringExtra("thumb");  		if (thumb == null) thumb = "";
	    String gonext	= intent.getStringExtra("gonext"); 		if (gonext == null) gonext = "";

	    String title	= intent.getStringExtra("title");  		if ((title == null) || (title.equals(""))) title = getString(R.string.app_name);
	    // An empty or missing content falls back to message, so the expanded text always has
	    // something when message is set.
	    String content	= intent.getStringExtra("content");  	if (content == null) content = ""; 		if (content.equals("")) content = message;
	    String count	= intent.getStringExtra("count");  		if (count == null) count = "";
	    
	    if (type.equals("link")) {
	    	String link	= intent.getStringExtra("link");  		if (link == null) link = "";
	    	
			if (! link.startsWith("http://") && ! link.startsWith("https://")) link = "http://" + link;
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			// NEW_TASK is needed because the activity is started from a non-activity context.
			browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
	    	notification(context, title, message, content, count, browserIntent, thumb, false);
	    }
	    else if (type.equals("info") || type.equals("pm")) {
	    	// SINGLE_TOP with CLEAR_TOP reuses a running ActMain, and the extras tell it the
	    	// launch came from a cloud message.
	    	Intent targetIntent = new Intent(context, ActMain.class);
	    	targetIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    	targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	targetIntent.putExtra("source", "cloudMsg");
	    	targetIntent.putExtra("type", type);
	    	targetIntent.putExtra("gonext", gonext);
	    	
	    	notification(context, title, message, content, count, targetIntent, thumb, false);
	    }
	    else if (type.equals("nst")) {
	    	// content is expected to be a JSON object keyed by region, e.g. {"eu":"42"} with saved
	    	// region "eu" gives id "42". With no saved region the "default" extra is used; a
	    	// region missing from the JSON leaves the id null and nothing happens. Parse errors
	    	// return quietly.
	    	JSONObject	nstsJSON = null;
	    	String 		nstID = null;
	    	
	    	try {nstsJSON = new JSONObject(content);}
	    	catch (JSONException e) {e.printStackTrace(); return;}
	    	
	    	if (nstsJSON != null) {
	    		String savedRegion = (String) App.storageGet("premium_region");
	    		
	    		if (savedRegion == null) nstID = intent.getStringExtra("default");
	    		else if (nstsJSON.has(savedRegion)) {
	    			try {
	    				nstID = nstsJSON.getString(savedRegion);
	    			}
	    			catch (JSONException e) {e.printStackTrace(); return;}
	    		}
	    	}
	    	
	    	if (nstID != null) {
	    		// The download service handles this case; no notification is shown here.
	    		Intent i = new Intent(this, SrvDownload.class);
	    		i.putExtra("action", "nst");
	    		i.putExtra("id", nstID);
	    		i.putExtra("gonext", gonext);
	    		i.putExtra("title", title);
	    		startService(i);
	    	}
	    }
	}


	/**
	 * Deleted-message counts are ignored.
	 */
	@Override protected void onDeletedMessages(Context context, int total) {}

	@Override
	public void onError(Context context, String errorId) {
		final String funcName = "onError";
		Log.e(TAG, funcName + ": " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		final String funcName = "onRecoverableError";
		
		Log.v(TAG, funcName + ": " + errorId);
	    // Leaves the retry decision to the base class.
	    return super.onRecoverableError(context, errorId);
	}

	

/** ========== notification ========== ========== ========== ========== ========== ========== */	
	
    public void notification(Context context, String title, String message, String content, String count, Intent targetIntent, String thumb, boolean quiet) {
    	final String funcName = "notification";
		Log.v(TAG, funcName);
    	
        // Request code 0 with FLAG_UPDATE_CURRENT means all notifications share one PendingIntent
        // whose extras are replaced by the newest target.
        PendingIntent 	pIntent 		= PendingIntent.getActivity(context, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);		// create pIntent
        int 			currentapiVersion 	= android.os.Build.VERSION.SDK_INT;

    	// Must run before the color is read below.
    	extractColors();

		RemoteViews 	contentView			= new RemoteViews(getPackageName(), R.layout.notification);
		contentView.setTextViewText(R.id.text, 	content);
		contentView.setTextViewText(R.id.title, title);
		
		// Covers the case where the probe found no marker text, so the color is still null.
		if ( notification_text_color == null) notification_text_color = Color.BLACK;

		contentView.setTextColor(R.id.text, notification_text_color);
		contentView.setTextColor(R.id.title, notification_text_color);
        
        NotificationCompat.Builder nb;
        
    	nb = new NotificationCompat.Builder(context)
			.setContentTitle(title)
			.setContentText(content)
			.setSmallIcon(R.drawable.ic_notification)
			.setTicker(message)
			.setContentIntent(pIntent)
			.setAutoCancel(true);

		nb.setStyle(new NotificationCompat.BigTextStyle()
			.setBigContentTitle(title)
			.bigText(content));
        
        // A count such as "3" shows as the notification number; non-numeric text is logged and
        // skipped.
        if (! count.equals("")) {
        	try {nb.setNumber(Integer.parseInt(count));}
            catch (Exception e) {Log.e(TAG, "count parse error!");}
        }
        
        if (! thumb.equals("")) {
			// Downloads the thumbnail synchronously on the calling thread; a null stream or an
			// undecodable image leaves the notification without a large icon.
			InputStream instream = getInputStream(thumb);
	        if (instream != null) {
			    Bitmap bmp = BitmapFactory.decodeStream(instream);
			    if (bmp != null) {
			    	nb.setLargeIcon(bmp);
			    	
					contentView.setImageViewBitmap(R.id.image, bmp);
			    }
	        }
        }

        Notification noti 							= nb.build();
        NotificationManager notificationManager		= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        noti.flags									= noti.flags | Notification.FLAG_AUTO_CANCEL;
        
        Log.v(TAG, "quiet: " + (quiet ? "TRUE" : "FALSE"));
        
        // Sound and lights are added only when quiet is false; both callers here pass false.
        if ( ! quiet ) {
			noti.defaults				= noti.defaults | Notification.DEFAULT_SOUND;
			noti.defaults				= noti.defaults | Notification.DEFAULT_LIGHTS;
        }
        
        // custom layout only on pre-Jelly Bean devices
        if (currentapiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) noti.contentView = contentView;

        // Fixed id 0, so each new message replaces the previous notification.
        notificationManager.notify(0, noti);

    }
    
    
	/**
	 * Scans children in order for a TextView whose text equals the marker and copies its default
	 * color. The first nested ViewGroup reached ends the scan with that subtree's result, so later
	 * siblings are not examined.
	 */
	private boolean recurseGroup(ViewGroup gp) {
        final int 	count = gp.getChildCount();
        TextView 	text;
        String 		szText;
        
         for (int i = 0; i < count; ++i) {
                 if (gp.getChildAt(i) instanceof TextView) {
                         text = (TextView) gp.getChildAt(i);
                         szText = text.getText().toString();
                         
                         if (this.COLOR_SEARCH_RECURSE_TIP.equals(szText)) {
                                 // We found it!
                        	 notification_text_color = text.getTextColors().getDefaultColor();
                        	 
                             final DisplayMetrics 	metrics 	= new DisplayMetrics();
                             WindowManager 			systemWM	= (WindowManager) getSystemService(WINDOW_SERVICE);
                             systemWM.getDefaultDisplay().getMetrics(metrics);
                             return true;
                         }
                 } 
                 else if (gp.getChildAt(i) instanceof ViewGroup) {
                         return recurseGroup((ViewGroup) gp.getChildAt(i));
                 }
         }
         
         return false;
	}

	/**
	 * Builds a throwaway notification titled with the marker, inflates its contentView into a
	 * temporary LinearLayout and searches it. Any exception during this falls back to black; if no
	 * match is found the field stays null, and the next call probes again.
	 */
	private void extractColors() {
	        ViewGroup localView;
	        
	        if (notification_text_color == null) { // read the default notification text color once
	                try {
	                        final Notification 		ntf 		= new NotificationCompat.Builder(this)
	                        		.setContentTitle(this.COLOR_SEARCH_RECURSE_TIP)
	                        		.setContentText("Utest")
	                        		.build();
	                        final LinearLayout 		group		= new LinearLayout(this);
	                        localView = (ViewGroup) ntf.contentView.apply(this, group);
	                        recurseGroup(localView);
	                        // Detaches the inflated probe views from the temporary layout.
	                        group.removeAllViews();
	                }
	                catch (Exception e) {
	                        // Not much we can do here... Let's go  for safe values
	                	notification_text_color = Color.BLACK;
	                }
	        }
	}
	
	
/** ========== downloading ========== ========== ========== ========== ========== ========== */
	
    public static InputStream getInputStream(String urlString) {
    	final String funcName = "getInputStream";
    	Log.v(TAG, funcName);
    	
    	// Returns null on any exception, so callers check for null; a stream that is returned
    	// stays open for the caller to read.
    	InputStream iStream = null;
    	
    	try {
		    URL urlo							= new URL(urlString);
		    HttpURLConnection urlConnection 	= (HttpURLConnection) urlo.openConnection();
		    urlConnection.connect();
		    iStream = urlConnection.getInputStream();    
    	}
    	catch (Exception e) {
    		Log.e(TAG, "getInputStream URL exception");
    		e.printStackTrace();
    	}
    	
    	return iStream;
    }
	
}
