package elnevo.interred.de.apppublishing.data.old;

import java.io.Serializable;

/**
 * App configuration (old format); its maps and lists live in the subclass.
 */
public class BaseConfig implements Serializable {
}
