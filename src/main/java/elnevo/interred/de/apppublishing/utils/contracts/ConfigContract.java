package elnevo.interred.de.apppublishing.utils.contracts;

import android.net.Uri;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;

public class ConfigContract {
    /**
     * ContentContract, ImageContract, MetaContract and PdfContract repeat this same authority
     * literal, so all their URIs address one provider; changing it here without changing them
     * splits the URIs across two authorities.
     */
    public static final String AUTHORITY = "net.zalsarix.tv";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    public static final String AD_PATH = "ad";
    public static final String USER_PATH = "user_data";
    public static final String PURCHASE_PATH = "purchases";
    public static final String REGION_IDS_PATH = "region_ids";
    public static final String PURCHASE_ACCESS_GROUP_RELATION = "purchase_access_group_relation";
    public static final String KILL_SCREEN_PATH = "kill_screen";
    public static final String GRID_DEFINITION_PATH = "grid_definition";
    public static final String SUPPORTED_SERVERS_PATH = "supported_servers";
    public static final String SEARCH_PATH = "search";
    public static final String GDPR_PATH = "gdpr";
    public static final String CONFIG_PATH = "config";
    public static final String ACCESS_GROUPS_PATH = "access_groups";
    public static final String ADDITIONAL_DATASOURCE_PATH = "additional_datasources";
    public static final String URL_PATH = "url";
    public static final String GRID_PATH = "grid";
    public static final String RESSORTS_PATH = "ressorts";
    public static final String NEWSTICKER_TARGET_PATH = "newsticker";
    public static final String OFFLINE_DOCUMENT_CACHE = "offline_document_cache";

    public static final String MEDIA_ICON_PATH = "media_icons";

    public static final Uri CONFIG_URI = BASE_URI.buildUpon().appendPath(CONFIG_PATH).build();

    public static final String CONFIG_CHECKSUM_CONSTANT = "CHECKSUM";

    public static final String OLD_PDF_PATH = "old_pdf";

    public static final Uri OLD_PDF_URI = CONFIG_URI.buildUpon().appendPath(OLD_PDF_PATH).build();

    /**
     * Lives at .../config/ad; it declares columns but, like UserEntry, no TABLE_NAME.
     */
    public static class AdEntry implements BaseColumns {
        public static Uri CONTENT_URI = CONFIG_URI.buildUpon().appendPath(AD_PATH).build();
        public static final String TOUCHES = "touches";
        public static final String TIME = "time";
        public static final String LAYOUT = "layout";
        public static final String TYPE = "type";
        public static final String UNIT_ID = "unit_id";
    }

    /**
     * Holds only a URI, .../config/user_data, plus the inherited _ID and _COUNT names.
     */
    public static class UserEntry implements BaseColumns {
        public static Uri CONTENT_URI = CONFIG_URI.buildUpon().appendPath(USER_PATH).build();
    }

    /**
     * PURCHASE_ID names the column "id", which is a different column from the inherited _ID
     * ("_id").
     */
    public static class PurchaseEntry implements BaseColumns {

        public static Uri CONTENT_URI = CONFIG_URI.buildUpon().appendPath(PURCHASE_PATH).build();

        public static final String TABLE_NAME = "PURCHASES";

        public static final String PURCHASE_ID = "id";

        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String DURATION = "duration";
        public static final String VISIBLE = "visible";
        public static final String DEACTIVATED = "deactivated";
    }

    /**
     * Maps purchases to access groups; the URI segment is purchase_access_group_relation while the
     * table is PURCHASE_ACCESSGROUP_MAPPING.
     */
    public static class PurchaseAccessGroupMappingEntry implements BaseColumns {
        public static Uri CONTENT_URI = CONFIG_URI.buildUpon().appendPath(PURCHASE_ACCESS_GROUP_RELATION).build();
        public static final String TABLE_NAME = "PURCHASE_ACCESSGROUP_MAPPING";

        public static String ACCESSGROUP_ID = "accessgroup_id";
        public static String PURCHASE_ID = "region_id";
    }

    /**
     * Has the same column set as PurchaseEntry minus duration, at .../config/access_groups.
     */
    public static class AccessGroupsEntry implements BaseColumns {

        public static Uri CONTENT_URI = CONFIG_URI.buildUpon().appendPath(ACCESS_GROUPS_PATH).build();

        public static final String TABLE_NAME = "ACCESS_GROUPS";

        public static final String ACCESS_GROUP_ID = "id";

        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String VISIBLE = "visible";
        public static final String DEACTIVATED = "deactivated";
    }

    /**
     * Key/value table. AdditionalDataSourcesEntry, UrlEntry, GridEntry and RessortEntry reuse the
     * upper-case KEY and VALUE column names, while NewsTickerTargetUrlsEntry uses lower-case key
     * and value.
     */
    public static class RegionIdEntry implements BaseColumns {

        public static Uri CONTENT_URI = CONFIG_URI.buildUpon().appendPath(REGION_IDS_PATH).build();

        public static final String TABLE_NAME = "REGION_IDS";

        public static final String KEY = "KEY";
        public static final String VALUE = "VALUE";
    }

    /**
     * Gives a table and its two columns only; it is the one nested class here without a
     * CONTENT_URI.
     */
    public static class AccessGroupRegionIdMappingEntry implements BaseColumns {

        public static String ACCESSGROUP_ID = "accessgroup_id";
        public static String REGION_ID = "region_id";
        public static final String TABLE_NAME = "ACCESSGROUP_REGIONID_MAPPING";
    }

    /**
     * Each row pairs a server_adress column with a salt column, under
     * .../config/supported_servers.
     */
    public static class SupportedServersEntry implements BaseColumns {

        public static Uri CONTENT_URI = CONFIG_URI.buildUpon().appendPath(SUPPORTED_SERVERS_PATH).build();

        public static final String TABLE_NAME = "SUPPORTED_SERVERS";

        public static final String SERVER_ADRESS = "server_adress";
        public static final String SALT = "salt";
    }

    public static class SearchEntry implements BaseColumns {

        /**
         * appendEncodedPath takes the segment as already encoded; for a plain string such as
         * "search" it yields the same .../config/search that appendPath would.
         */
        public static Uri CONTENT_URI = CONFIG_URI.buildUpon().appendEncodedPath(SEARCH_PATH).build();

        public static final String TABLE_NAME = "search";

        public static final String SET = "my_set";
        public static final String SOURCE_TYPE = "source_type";
        public static final String TEMPLATE = "template";
    }

    /**
     * Here the URI segment and TABLE_NAME are both kill_screen; the columns carry a version, a
     * deactivate flag and link fields.
     */
    public static class KillScreenEntry implements BaseColumns {

        public static Uri CONTENT_URI = CONFIG_URI.buildUpon().appendEncodedPath(KILL_SCREEN_PATH).build();

        public static final String TABLE_NAME = "kill_screen";

        public static final String VERSION = "version";
        public static final String DEACTIVATE_APP = "deactivate_app";
        public static final String LINK_ACTIVE = "link_active";
        public static final String LINK_TEXT = "link_text";
        public static final String LINK_URL = "link_url";
        public static final String LINK_TITLE = "link_title";
    }

    /**
     * The Java constants carry a MEDIA_ prefix that the column names ("name", "type", "checksum",
     * "path") do not.
     */
    public static class MediaEntry implements BaseColumns {

        public static Uri CONTENT_URI = CONFIG_URI.buildUpon().appendEncodedPath(MEDIA_ICON_PATH).build();

        public static final String TABLE_NAME = "media_icons";

        public static final String MEDIA_NAME = "name";
        public static final String MEDIA_TYPE = "type";
        public static final String MEDIA_CHECKSUM = "checksum";
        public static final String MEDIA_LOCAL_PATH = "path";
    }

    public static class DataProtectionEntry implements BaseColumns{

        public static Uri CONTENT_URI = CONFIG_URI.buildUpon().appendEncodedPath(GDPR_PATH).build();

        public static final String TABLE_NAME = "gdpr_info";

        public static final String GDPR_HEADLINE = "headline";
        public static final String GDPR_MAINTEXT = "maintext";
        public static final String GDPR_BOXTEXT = "boxtext";
        public static final String BUTTON_TEXT = "buttontext";
        public static final String DATE = "date";
    }

    /**
     * Holds a single grid_json column at .../config/grid_definition, separate from GridEntry's
     * key/value table at .../config/grid.
     */
    public static class GridDefinitionEntry implements BaseColumns {

        public static Uri CONTENT_URI = CONFIG_URI.buildUpon().appendEncodedPath(GRID_DEFINITION_PATH).build();

        public static String TABLE_NAME = "grid_definition";

        public static String GRID_JSON = "grid_json";
    }

    /**
     * Constant and column names differ here: OFFLINE_URL is the source_url column and RELEASE_DATE
     * the date column. The URI ends in offline_document_cache, while the table is document_cache.
     */
    public static class OfflineDocumentCache implements BaseColumns {

        public static Uri CONTENT_URI = CONFIG_URI.buildUpon().appendEncodedPath(OFFLINE_DOCUMENT_CACHE).build();

        public static String TABLE_NAME = "document_cache";

        public static String OFFLINE_URL = "source_url";
        public static String ONLINE_URL = "online_url";
        public static String TITLE = "title";
        public static String SUBTITLE = "subtitle";
        public static String REGION = "region";
        public static String RELEASE_DATE= "date";
        public static String IMAGE_URL= "image_url";
        public static String LOCAL_PATH= "local_path";
        public static String DOWNLOAD_DATE = "download_date";

    }

    public static class AdditionalDataSourcesEntry implements BaseColumns {

        public static Uri CONTENT_URI = CONFIG_URI.buildUpon().appendPath(ADDITIONAL_DATASOURCE_PATH).build();

        public static final String TABLE_NAME = "ADDITIONAL_DATASOURCES";

        public static final String KEY = "KEY";
        public static final String VALUE = "VALUE";
    }

    public static class UrlEntry implements BaseColumns {

        public static Uri CONTENT_URI = CONFIG_URI.buildUpon().appendPath(URL_PATH).build();

        public static final String TABLE_NAME = "URLS";

        public static final String KEY = "KEY";
        public static final String VALUE = "VALUE";
    }

    public static class GridEntry implements BaseColumns {

        public static Uri CONTENT_URI = CONFIG_URI.buildUpon().appendPath(GRID_PATH).build();

        public static final String TABLE_NAME = "GRID";

        public static final String KEY = "KEY";
        public static final String VALUE = "VALUE";
    }

    public static class RessortEntry implements BaseColumns {
        public static Uri CONTENT_URI = CONFIG_URI.buildUpon().appendPath(RESSORTS_PATH).build();

        public static final String TABLE_NAME = "RESSORTS";

        public static final String KEY = "KEY";
        public static final String VALUE = "VALUE";
    }

    public static class NewsTickerTargetUrlsEntry implements BaseColumns {
        @NonNull
        public static final Uri CONTENT_URI = CONFIG_URI.buildUpon().appendPath(NEWSTICKER_TARGET_PATH).build();

        @NonNull
        public static final String TABLE_NAME = "newsticker_urls";

        @NonNull
        public static final String KEY = "key";
        @NonNull
        public static final String VALUE = "value";
    }
}
