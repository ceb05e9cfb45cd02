package elnevo.interred.de.apppublishing.data.old;

import java.io.Serializable;

/**
 * Node metadata (old format); every field is a String, as JSONParser fills them by name.
 */
public class BaseDataObjectMeta implements Serializable {

    /**
     * Kept as text; it has to be parsed before any numeric comparison.
     */
    private String publication_timestamp;

    public String getPublication_timestamp() {
        return publication_timestamp;
    }

    public void setPublication_timestamp(String publication_timestamp) {
        this.publication_timestamp = publication_timestamp;
    }
}
