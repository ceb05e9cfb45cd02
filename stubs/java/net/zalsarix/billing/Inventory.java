// Stand-in for the old app's in-app billing helper (no Play billing service here): the purchases the store reports.
package net.zalsarix.billing;

import java.util.ArrayList;
import java.util.List;

public class Inventory {

    private final List<Purchase> purchases = new ArrayList<Purchase>();

    void addPurchase(Purchase p) { purchases.add(p); }

    void erasePurchase(Purchase p) { purchases.remove(p); }

    public List<Purchase> getAllPurchases() { return new ArrayList<Purchase>(purchases); }
}
