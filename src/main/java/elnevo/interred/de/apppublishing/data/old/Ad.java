package elnevo.interred.de.apppublishing.data.old;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Diese Klasse repraesentiert ein Werbeobjekt
 * Sie veraendert nicht die innere Struktur der Base-Klasse
 *
 * Das HashMap-Objekt dient der Aufnahme zusaetzlicher, externer Eigenschaften
 */
public class Ad extends BaseAd implements Serializable {

    /**
     * Keys are unique: a second addExternalProperty with the same key overwrites the earlier
     * value.
     */
    private HashMap<String, String> external = new HashMap<>();

    /**
     * Standardkonstruktor
     */
    public Ad(){}

    /**
     * Methode gibt eine HashMap zurueck, die alle externen Eigenschaften abstrahiert
     * @return HashMap
     */
    public HashMap<String, String> getExternal(){
        // Returns the live map; caller changes affect this ad directly.
        return external;
    }

    /**
     * Methode um einen Wert in der HashMap anzulegen
     * @param key String
     * @param value String
     */
    public void addExternalProperty(String key, String value){
        external.put(key, value);
    }
}
