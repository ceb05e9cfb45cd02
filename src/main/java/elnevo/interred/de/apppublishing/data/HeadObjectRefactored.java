/*
 * Serializable head object that adds nothing to the inherited app version and checksum fields.
 */
package elnevo.interred.de.apppublishing.data;

import java.io.Serializable;

public class HeadObjectRefactored extends BaseHeadObjectRefactored implements Serializable{

}
