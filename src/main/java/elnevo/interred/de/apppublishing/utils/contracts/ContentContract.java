package elnevo.interred.de.apppublishing.utils.contracts;

import android.net.Uri;
import android.provider.BaseColumns;

public class ContentContract {
    /**
     * Same authority as ConfigContract; this path sits at the root, not under /config.
     */
    public static final String AUTHORITY = "net.zalsarix.tv";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    public static final String CONTENT_PATH = "navigation";

    public static class ContentData implements BaseColumns {

        public static Uri CONTENT_URI = BASE_URI.buildUpon().appendEncodedPath(CONTENT_PATH).build();

        public static String TABLE_NAME = "content_table";

        public static String REQUEST_URL = "request_url";
        public static String JSON_CONTENT = "json";
        /**
         * Time the JSON was stored, for each REQUEST_URL.
         */
        public static String TIMESTAMP = "timestamp";
    }
}
