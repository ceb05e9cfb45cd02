// Stand-in for Google's Play in-app billing helper (no Play billing service here): the purchases the store reports.
package elnevo.interred.de.apppublishing.utils.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();

    public Inventory() {
    }

    /** For tests only: nothing in the app puts a purchase here. */
    public void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
