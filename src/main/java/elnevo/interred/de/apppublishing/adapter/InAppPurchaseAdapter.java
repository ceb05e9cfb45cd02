package elnevo.interred.de.apppublishing.adapter;

/**
 * Holds the listener of the buy buttons; the purchase list itself is not part of this app.
 */
public class InAppPurchaseAdapter {

    public interface onInAppPurchaseClickedListener {
        /**
         * Called with the sku of the tapped buy button.
         */
        void onInAppPurchaseClicked(String sku);
    }
}
