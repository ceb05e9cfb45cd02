package elnevo.interred.de.apppublishing.data.old;

import java.io.Serializable;

/**
 * Ad entry of the config (old format); its external properties live in the subclass.
 */
public class BaseAd implements Serializable {
}
