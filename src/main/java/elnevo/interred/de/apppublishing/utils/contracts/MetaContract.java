/*
 * Declares only the shared authority, its base URI and the meta path segment, with no tables.
 */
package elnevo.interred.de.apppublishing.utils.contracts;

import android.net.Uri;

public class MetaContract {

    public static final String AUTHORITY = "net.zalsarix.tv";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    public static final String META_PATH = "meta";

}
