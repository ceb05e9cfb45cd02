package elnevo.interred.de.apppublishing.data.old;

import java.io.Serializable;

/**
 * Purchase of the config (old format); its access groups live in the subclass.
 */
public class BasePurchase implements Serializable {
}
