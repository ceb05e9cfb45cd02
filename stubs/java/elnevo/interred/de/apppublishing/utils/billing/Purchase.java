// Stand-in for Google's Play in-app billing helper (no Play billing service here): one purchase of a product.
package elnevo.interred.de.apppublishing.utils.billing;

public class Purchase {

    private final String sku;
    private final long purchaseTime;

    /** For tests only: the stand-in store never makes one. */
    public Purchase(String sku, long purchaseTime) {
        this.sku = sku;
        this.purchaseTime = purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    /** Milliseconds since the epoch. */
    public long getPurchaseTime() {
        return purchaseTime;
    }
}
