// Stand-in for the old app's in-app billing helper (no Play billing service here): the store answers that nothing was bought.
package net.zalsarix.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    /** The helper's own code for a purchase flow that ended without a purchase. */
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

    /** What the store has on record; empty unless a test puts a purchase there. */
    private static final List<Purchase> owned = new ArrayList<Purchase>();

    /** For tests only: nothing in the app adds a purchase. */
    public static synchronized void addOwnedPurchaseForTest(Purchase p) { owned.add(p); }

    public static synchronized void clearOwnedPurchasesForTest() { owned.clear(); }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone = false;
    private boolean disposed = false;

    public IabHelper(Context ctx) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    /** Reports a successful setup, on the main thread. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        setupDone = true;
        handler.post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful"));
            }
        });
    }

    public void dispose() {
        setupDone = false;
        disposed = true;
    }

    /** No purchase flow runs here, so no result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** The store takes no payment: the flow ends as cancelled by the user, without a purchase. */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
            final OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        handler.post(new Runnable() {
            public void run() {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled: no payment taken here"), null);
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        final Inventory inv = new Inventory();
        synchronized (IabHelper.class) {
            for (Purchase p : owned) inv.addPurchase(p);
        }
        handler.post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
            }
        });
    }

    /** Consumes a purchase the store has on record; any other is not owned. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        final boolean removed;
        synchronized (IabHelper.class) {
            removed = owned.remove(purchase);
        }
        handler.post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, removed
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                        : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
            }
        });
    }

    /** The receipt the backend checks: the purchase's order id, product and payload as JSON. */
    public static String purchaseToReceipt(Purchase p) {
        return new org.json.JSONObject(new java.util.HashMap<String, Object>() {{
            put("orderId", p.getOrderId());
            put("productId", p.getSku());
            put("itemType", p.getItemType());
            put("developerPayload", p.getDeveloperPayload());
        }}).toString();
    }

    private void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("IabHelper was disposed of");
    }

    private void checkSetupDone(String operation) {
        checkNotDisposed();
        if (!setupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }
}
