package elnevo.interred.de.apppublishing.data;

import java.io.Serializable;

/**
 * App configuration; its maps and lists live in the subclass.
 */
public class BaseConfigRefactored implements Serializable {
}
