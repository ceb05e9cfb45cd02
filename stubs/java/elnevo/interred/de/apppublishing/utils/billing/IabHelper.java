// Stand-in for Google's Play in-app billing helper (no Play billing service here): the store answers that nothing was bought.
package elnevo.interred.de.apppublishing.utils.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers every call on the main thread with fixed results and never binds to the Play billing
 * service, unlike Google's sample helper; only one query or consume may be under way at a time.
 */
public class IabHelper {

    private static final int RESPONSE_OK = 0;
    private static final int RESPONSE_ITEM_NOT_OWNED = 8;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The asynchronous operation under way, or null. */
    private String asyncOperation;

    /**
     * Both arguments are ignored in this stub, whereas Google's helper keeps the key to verify
     * purchase signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Reports a successful setup, on the main thread. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful"));
            }
        });
    }

    /** Reports an inventory without purchases, on the main thread. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        startAsync("queryInventory");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                endAsync();
                listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK, "Inventory refresh successful"), new Inventory());
            }
        });
    }

    /** Reports one result per given purchase, on the main thread: the store owns none of them. */
    public void consumeAsync(List<Purchase> purchases, final OnConsumeMultiFinishedListener listener)
            throws IabAsyncInProgressException {
        startAsync("consume");
        final List<Purchase> given = new ArrayList<>(purchases);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<IabResult> results = new ArrayList<>();
                for (Purchase purchase : given) {
                    results.add(new IabResult(RESPONSE_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
                }
                endAsync();
                listener.onConsumeMultiFinished(given, results);
            }
        });
    }

    private synchronized void startAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start " + operation + ": " + asyncOperation + " is in progress");
        }
        asyncOperation = operation;
    }

    private synchronized void endAsync() {
        asyncOperation = null;
    }
}
