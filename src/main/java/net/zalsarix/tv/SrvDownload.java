/*
 * Queues premium downloads by id and runs at most MAX_CONCURRENT_TASK_COUNT of them, each on its
 * own thread, reporting every state change as a local broadcast and, once an "nst" intent has
 * created the notification builder, as a progress notification. Start intents either carry a uri
 * and id directly or carry an "nst" action, which first runs a premium restore operation and then
 * queues the download. Bound clients send cancel and info requests through the Messenger. Each
 * download fetches a JSON manifest, saves the premium thing, then streams the file into the
 * "premium" directory. taskQueue and taskRunningCount are shared with the download threads;
 * stopTask frees a slot, starts the next waiting task, and the service stops itself once nothing
 * runs.
 */
package net.zalsarix.tv;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RecoverySystem;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.zalsarix.util.HFilesystem;
import net.zalsarix.util.HJSONfunctions;
import net.zalsarix.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SrvDownload extends Service {
	public final static String LOG_TAG = "SrvDownload";
	/**
	 * Checked in onDownloadIntent and startWaitingTask; with the value 1, a second id queued while
	 * one runs is stored as waiting and starts only after stopTask frees the slot.
	 */
	public final static int MAX_CONCURRENT_TASK_COUNT = 1;
	protected boolean mAllowRebind = true; // indicates whether onRebind should be used
	/**
	 * The LinkedHashMap keeps insertion order, so startWaitingTask picks the earliest-queued
	 * waiting entry. An entry stays here until stopTask runs or a waiting task is canceled, and
	 * meanwhile a repeated id is ignored.
	 */
	protected LinkedHashMap<String, DownloadTask> taskQueue = new LinkedHashMap<String, DownloadTask>(); //download tasks. task id (eg. release id) as key.
	/**
	 * Counts RUNNING and CANCEL tasks whose thread has not yet reached stopTask; raised only in
	 * onDownloadIntent and startWaitingTask, lowered only in stopTask.
	 */
	protected int taskRunningCount = 0; // running task counter
	
	// UI binder
	public final Messenger mMessenger = new Messenger(new IncomingHandler());
	
	// messages from activity
	public final static int MSG_DOWNLOAD_CANCEL = 2;
	/**
	 * Handled by IncomingHandler: MSG_DOWNLOAD_CANCEL carries the task id as msg.obj,
	 * MSG_SEND_INFO needs no payload and is answered with a MSG_TASKS_INFO broadcast.
	 */
	public final static int MSG_SEND_INFO = 9;
	
	// messages to activity
	public final static int MSG_DOWNLOAD_INIT = 1;
	public final static int MSG_DOWNLOAD_ERROR = 3;
	public final static int MSG_DOWNLOAD_NOACCESS = 4;
	public final static int MSG_DOWNLOAD_SUCCESS = 5;
	public final static int MSG_DOWNLOAD_PROGRESS = 6;
	public final static int MSG_DOWNLOAD_CANCELED = 7;
	public final static int MSG_DOWNLOAD_WAIT = 8;
	/**
	 * These codes travel as the "message" extra of the local broadcast built in sendMessageToUI,
	 * not through a Messenger.
	 */
	public final static int MSG_TASKS_INFO = 10;
	
	// notifications (download progress etc.)
	protected NotificationCompat.Builder mBuilder;
    
	@Override
    public void onCreate() {
		super.onCreate();
      Log.v(LOG_TAG, "onCreate");
  }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v(LOG_TAG, "onStartCommand. Intent: " + intent);
		// With no intent there is nothing to queue, so the service stops itself.
		if (intent == null) {
			stopSelf();
		} else {
			// An "nst" action takes precedence; otherwise both "uri" and "id" extras are needed,
			// and an intent lacking either is dropped without stopping the service.
			if (intent.hasExtra("action") && intent.getStringExtra("action").equals("nst")) {
				onNstIntent(intent);
			} else {
				if (intent.hasExtra("uri") && intent.hasExtra("id")) {
					String uri = intent.getStringExtra("uri");
					String id = intent.getStringExtra("id");
					onDownloadIntent(uri, id);
				}
			}
		}
		return START_NOT_STICKY; // dont restart service when killed by system
	}
	
	/**
	 * Only when the HlpPremium restore operation reports finished does this build the download uri
	 * from the "id" extra, post a 0% notification and queue the download; a backend error is just
	 * logged, so neither happens then.
	 */
	protected void onNstIntent(Intent intent) {
		Log.v(LOG_TAG, "nst. " + intent.getExtras());
		
		// create premium program object which gets backend access and transaction data
		HlpPremium pmProgram = new HlpPremium(getApplicationContext(), new HlpPremium.PremiumOperationListener() {
			@Override
		  public void onOperationFinished() {
				Log.v(LOG_TAG, "onOperationFinished.");

				// For example id "42" gives "/premium/info/id/42", which getJsonFromApi later
				// passes through App.buildUri.
				String uri = "/premium/info/id/" + intent.getStringExtra("id");
				String id = intent.getStringExtra("id");
				
				Intent actIntent = new Intent(getApplicationContext(), ActMain.class);
				actIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				actIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				actIntent.putExtra("source", "cloudMsg");
				actIntent.putExtra("type", "nst");
				actIntent.putExtra("gonext", intent.getStringExtra("gonext"));
				// Request code 0 with FLAG_UPDATE_CURRENT means a later nst intent replaces the
				// "gonext" extra of the pending intent created for an earlier one.
				PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, actIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationManager mNotifyManager =
					    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// mBuilder is one shared field, so the builder from the latest nst intent is
				// reused by sendMessageToUI for every id, including downloads started by plain
				// uri/id intents afterwards.
				mBuilder = new NotificationCompat.Builder(getApplicationContext());
						mBuilder.setContentTitle(intent.getStringExtra("title"))
								.setContentText(getString(R.string.download_progress))
								.setSmallIcon(R.drawable.ic_notification)
						    .setContentIntent(pIntent)
						    .setAutoCancel(true);
				mBuilder.setProgress(100, 0, false); // percent filled
				// The id doubles as the notification id, so it has to parse as an int here and in
				// sendMessageToUI.
				mNotifyManager.notify(Integer.parseInt(id), mBuilder.build()); // notify manager and builder!
				
				onDownloadIntent(uri, id);
			}

			@Override
			public void onNapMessage(HashMap<String, Object> message) {
				Log.v(LOG_TAG, "onNapMessage. " + message);
			}

			@Override
			public void onBackendError() {
				Log.v(LOG_TAG, "onBackendError.");
			}
		});
		pmProgram.initWithRestoreTransaction();
	}
	
	/**
	 * Shares taskQueue and taskRunningCount with the download threads, which end in stopTask. An
	 * id already queued is ignored; with the slot taken the task is stored as WAITING and the UI
	 * told; otherwise it is stored as RUNNING, counted and started.
	 */
	protected synchronized void onDownloadIntent(String uri, String id) {
		if (id == null || uri == null) {
			return;
		}
		if (taskQueue.containsKey(id)) {
			Log.v(LOG_TAG, "onStartCommand. Task is in queue");
		} else if (taskRunningCount >= MAX_CONCURRENT_TASK_COUNT) {
			Log.v(LOG_TAG, "onStartCommand. Set to waiting");
			DownloadTask task = new DownloadTask(DownloadTask.TASK_STATUS_WAITING, uri, null);
			taskQueue.put(id, task);
			sendMessageToUI(MSG_DOWNLOAD_WAIT, id); // TODO: restore on crash!
		} else {
			Log.v(LOG_TAG, "onStartCommand. Set to running");
			DownloadTask task = new DownloadTask(DownloadTask.TASK_STATUS_RUNNING, uri, null);
			taskQueue.put(id, task);
			// The counter rises before the thread starts, so an intent arriving while
			// startDownload runs already sees the slot as taken.
			taskRunningCount++;
			startNewTask(id);
		}
	}
	
	/**
	 * The thread is not kept anywhere; cancelling goes through task.status and task.api instead.
	 */
	public void startNewTask(final String id) {
		Log.v(LOG_TAG, "startNewTask " + id);
		Thread thread = new Thread() {
    	@Override
    	public void run() {
    		startDownload(id);
    	}
    };
    thread.setPriority(Thread.MAX_PRIORITY);
    thread.start();
	}
	
	/**
	 * Starts at most one waiting task, the first in queue order, promoting it to RUNNING in place.
	 * If the count is still zero afterwards, no waiting task was found and the service stops.
	 */
	public synchronized void startWaitingTask() {
		if (taskRunningCount < MAX_CONCURRENT_TASK_COUNT) {
			for (String id : taskQueue.keySet()) {
				DownloadTask task = taskQueue.get(id);
				Log.v(LOG_TAG, "task: " + task.status);
				if (task.status == DownloadTask.TASK_STATUS_WAITING) {
					task.status = DownloadTask.TASK_STATUS_RUNNING;
					taskRunningCount++;
					startNewTask(id);
					break;
				}
			}
		}
		if (taskRunningCount == 0) {
			stopSelf();
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.v(LOG_TAG, "onBind");
			return mMessenger.getBinder();
	}
	
	@Override
  public boolean onUnbind(Intent intent) {
		Log.v(LOG_TAG, "onUnbind");
		// Returning true makes the system call onRebind rather than onBind when a client binds
		// again after all had unbound.
		return mAllowRebind;
  }
	
	@Override
  public void onRebind(Intent intent) {
		Log.v(LOG_TAG, "onRebind");
  }
   
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(LOG_TAG, "onDestroy");
	}
	
  // task class
  protected class DownloadTask {
  	/**
  	 * Set by startDownload just before the file request and read by the cancel handler; null while
  	 * the manifest is still being fetched.
  	 */
  	public ApiClient api;
  	public static final int TASK_STATUS_CANCEL = 0;
  	public static final int TASK_STATUS_WAITING = 1;
  	public static final int TASK_STATUS_RUNNING = 2;
  	/**
  	 * Goes WAITING to RUNNING in startWaitingTask and to CANCEL in the handler; startDownload
  	 * checks for CANCEL to report canceled instead of error.
  	 */
  	public int status; // initial state. 0: no download, 1: wait, 2: download. useful for canceling tasks.
  	public String uri; // source uri (needed in case of canceling waiting tasks)
  	/**
  	 * Null until startDownload stores the manifest's "premiumthing"; sendMessageToUI then writes
  	 * its state keys into this same map for every broadcast.
  	 */
  	public HashMap<String, Object> thing;
  	
  	public DownloadTask(int status) {
  		this(status, null, null);
  	}
  	
  	public DownloadTask(int status, String uri, HashMap<String, Object> thing) {
  		this.status = status;
  		this.uri = uri;
  		this.thing = thing;
  	}
  	
  	public void setThing(HashMap<String, Object> thing) {
  		this.thing = thing;
  	}
  }
  
  // UI handler
  @SuppressLint("HandlerLeak")
  protected class IncomingHandler extends Handler {
  	@Override
  	public void handleMessage(Message msg) {
  		Log.v(LOG_TAG, "IncomingHandler msg: " + msg);
  		switch (msg.what) {
  		case MSG_DOWNLOAD_CANCEL:
  			synchronized (SrvDownload.this) {
  				// An id that is not in the queue is ignored.
  				String id = (String) msg.obj; // destination file (usually the release id).
  				if (taskQueue.containsKey(id)) {
  					DownloadTask task = taskQueue.get(id);
  					if (task.status == DownloadTask.TASK_STATUS_WAITING) {
  						// A waiting task has no thread yet, so removing it is enough and
  						// taskRunningCount stays as it is.
  						taskQueue.remove(id);
  						sendMessageToUI(MSG_DOWNLOAD_CANCELED, id);
  					} else {
  						// If the cancel comes before startDownload stores task.api, only the status
  						// changes; startDownload checks it once task.api is stored and again after
  						// getFile fails.
  						task.status = DownloadTask.TASK_STATUS_CANCEL; // set cancel status in any case.
  						if (task.api != null) {
  							task.api.cancelConnection(); // makes the running download fail in startDownload.
  						}
  					}
  				}
  			}
  			break;
  		case MSG_SEND_INFO:
  			// The reply maps each queued id to its status int, e.g. {"42"=2, "43"=1} for one
  			// running and one waiting task.
  			HashMap<String, Object> tasksInfo = getTasksInfo();
  			sendMessageToUI(MSG_TASKS_INFO, null, tasksInfo);
  			break;
  		default:
  			super.handleMessage(msg);
  		}
  	}
  }
  
  /**
   * The shorter overloads fill in progress 0 and no info.
   */
  private void sendMessageToUI(int what, String id) {
  	sendMessageToUI(what, id, 0.0, null);
  }
  
  private void sendMessageToUI(int what, String id, double progress) {
  	sendMessageToUI(what, id, progress, null);
  }
  
  private void sendMessageToUI(int what, String id, Object info) {
  	sendMessageToUI(what, id, 0, info);
  }
  
  /**
   * Every message becomes a local broadcast with action "net.zalsarix.tv.download" and "message"
   * and "id" extras. Tasks info attaches the map; all other codes build a "thing" map describing
   * the item's state, update or cancel the notification, and attach that map.
   */
  private void sendMessageToUI(int what, String id, double progress, Object info) {
  	Intent broadcastIntent = new Intent("net.zalsarix.tv.download");

  	broadcastIntent.putExtra("message", what);
  	
  	broadcastIntent.putExtra("id", id);
  	switch (what) {
  	case MSG_TASKS_INFO:
  		broadcastIntent.putExtra("tasks", (HashMap<String, Object>) info);
  		break;
  	default:
  		// Before the manifest arrives, or after a waiting task was removed, thing is a fresh map
  		// holding only "content" set to the id.
  		DownloadTask task = taskQueue.get(id);
  		HashMap<String, Object> thing = new HashMap<String, Object>();
  		// task may already be removed from the queue (canceled waiting task)
  		if (task != null && task.thing != null) {
  			thing = task.thing;
  		} else {
  			thing.put("content", id);
  		}
  		// Error, no-access and canceled remove the notification; the other codes replace its text
  		// and bar. While mBuilder is null this is all skipped and only the broadcast goes out.
  		boolean hideNotification = false;
  		String notificationInfo = "";
  		
  		switch (what) {
  		case MSG_DOWNLOAD_ERROR:
  			thing.put("state", "downloadable");
    		thing.put("state_info", "error");
    		if (mBuilder != null) {
    			hideNotification = true;
    		}
    		break;
  		case MSG_DOWNLOAD_NOACCESS:
  			thing.put("state", "default");
    		thing.put("state_info", "error");
    		if (mBuilder != null) {
    			hideNotification = true;
    		}
  			break;
  		case MSG_DOWNLOAD_SUCCESS:
    		thing.put("state", "ready");
    		if (mBuilder != null) {
    			// When the loop is finished, updates the notification
    			mBuilder.setProgress(0,0,false);
    			notificationInfo = getString(R.string.download_ready);
    		}
    		break;
    	case MSG_DOWNLOAD_INIT:
    		thing.put("state", "downloading");
    		thing.put("state_info", "init");
    		thing.put("state_progress", "0");
    		if (mBuilder != null) {
    			// progress is a fraction from 0 to 1; e.g. 0.37 sets the bar to 37 of 100 and the
    			// text ends in "37%". INIT and WAIT come through the two-argument overload, so
    			// they show 0.
    			mBuilder.setProgress(100, (int) (100*progress), false);
  				notificationInfo = getString(R.string.download_progress) + " " + (int) (100*progress) + "%";
  			}
    		break;
    	case MSG_DOWNLOAD_PROGRESS: // file progress
    		thing.put("state", "downloading");
    		// The broadcast keeps the raw fraction as text, e.g. "0.37", not a percent.
    		thing.put("state_progress", Double.toString(progress));
    		if (mBuilder != null) {
    			mBuilder.setProgress(100, (int) (100*progress), false);
  				notificationInfo = getString(R.string.download_progress) + " " + (int) (100*progress) + "%";
  			}
    		break;
    	case MSG_DOWNLOAD_CANCELED:
    		thing.put("state", "default");
    		thing.put("state_info", "canceled");
    		if (mBuilder != null) {
    			hideNotification = true;
    		}
    		break;
    	case MSG_DOWNLOAD_WAIT:
    		thing.put("state", "downloading");
  			thing.put("state_info", "wait");
    		thing.put("state_progress", "0");
  			if (mBuilder != null) {
  				mBuilder.setProgress(100, (int) (100*progress), false);
  				notificationInfo = getString(R.string.download_progress) + " " + (int) (100*progress) + "%";
  			}
    		break;
    	}

    	if (hideNotification) {
    		NotificationManager mNotifyManager =
			    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
  			// Cancels with the same parsed id that notify used, so only this task's notification
  			// goes away.
  			mNotifyManager.cancel(Integer.parseInt(id));
    	} else if (mBuilder != null) {
    		mBuilder.setContentText(notificationInfo);
  			NotificationManager mNotifyManager =
			    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    		mNotifyManager.notify(Integer.parseInt(id), mBuilder.build()); //notify. builder gets saved from previous start! (class member)
    	}
  		broadcastIntent.putExtra("thing", thing);
  	}
  	
  	Log.v(LOG_TAG, "sendMessageToUI: intent" + broadcastIntent);
  	LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
  }
	
  /**
   * Runs on the task's worker thread. Each return path sends exactly one final message and calls
   * stopTask once, which keeps taskRunningCount balanced.
   */
  public void startDownload(String id) {
  	Log.v(LOG_TAG, "startDownload: " + id);
  	HashMap<String, Object> response = null;
  	DownloadTask task = taskQueue.get(id);

  	// Sent before any network call so the UI shows the "init" state at 0% right away.
  	sendMessageToUI(MSG_DOWNLOAD_INIT, id);
  	response = getJsonFromApi(task.uri, 0); // Problem: only temporary offline or other network error. What if nothing is returned? internal error? server error? user has no access anymore?
  	if (response == null) {
  		sendMessageToUI(MSG_DOWNLOAD_ERROR, id);
			stopTask(id);
	  	return;
  	}
  	
  	if (response.containsKey("head")) {
	  	HashMap<String, Object> head = (HashMap<String, Object>) response.get("head");
	  	// Only "no_access" gets its own message, other errors (including a head without an
	  	// "error" key) fall through to the missing premiumthing check below.
	  	if (head.containsKey("status") && head.get("status").equals("error")  && "no_access".equals(head.get("error"))) {
	  		sendMessageToUI(MSG_DOWNLOAD_NOACCESS, id);
				stopTask(id);
		  	return;
	  	}
	  	Log.v(LOG_TAG, "head: " + head);
	  }
	  
  	// After an error head no body keys were copied, so any error other than no_access ends up here
  	// as a generic error.
  	if (!response.containsKey("premiumthing")) {
  		sendMessageToUI(MSG_DOWNLOAD_ERROR, id);
  		stopTask(id);
  	} else {
  		Log.v(LOG_TAG, "startDownload. response: " + response);
  		HashMap<String, Object> premiumthing = (HashMap<String, Object>) response.get("premiumthing");
	  	
	  	// Stored first so the following broadcasts carry the manifest map with their state keys.
	  	task.setThing(premiumthing);
	  	
	  	boolean manifestPersisted = HlpPremium.savePremiumThingWithAttachments(this, premiumthing);
	  	if (!manifestPersisted) {
	  		sendMessageToUI(MSG_DOWNLOAD_ERROR, id);
	  		stopTask(id);
	  		Log.e(LOG_TAG, "savePremiumThingWithAttachments with problems");
	  	} else {
	  		Log.v(LOG_TAG, "startDownload. manifest ok " + id);
	  		// TODO: if needed, move all existing files from thingdir for this release to a backup dir. if anything fails, return files to thingdir.
	  		
	  		// uri
		  	String uri = (String) premiumthing.get("file");
		  	// The manifest's "file" value goes through App.buildUri just like the manifest uri
		  	// did.
		  	uri = App.buildUri(uri);
		  	
		  	// target dir
		  	File targetDir = HFilesystem.getDirectory(this, "premium");
		  	
		  	// open file
		  	final File destFile = new File(targetDir, id);
	  		try {
					destFile.createNewFile();
				} catch (IOException e) {
					sendMessageToUI(SrvDownload.MSG_DOWNLOAD_ERROR, id);
					stopTask(id);
					return;
				}
		  	
	  		ApiClient api = new ApiClient();
	  		api.setProgressListener(new FileProgressListener(id));
	  		task.api = api; // store api object in task. for download canceling.
	  		// Catches a cancel that came in while the manifest was being fetched, before any file
	  		// request is made.
	  		if (task.status == DownloadTask.TASK_STATUS_CANCEL) {
	  			sendMessageToUI(SrvDownload.MSG_DOWNLOAD_CANCELED, id);
	  			stopTask(id);
	  			return;
	  		}
		  	
		  	if (!api.getFile(destFile, uri, "post", postDataWithPremiumInfo())) {
		  		// Cancelling and a network failure both surface as a failed getFile, so the status
		  		// decides which message is sent.
		  		if (task.status == DownloadTask.TASK_STATUS_CANCEL) {
		  			sendMessageToUI(SrvDownload.MSG_DOWNLOAD_CANCELED, id);
		  		} else {
		  			sendMessageToUI(SrvDownload.MSG_DOWNLOAD_ERROR, id);
		  		}
		  		stopTask(id);
		  		return;
		  	}
		  	sendMessageToUI(MSG_DOWNLOAD_SUCCESS, id);
		  	stopTask(id);
	  	}
  	}
  }
  
  /**
   * Copies ids to status ints into a new map, so the caller never walks the live queue.
   */
  public synchronized HashMap<String, Object> getTasksInfo() {
  	HashMap<String, Object> result = new HashMap<String, Object>();
  	for (String id : taskQueue.keySet()) {
			DownloadTask task = taskQueue.get(id);
			result.put(id, task.status);
		}
  	return result;
  }
  
  /**
   * Returns null for no response, an empty object, or a JSON error such as a missing "head" or
   * "status"; a map with only "head" when the status is "error"; otherwise the body's top-level
   * keys, with objects as maps, non-empty arrays as lists, empty arrays through arrayToMap and
   * anything else as a string.
   */
  protected HashMap<String, Object> getJsonFromApi(String uri, int responseType) {
		uri = App.buildUri(uri);
		Log.v(LOG_TAG, "getJsonFromApi. uri: " + uri);
		
		HashMap<String, Object> data = new HashMap<String, Object>();
		try {
			ApiClient api = new ApiClient();
	  	JSONObject json = api.getJsonFromUri(uri, "post", postDataWithPremiumInfo());
			
			if (json == null) {
				data = null;
			} else if (json.toString().equals("{}")) {
				data = null;
			} else {
				Log.v(LOG_TAG, "getJsonFromApi. json: " + json);
				
				JSONObject head = json.getJSONObject("head");
				if (head.getString("status").equals("error")) {
					data.put("head", HJSONfunctions.objectToMap(head)); // receive only head, when error
				} else {
		  		if (json.has("body")) {
			  		JSONObject bodyObject = json.getJSONObject("body");
			  		for(Iterator iter = bodyObject.keys(); iter.hasNext();) {
			        String key = (String) iter.next();
			        Object value;
			        if (bodyObject.get(key) instanceof JSONObject) {
			          value = HJSONfunctions.objectToMap(bodyObject.getJSONObject(key));
			        } else {
			        	if (bodyObject.get(key) instanceof JSONArray) {
				        	JSONArray array = bodyObject.getJSONArray(key);
				        	if (array.length() == 0) {
				        		value = HJSONfunctions.arrayToMap(array);
				      		} else {
				      			value = HJSONfunctions.arrayToList(array);
				      		}
				        	
				        } else {
				        	// getString turns numbers and booleans into text, e.g. 3 becomes "3".
				        	value = bodyObject.getString(key);
				        }
			        }
			        data.put(key, value);
			      }
			  	}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return data;
	}
  
  /**
   * Posted with both the manifest request and the file request. Login and pass are always put in;
   * "transaction" is added only when stored time-access entries of type "timeaccess_autorenewable"
   * carry one, e.g. two such entries give a two-element list.
   */
  protected HashMap<String, Object> postDataWithPremiumInfo() {
  	HashMap<String, Object> postData = new HashMap<String, Object>();
	  
	  postData.put("premiumuser_fcms_login", App.storageGet("premiumuser_fcms_login"));
  	postData.put("premiumuser_fcms_pass", App.storageGet("premiumuser_fcms_pass"));
  	
  	ArrayList<Object> timeaccessList = (ArrayList<Object>) App.storageGet("premiumuser_timeaccess");
  	if (timeaccessList == null) {
  		return postData;
  	}
		ArrayList<Object> transaction = new ArrayList<Object>();
	  	
    for (int i = 0; i < timeaccessList.size(); i++) {
    	HashMap<String, Object> timeaccess = (HashMap<String, Object>) timeaccessList.get(i);
    	if (timeaccess.get("type").equals("timeaccess_autorenewable") && timeaccess.containsKey("transaction")) {
				transaction.add(timeaccess.get("transaction"));
			}
		}
    if (transaction.size() > 0) {
    	postData.put("transaction", transaction);
    }
  	return postData;
  }
  
  // download progress listener class
  protected class FileProgressListener implements RecoverySystem.ProgressListener {
  	String id;
  	/**
  	 * Start point of the throttling interval, set at creation so the first update waits a full
  	 * second.
  	 */
  	long lastMessageTime;
  	
  	public FileProgressListener(String id) {
  		this.id = id;
  		
  		// initialize last message time. used for update interval.
  		lastMessageTime = System.currentTimeMillis();
  	}
  	
  	@Override
  	public void onProgress(int progress) {
  		long currentMessageTime = System.currentTimeMillis();
  		long intervalTime = currentMessageTime - lastMessageTime;
  		// At most one broadcast passes per second; e.g. calls 0.4 s and 0.9 s after the last send
  		// are dropped, and one at 1.2 s is sent and resets the clock. Dividing by 100 turns 37
  		// into 0.37 for sendMessageToUI.
  		if (intervalTime > 1000) {
  			lastMessageTime = currentMessageTime;
  			sendMessageToUI(MSG_DOWNLOAD_PROGRESS, id, (double) progress / 100);
  		}
  	}
  }
  
  // stopTask
  protected synchronized void stopTask(String id) {
  	// Called at the end of startDownload for canceled tasks too; the decrement frees the slot
  	// before startWaitingTask looks for the next waiting task.
  	taskQueue.remove(id);
		taskRunningCount--;
		startWaitingTask();
  }
}
