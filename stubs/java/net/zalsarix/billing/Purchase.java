// Stand-in for the old app's in-app billing helper (no Play billing service here): one purchase of a product.
package net.zalsarix.billing;

public class Purchase {

    private final String itemType;
    private final String orderId;
    private final String sku;
    private final String developerPayload;

    /** For tests only: the stand-in store never makes one. */
    public Purchase(String itemType, String orderId, String sku, String developerPayload) {
        this.itemType = itemType;
        this.orderId = orderId;
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getItemType() { return itemType; }
    public String getOrderId() { return orderId; }
    public String getSku() { return sku; }
    public String getDeveloperPayload() { return developerPayload; }

    @Override
    public String toString() { return "Purchase(" + itemType + "):" + orderId + " " + sku; }
}
