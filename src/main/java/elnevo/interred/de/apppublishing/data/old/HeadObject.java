package elnevo.interred.de.apppublishing.data.old;

import java.io.Serializable;

/**
 * Diese Klasse definiert das serialisierbare HeadObject
 */

public class HeadObject extends BaseHeadObject implements Serializable {
    /**
     * Standardkonstruktor
     */
    public HeadObject(){
        // Adds only Serializable to the header; BaseHeadObject itself is not Serializable, so its
        // fields are serialised only if it has a no-arg constructor, and their values are not
        // written.
        super();
    }
}
