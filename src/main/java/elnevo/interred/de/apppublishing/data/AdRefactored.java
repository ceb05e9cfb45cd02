/*
 * Adds a map of external string properties to the base ad data; putting an existing key replaces
 * its value.
 */
package elnevo.interred.de.apppublishing.data;

import java.io.Serializable;
import java.util.HashMap;

public class AdRefactored extends BaseAdRefactored implements Serializable {
    private HashMap<String, String> external = new HashMap<>();

    public HashMap<String, String> getExternal() {
        return external;
    }

    public void addExternalProperty(String key, String value){
        this.external.put(key, value);
    }
}
