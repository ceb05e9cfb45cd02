/*
 * Handles in-app billing setup, purchases and restores, and sends purchases plus any stored serial
 * or fcms login to the backend at /premium/operation. It also stores the premium items and
 * attachments that the backend returns. An init method creates the IabHelper. restoreFull and
 * restoreTransaction query the inventory and pass its purchases to backendOperation.
 * backendOperation's BackendTask posts them and saves returned premiumthing entries off the main
 * thread. Then onPostExecute forwards nap entries to the listener and consumes in-app purchases
 * that the backend answered ok. A lock kept in app storage stops restores from overlapping, and
 * buy runs a full restore before any purchase flow.
 */
package net.zalsarix.tv;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.zalsarix.billing.IabHelper;
import net.zalsarix.billing.IabResult;
import net.zalsarix.billing.Inventory;
import net.zalsarix.billing.Purchase;
import net.zalsarix.util.HFilesystem;
import net.zalsarix.util.HJSONfunctions;
import net.zalsarix.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class HlpPremium {

	public static final String LOG_TAG = "HlpPremium";
	
	/**
	 * Used for strings, toasts and the content resolver; a purchase flow is launched only when
	 * this is an Activity.
	 */
	protected Context ctx;
	/**
	 * infoForUser calls this without a null check, so it must be non-null whenever a message is
	 * reported.
	 */
	protected PremiumOperationListener mOperationListener;
	
	/**
	 * Result codes carried to Callback: backendOperation reports NO_DATA_TO_RESTORE when it has
	 * nothing to send, and BackendTask reports SUCCESS for any non-null response.
	 */
	public static final int PREMIUM_RESTORE_SUCCESS = 0;
	public static final int PREMIUM_RESTORE_ERROR_IAB = 1;
	public static final int PREMIUM_RESTORE_ERROR_NO_DATA_TO_RESTORE = 2;
	public static final int PREMIUM_RESTORE_ERROR_BACKEND = 3;
	public static final int PREMIUM_LOCKED = 4;
	
	/**
	 * When true, infoForUser shows its message as a toast; the listener is notified either way.
	 */
	protected boolean bUserInfoEnabled = false;

	/**
	 * Stays null until an init method runs; restore methods and onActivityResult check for that
	 * before using it.
	 */
	protected IabHelper mIabHelper;


	public interface PremiumOperationListener {
		/**
		 * Receives each map from a backend response's nap list, one call per entry.
		 */
		public void onNapMessage(HashMap<String,Object> napTree);
		public void onOperationFinished();
		public void onBackendError();
	}


	
	public interface Callback {
		/**
		 * The Result may be null when the backend request produced no response.
		 */
		public void onMessage(net.zalsarix.util.Result r);
	}


/* Constructors ****************************************************************************/

	public HlpPremium(Context c, PremiumOperationListener l) {
		ctx = c;
		mOperationListener = l;
	}



/* In-App-Billing **************************************************************************/

	public void initWithRestoreFull() {
		// Setup is asynchronous; restoreFull runs with no callback only after it succeeds, and a
		// failed setup is only logged.
		Log.v(LOG_TAG, "init");
        mIabHelper = new IabHelper(ctx);
        mIabHelper.enableDebugLogging(true);
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.v(LOG_TAG, "onIabSetupFinished: "+result);
                if (!result.isSuccess()) {
                    Log.e(LOG_TAG, "Problem setting up in-app billing: " + result);
                } else {
                	restoreFull(null);
                }
            }
        });
	}

	
	/**
	 * Same setup as initWithRestoreFull, but a successful setup runs restoreTransaction, which
	 * reports success or failure to the user.
	 */
	public void initWithRestoreTransaction() {
		Log.v(LOG_TAG, "init");
        mIabHelper = new IabHelper(ctx);
        mIabHelper.enableDebugLogging(true);
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.e(LOG_TAG, "Problem setting up in-app billing: " + result);
                } else {
                	restoreTransaction();
                }
            }
        });
	}
	
	public void enableUserInfo() { bUserInfoEnabled = true; }
	public void disableUserInfo() { bUserInfoEnabled = false; }

	/**
	 * The host Activity must forward results here so the purchase flow started with request code
	 * 11001 completes; false means no helper exists yet.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(LOG_TAG, "onActivityResult: "+resultCode+" "+data);
		if (mIabHelper == null) return false;
        return mIabHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Stores the flag together with the current time so isLocked can expire it.
	 */
	protected void lock() {
		Log.v(LOG_TAG, "lock");
		HashMap<String,Object> param = new HashMap<String,Object>();
		param.put("premiumuser_lock","1");
		param.put("premiumuser_lock_time",System.currentTimeMillis());
		App.storageSet(param);
	}
	protected void unlock() {
		Log.v(LOG_TAG, "unlock");
		HashMap<String,Object> param = new HashMap<String,Object>();
		param.put("premiumuser_lock","0");
		param.put("premiumuser_lock_time",null);
		App.storageSet(param);
	}
	// a lock older than one minute is released automatically
	protected boolean isLocked() {
		// A flag of "1" with no stored time stays locked. Example: locked at t=0 ms and checked at
		// 61000 gives 0 < 1000, so it unlocks and returns false; checked at 30000 gives 0 <
		// -30000, which is false, so it stays locked.
		Log.v(LOG_TAG, "isLocked");
		boolean bLocked = false;
		String sLock = (String) App.storageGet("premiumuser_lock");
		if (sLock != null && sLock.equals("1")) {
			Long time = (Long) App.storageGet("premiumuser_lock_time");
			if (time != null && time < System.currentTimeMillis() - (60*1000)) {
				unlock();
			} else {
				bLocked = true;
			}
		}
		return bLocked;
	}
	
	protected void infoForUser(net.zalsarix.util.Result r) { infoForUser(r.getMessage()); }
	protected void infoForUser(String msg) {
		// The listener is told the operation finished even when no toast is shown.
		if (bUserInfoEnabled && msg != null) {Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();}
		mOperationListener.onOperationFinished();
	}



	// runs a full restore first; existing time access or an already stored consumable is not bought again
	public void buy(HashMap<String,Object> param) {
		// The purchase decision runs only inside restoreFull's callback. If restoreFull stops on a
		// missing helper, an active lock or a query exception, it only informs the user, the
		// callback never runs, and no purchase starts.
		restoreFull(new Callback() {
			public void onMessage(net.zalsarix.util.Result r) {
				Log.v(LOG_TAG, "full restore completed - run buy: "+r);
				
				// A stored premiumuser_timeaccess value means access is already held, so no
				// purchase starts and the lock is released.
				ArrayList<Object> timeaccess = (ArrayList<Object>) App.storageGet("premiumuser_timeaccess");
				if (timeaccess != null) {
					infoForUser(ctx.getString(R.string.premium_has_access));
					unlock();
				} else if (param.get("type").equals("consumable")) {
					// The content provider query runs on a worker thread; this Handler belongs to
					// the thread running the callback, and the owned message is posted back to it.
					final Handler handler = new Handler();
					new Thread(new Runnable() {
						public void run() {
							Uri uri = Uri.withAppendedPath(AppContentProvider.CONTENT_URI, "premiumthing");
							Cursor thing = ctx.getContentResolver().query(uri, null, "premiumthing_id_content=?", new String[]{(String) param.get("content")}, null);
							// A premiumthing row with this content id means the item is owned;
							// otherwise processBuy is started directly from the worker thread.
							if (thing.moveToFirst()) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										infoForUser(ctx.getString(R.string.premium_item_owned));
									}
								});
							} else {
				            	HlpPremium.this.processBuy(param);	
							}
						}
					}).start();
				} else {
	            	HlpPremium.this.processBuy(param);
				}
			}
		});
	}
	
	public void processBuy(HashMap<String,Object> param) {
		Log.v(LOG_TAG, "processBuy: "+param);
		
		String product = (String) param.get("product");
		String type = "";
		String content = "";
		// timeaccess_autorenewable maps to a subscription; every other type is an in-app product
		// whose content id is passed as the developer payload.
		if (param.get("type").equals("timeaccess_autorenewable")) {
			type = "subs";
		} else {
			type = "inapp";
			if (param.containsKey("content")) content = (String) param.get("content");
		}
		
		try {
			if (ctx instanceof Activity) {
				// Request code 11001 is what onActivityResult later hands back to the helper.
				mIabHelper.launchPurchaseFlow((Activity) ctx, product, type, 11001, mPurchaseFinishedListener, content);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "premiumBuyAction: "+e);
			// A purchase flow that fails to start releases the lock, so later restores are not
			// blocked until it expires.
			unlock();
			e.printStackTrace();
		}
	}
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.v(LOG_TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			
			if (mIabHelper == null) return;
			
			if (result.isFailure()) {
				// Response -1005 is shown as a cancellation and any other failure as a store
				// error; both end the operation through infoForUser.
				if (result.getResponse() == -1005) {
					HlpPremium.this.infoForUser(ctx.getString(R.string.premium_operation_canceled));
				} else {
					HlpPremium.this.infoForUser(ctx.getString(R.string.premium_store_error));
				}
				return;
			}

			// A new purchase is sent alone, without a serial or fcms task, and its callback only
			// notifies the listener.
			ArrayList<Purchase> list = new ArrayList<Purchase>();
			list.add(purchase);
			
			HlpPremium.this.backendOperation(list, false, false, new Callback() {
				public void onMessage(net.zalsarix.util.Result r) {
					if (mOperationListener != null) mOperationListener.onOperationFinished();
				}
			});
									
		}
	};




	/*
	 * Restore
	*/
	public void restoreFull(final Callback rc) {
		// Locks, queries the inventory, then sends all purchases together with the stored serial
		// and fcms tasks. rc receives the backend Result before the lock is released.
		Log.v(LOG_TAG, "restoreFull");
		if (mIabHelper == null) {
			infoForUser(ctx.getString(R.string.premium_store_error));
		} else if (isLocked()) {
			infoForUser(ctx.getString(R.string.premium_lock_enabled));
		} else {
			lock();
			try {
				// The listener fires later; this catch only covers errors raised while starting
				// the query.
				mIabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
					public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
						Log.v(LOG_TAG, "restoreFull. onQueryInventoryFinished: "+inventory);
						backendOperation(inventory.getAllPurchases(), true, true, new Callback() {
							public void onMessage(net.zalsarix.util.Result result) {
								if (rc != null) rc.onMessage(result);
								unlock();
							}
						});
					}
				});
			} catch (Exception e) {
				unlock();
				infoForUser(ctx.getString(R.string.premium_store_error));
				Log.e(LOG_TAG,e.getMessage());
			}
		}		
	}

	/**
	 * Unlike restoreFull, this checks the query result, sends only purchases, and tells the user
	 * whether the restore succeeded; a null Result means there was no backend response.
	 */
	public void restoreTransaction() {
		Log.v(LOG_TAG, "restoreTransaction " + mIabHelper);
		if (mIabHelper == null) {
			infoForUser(ctx.getString(R.string.premium_store_error));
		} else if (isLocked()) {
			infoForUser(ctx.getString(R.string.premium_lock_enabled));
		} else {
			lock();
			try {
				mIabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
					public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
						if (result.isFailure()) {
							infoForUser(ctx.getString(R.string.premium_store_error));
							unlock();
						} else {		
							backendOperation(inventory.getAllPurchases(), false, false, new Callback() {
								public void onMessage(net.zalsarix.util.Result r) {
									if (r == null || r.isFailure()) {
										infoForUser(ctx.getString(R.string.premium_restore_error));
									} else {
										infoForUser(ctx.getString(R.string.premium_restore_success));
									}
									unlock();
								}									
							});
						}
					}
				});
			} catch (Exception e) {
				unlock();
				infoForUser(ctx.getString(R.string.premium_store_error));
				Log.e(LOG_TAG,e.getMessage());
			}
		}
	}

	/**
	 * Posts one restore task with the given serial, without taking the lock; a map without a
	 * serial key does nothing.
	 */
	public void restoreSerial(HashMap<String,Object> param) {
		Log.v(LOG_TAG, "restoreSerial");
		if (param.containsKey("serial")) {
			HashMap<String,Object> operationtask = new HashMap<String,Object>();
			operationtask.put("type", "restore");
			operationtask.put("serial", param.get("serial"));
			ArrayList<HashMap<String,Object>> backendData = new ArrayList<HashMap<String,Object>>();
			backendData.add(operationtask);
			HashMap<String,Object> postData = new HashMap<String,Object>();
			postData.put("operationtask", backendData);
			Callback c = new Callback() {
				public void onMessage(net.zalsarix.util.Result r) {
					infoForUser(r);
				}
			};
			// Each request replaces this field, so it holds only the most recent task.
			mBackendTask = new BackendTask();
			mBackendTask.setMethod("post");
			mBackendTask.setCallback(c);
			mBackendTask.setRequestData(postData);
			mBackendTask.execute("/premium/operation");
		}
	}
	
	protected BackendTask mBackendTask;

	/**
	 * IAB: consume Async
	 */
	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Failures are only logged; the purchase stays unconsumed in the store.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
	        Log.v(LOG_TAG, "onConsumeFinished: "+result+", purchase: " + purchase);
			if (!result.isSuccess()) {
				Log.e(LOG_TAG, "onConsumeFinished with errror: "+result.getMessage());
			}
		}
	};

	
	
	//
	// operation on backend
	protected void backendOperation(List<Purchase> list, boolean attachSerialRestore, boolean attachFcms, Callback c) {
		// Builds the operationtask list in a fixed order: a restore task with the stored serial,
		// an fcms task with the stored login, then one buy task per purchase with its order id and
		// receipt. For example, a stored serial plus two purchases gives three tasks. With nothing
		// to send, the callback gets NO_DATA_TO_RESTORE at once.
		Log.v(LOG_TAG, "backendOperation");
		Log.v(LOG_TAG, "backendOperation. list: "+list);
		Log.v(LOG_TAG, "backendOperation. callback: "+c);

		ArrayList<HashMap<String,Object>> backendData = new ArrayList<HashMap<String,Object>>();
		boolean isSerial = false;
		boolean isFcms = false;
		
		if (attachSerialRestore) {
			String serial = (String) App.storageGet("premiumuser_serial");
			if (serial != null) {
				isSerial = true;
				HashMap<String,Object> operationtask = new HashMap<String,Object>();
				operationtask.put("type", "restore");
				operationtask.put("serial", serial);
				backendData.add(operationtask);
			}
		}
		// if FCM enabled and session set  -> add FCM to request
		if (attachFcms) {
			String fcms = (String) App.storageGet("premiumuser_fcms");
			// fcms is attached only when the stored premiumuser_fcms flag is "1".
			if (fcms != null && fcms.equals("1")) {
				isFcms = true;
				HashMap<String,Object> operationtask = new HashMap<String,Object>();
				operationtask.put("type", "fcms");
				operationtask.put("login",(String) App.storageGet("premiumuser_fcms_login"));
				operationtask.put("pass",(String) App.storageGet("premiumuser_fcms_pass"));
				backendData.add(operationtask);
			}
		}
		
		if (isSerial == false && isFcms == false && (list == null || list.size() == 0)) {
			c.onMessage(new net.zalsarix.util.Result(HlpPremium.PREMIUM_RESTORE_ERROR_NO_DATA_TO_RESTORE, null));
			unlock();
		} else {
			ArrayList<Purchase> timeaccessAuto = new ArrayList<Purchase>();
			if (list != null && list.size() > 0) {
				for (int i=0;i<list.size();i++) {
					Purchase p = list.get(i);
					HashMap<String,Object> item = new HashMap<String,Object>();
					item.put("type", "buy");
					item.put("id", p.getOrderId());
					item.put("transaction", IabHelper.purchaseToReceipt(p));
					if (p.getItemType() == "inapp") {
						item.put("content", p.getDeveloperPayload());
					} else if (p.getItemType() == "subs") {
						Log.v(LOG_TAG, p.getSku());
						timeaccessAuto.add(p);
					}
					backendData.add(item);
				}
			}
			// Purchases that took the subs branch are stored here, and the list is stored even
			// when it is empty.
			App.storagePremiumUserTimeaccessAuto(timeaccessAuto);
			
			HashMap<String,Object> postData = new HashMap<String,Object>();
			postData.put("operationtask", backendData);

			mBackendTask = new BackendTask();
			mBackendTask.setCallback(c);
			// The purchase list goes with the task so onPostExecute can match replies to order
			// ids.
			mBackendTask.setPurchaseList(list);
			mBackendTask.setMethod("post");
			mBackendTask.setRequestData(postData);
			mBackendTask.execute("/premium/operation");
			// The lock is released once the request is started, not when its response arrives.
			unlock();
		}
	}
	
	public class BackendTask extends ApiBackend {
		
		public List<Purchase> list;
		public Callback callback;
		
		public void setPurchaseList(List<Purchase> l) { list = l; }
		
		public void setCallback(Callback c) { callback = c; }
		
		@Override
		protected HashMap<String,Object> doInBackground(String... params) {
			Log.v("ApiBackend", "doInBackground");
			HashMap<String,Object> response = null;
			if (App.offlineOn == false) {
				response = getJsonFromApi(App.buildUri(params[0]));
				if (response != null && response.containsKey("premiumthing")) {
					ArrayList<Object> things = (ArrayList<Object>) response.get("premiumthing");
					for (int i=0;i<things.size();i++) {
						HlpPremium.savePremiumThingWithAttachments(ctx, (HashMap<String,Object>) things.get(i));
					}
				}
			}
			return response;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(HashMap<String,Object> response) {
			if (response == null) {
				if (callback != null) callback.onMessage(null);
			} else {
				
				if (response.containsKey("nap")) {
					ArrayList<HashMap<String,Object>> napRaw = (ArrayList<HashMap<String,Object>>) response.get("nap");
					for (int i=0;i<napRaw.size();i++) {
						HashMap<String,Object> map = napRaw.get(i);
						mOperationListener.onNapMessage(map);
					}
				}

				if (response.containsKey("operationtaskreply")) {
					ArrayList<HashMap<String,Object>> tasks = (ArrayList<HashMap<String,Object>>) response.get("operationtaskreply");
					Log.v("ApiBackend", "onPostExecute. tasks: "+tasks);
					if (list != null && list.size() > 0) {
						for (int i=0;i<list.size();i++) {
							Purchase p = list.get(i);
							String id = p.getOrderId();
							Log.v("ApiBackend", "doInBackground. p: "+p);
							HashMap<String,Object> task = null;
							boolean bFound = false;
							for (int j=0;j<tasks.size();j++) {
								task = tasks.get(j);
								if (task.containsKey("operationtask")) {
									HashMap<String,Object> operationtask = (HashMap<String,Object>) task.get("operationtask");
									if (operationtask.containsKey("id") && operationtask.get("id").equals(id)) {
										bFound = true;
										break;
									}
								}
							}
							// bFound is required because task still holds the last reply checked
							// when no id matched. Only in-app purchases the backend answered ok
							// are consumed.
							if (bFound && task.get("status").equals("ok") && p.getItemType().equals("inapp")) {
								mIabHelper.consumeAsync(list.get(i), mConsumeFinishedListener);
							}
						}
						
					}
				}
											
				if (callback != null) callback.onMessage(new net.zalsarix.util.Result(HlpPremium.PREMIUM_RESTORE_SUCCESS, ""));
			}
		}
	}
	
	//
	// premium_content
	public static boolean savePremiumThingWithAttachments(Context ctx, HashMap<String,Object> premiumthing) {
		// Stores the item's JSON in a premiumthing row keyed by its content id, then writes each
		// Base64 attachment to a file named id_name in the premium directory. Returns false on
		// JSON failure, on an attachment that resolves outside the directory (that one is skipped
		// and the rest continue), or at the first write error, which stops the loop.
		Log.v(LOG_TAG, "savePremiumThingWithAttachments. premiumthing: "+premiumthing);
		boolean success = true;

		String id = (String) premiumthing.get("content");
		File downloadDir = HFilesystem.getDirectory(ctx, "premium");
		Log.v(LOG_TAG, "id: "+id);

		ArrayList<HashMap<String,Object>> attachment = null;
		if (premiumthing.containsKey("attachment")) {
			attachment = (ArrayList<HashMap<String,Object>>) premiumthing.get("attachment");
			// Removing the attachments keeps their data out of the stored JSON; the caller's map
			// is changed too.
			premiumthing.remove("attachment");
		}
		
		JSONObject thingJson = new JSONObject();
		try {
			thingJson = (JSONObject) HJSONfunctions.toJSON(premiumthing);
		} catch (JSONException e) {
			Log.e(LOG_TAG, e.getMessage());
			return false;
		}
		
		Uri uri = Uri.withAppendedPath(AppContentProvider.CONTENT_URI, "premiumthing");
		ContentValues val = new ContentValues();
		val.put("premiumthing_id_content", id);
		val.put("premiumthing_published", (String) premiumthing.get("published"));
		val.put("premiumthing_data", thingJson.toString());
		ctx.getContentResolver().insert(uri, val);
		
		// save attachment
		if (attachment != null) {
			for (int i=0;i<attachment.size();i++) {
				HashMap<String,Object> item = attachment.get(i);
				File img = new File(downloadDir,id+"_"+item.get("name"));
				byte[] data = Base64.decode((String) item.get("data"), Base64.DEFAULT);
				try {
					// Canonical paths are compared, so a name containing ../ that resolves outside
					// the directory is rejected before any file is opened.
					if (!isInsideDirectory(downloadDir, img)) {
						Log.e(LOG_TAG, "attachment outside of premium directory: "+item.get("name"));
						success = false;
						continue;
					}
					FileOutputStream outputStream = new FileOutputStream(img);
					outputStream.write(data);
					outputStream.flush();
					outputStream.close();
				} catch (IOException e) {
					success = false;
					return success;
				}
			}
		}
		
		return success;
	}

	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		// A null dir falls back to the working directory's canonical path.
		String base = (dir != null ? dir : new File("")).getCanonicalPath();
		String path = file.getCanonicalPath();
		// The separator is appended before the prefix check so a sibling such as /a/premium2/x
		// does not pass for base /a/premium.
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

}
