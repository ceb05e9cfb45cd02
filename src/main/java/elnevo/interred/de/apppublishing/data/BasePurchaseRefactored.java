package elnevo.interred.de.apppublishing.data;

import java.io.Serializable;

/**
 * Purchase of the config: store product id, database id and duration in days (as text).
 * Ordered by product id, as purchases are kept in sorted sets.
 */
public class BasePurchaseRefactored implements Serializable, Comparable<BasePurchaseRefactored> {

    private String id;

    private String dbId;

    /**
     * Number of days as text; parse it before doing arithmetic.
     */
    private String duration;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDbId() {
        return dbId;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    @Override
    public int compareTo(BasePurchaseRefactored other) {
        // String.valueOf turns a null id into "null", so null ids compare without failing and
        // equal one another. Purchases with equal ids count as one entry in a sorted set.
        return String.valueOf(id).compareTo(String.valueOf(other.id));
    }
}
