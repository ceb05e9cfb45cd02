package elnevo.interred.de.apppublishing.utils.contracts;

import android.net.Uri;
import android.provider.BaseColumns;

public class ImageContract {
    public static final String AUTHORITY = "net.zalsarix.tv";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    public static final String CONTENT_PATH = "image";
    public static class ImageEntry implements BaseColumns {

        /**
         * Sits directly under BASE_URI, not under a config segment.
         */
        public static Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(CONTENT_PATH).build();

        public static String TABLE_NAME = "image_cache";

        public static String IMAGE_URL = "image_url";

        public static String IMAGE_LOCAL_PATH = "image_local_path";

        public static String TIMESTAMP = "timestamp";
    }
}
