package elnevo.interred.de.apppublishing.data;

import java.io.Serializable;

/**
 * Ad entry of the config; its external properties live in the subclass.
 */
public class BaseAdRefactored implements Serializable {
}
