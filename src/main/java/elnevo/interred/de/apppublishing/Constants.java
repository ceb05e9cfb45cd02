/*
 * Holds the string keys, integer codes and lookup arrays for Bundle entries, JSON fields, URL
 * names, status and message codes, layout and navigation types, and topic names; it has no
 * methods. Every member is implicitly public static final, and the String and int members are
 * compile-time constants that javac copies into each class that reads them, so a caller compiled
 * against an old value keeps it until it is recompiled. Some arrays line up by position with plain
 * int codes or with other arrays: entry n of listTypes, NAVIGATION_ITEM_TYPES and MEDIA_ITEM_TYPES
 * is the text for the code whose value is n. New entries therefore go at the end, with a matching
 * new code. Many keys in different groups share one string value, which matters wherever two of
 * them meet in one Bundle, map or equals() check.
 */
package elnevo.interred.de.apppublishing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Class with all kinds of Constants.
 */
public interface Constants {

    @Nullable
    String SHOULD_START_NEXT_ACTIVITY =
            "should_start_next_activity";

    @NonNull
    String BUNDLE_THE_DATA= "Q#]x]!] y2>:6[ |2J `fE9[ a_`_ \\ yF?6 `dE9[ a_`gQ";

    @NonNull
    String TEST_DATA = "y2>:6[ |2J `fE9[ a_`_ \\ yF?6";

    /**
     * The same "access_groups" text is also the value of BUNDLE_PAYLOAD_ACCESSGROUP_KEY and
     * JSON_CONSTANT_ACCESS_GROUPS, so equals() between any two of them is true and they name one
     * entry in a shared Bundle or map.
     */
    @NonNull
    String ACCESSGROUP_KEY = "access_groups";

    /**
     * Equal to JSON_CONSTANT_REGION_IDS, so the key for storing region ids and the JSON field they
     * come from have the same text.
     */
    @NonNull
    String REGIONIDS_KEY  = "region_ids";

    @NonNull
    String  REGIONNAME_KEY = "region_names";

    @NonNull
    String  BADGES_KEY  = "badges";

    @NonNull
    String  KEYWORDS_KEY  = "keywords";

    @NonNull
    String LAYOUT_POSITION_KEY = "layout_position";

    /**
     * Both auth adapter keys are lowercase words run together with no separator, unlike the
     * snake_case keys around them, so write them only through these constants.
     */
    @NonNull
    String  AUTH_ADAPTER_APP_VERSION =  "appversion";

    @NonNull
    String  AUTH_ADAPTER_SYSTEM_VERSION =  "systemversion";

    String CONFIG_AD = "config_ad";

    /**
     * Download types.
     */
    String DOWNLOAD_TYPE =  "download_type";

    @NonNull
    String  ALL_AVAILABLE_REGIONS = "all_regions";

    @NonNull
    String  USER_SELECTED_REGION = "user_selected_region";

    @NonNull
    String  FAST_BLUR = "BLUR";


    /**
     * Bundles and Bundle-Keys.
     */

    @NonNull
    String BUNDLE_FORMAT_PAYLOAD_KEY = "FORMAT";

    /**
     * Bundle keys in this group mix upper case ("FORMAT", "LAYOUT", "SOURCE_TYPE") and lower case
     * ("edition", "template"). Bundle lookups are case-sensitive, so a get under "layout" does not
     * find a value put under "LAYOUT".
     */
    @NonNull
    String BUNDLE_EDITION_PAYLOAD_KEY = "edition";

    @NonNull
    String BUNDLE_LAYOUT_PAYLOAD_KEY = "LAYOUT";

    @NonNull
    String BUNDLE_SOURCE_TYPE_PAYLOAD_KEY = "SOURCE_TYPE";

    @NonNull
    String BUNDLE_TEMPLATE_PAYLOAD_KEY = "template";

    /**
     * Same text as ACCESSGROUP_KEY, so putting a value through either constant reads and writes
     * one Bundle entry.
     */
    @NonNull
    String BUNDLE_PAYLOAD_ACCESSGROUP_KEY = "access_groups";

    @NonNull
    String BUNDLE_PAYLOAD_BASE_URL_KEY = "base_url";

    @NonNull
    String BUNDLE_PAYLOAD_HEADLINE_KEY = "headline";

    @NonNull
    String BUNDLE_PAYLOAD_USERNAME_KEY = "username";

    @NonNull
    String BUNDLE_PAYLOAD_CAPTION_KEY = "caption";

    @NonNull
    String BUNDLE_PAYLOAD_VIEW_ID_KEY = "view_id";

    /**
     * "lastname" and "firstname" also serve as JSON_CONSTANT_LAST_NAME, JSON_CONSTANT_FIRST_NAME
     * and the REGISTER_ENDPOINT name keys. The settings keys SETTINGS_LAST_NAME and
     * SETTINGS_FIRST_NAME use "last_name" and "first_name" instead, so values cannot be moved
     * between these stores under one key.
     */
    @NonNull
    String BUNDLE_PAYLOAD_LAST_NAME = "lastname";

    @NonNull
    String BUNDLE_PAYLOAD_FIRST_NAME = "firstname";

    @NonNull
    String BUNDLE_PAYLOAD_SALUTATION_NAME = "salutation";

    @NonNull
    String BUNDLE_PAYLOAD_PASSWORD_KEY = "password";

    @NonNull
    String BUNDLE_PAYLOAD_YEAR_KEY = "year";

    @NonNull
    String BUNDLE_PAYLOAD_MONTH_KEY = "month";

    @NonNull
    String BUNDLE_PAYLOAD_DAY_OF_MONTH_KEY = "day";

    /**
     * Upper-case "URL" differs from JSON_CONSTANT_URL "url" and from BUNDLE_PAYLOAD_URL_LIST_KEY
     * "urls_list". Because lookups match exactly, each one is a separate entry.
     */
    @NonNull
    String BUNDLE_PAYLOAD_URL_KEY = "URL";

    /**
     * "data" is also the value of BUNDLE_DIALOG_FRAGMENT_PAYLOAD_DATA and JSON_CONSTANT_DATA. A
     * Bundle holds one value per key, so putting through both Bundle constants into the same
     * Bundle leaves only the value put last.
     */
    @NonNull
    String BUNDLE_DATA_PAYLOAD_KEY = "data";

    /**
     * The text is "productionshort", not the "productshortcut" used by
     * JSON_CONSTANT_PRODUCT_SHORTCUT and REGISTER_ENDPOINT_REGION_KEY, so the two cannot be
     * swapped.
     */
    @NonNull
    String BUNDLE_PAYLOAD_PRODUCTION_SHORTCUT = "productionshort";

    @NonNull
    String BUNDLE_PAYLOAD_LOCAL_PATH_KEY = "localpath";

    @NonNull
    String BUNDLE_PAYLOAD_WAS_OFFLINE_KEY = "was_offline";

    /**
     * The key text is the generic word "boolean". Any other value put under "boolean" in the same
     * Bundle replaces this one.
     */
    @NonNull
    String BUNDLE_PAYLOAD_SHOULD_START_EXTERNAL_INTENT  = "boolean";

    @NonNull
    String BUNDLE_PAYLOAD_ERROR_CODE_KEY = "errorcode";

    @NonNull
    String BUNDLE_PAYLOAD_ERROR_MESSAGE_KEY = "error_message";

    @NonNull
    String BUNDLE_PAYLOAD_OFFLINE_URL_KEY = "offline_url";

    @NonNull
    String BUNDLE_PAYLOAD_IMAGE_URL_KEY = "image_url";

    @NonNull
    String BUNDLE_PAYLOAD_PROGRESS_KEY = "progress";

    @NonNull
    String BUNDLE_PAYLOAD_DOWNLOAD_SUCCESS = "download_success";

    @NonNull
    String BUNDLE_PAYLOAD_SHOULD_DO_CHECKSUM_REQUEST_KEY = "do_checksum";

    @NonNull
    String BUNDLE_PAYLOAD_HAS_BEEN_ADDED_TO_FRAGMENT_MANAGER_KEY = "added_to_fm";

    @NonNull
    String BUNDLE_PAYLOAD_JSON_KEY = "json";

    @NonNull
    String BUNDLE_PAYLOAD_ITEM_KEY  = "serializable_item";

    @NonNull
    String BUNDLE_PAYLOAD_LOAD_ID =  "load_id";

    @NonNull
    String BUNDLE_PAYLOAD_VIEW_EXPANDED_STATUS = "expanded";

    @NonNull
    String  BUNDLE_PAYLOAD_HEADVIEW_EXPANDED = "headview_expanded";

    @NonNull
    String BUNDLE_PAYLOAD_URL_LIST_KEY = "urls_list";

    @NonNull
    String BUNDLE_PAYLOAD_POPUP_DATA = "popup_data";

    @NonNull
    String BUNDLE_PAYLOAD_USER_SHOULD_BE_SHOWN_ALL_REGIONS = "show_user_all_regions";

    @NonNull
    String BUNDLE_PAYLOAD_THUMBNAIL_URL = "thumbnail_url";

    @NonNull
    String BUNDLE_PAYLOAD_SELECTED_ITEM_DATA = "selected_item";

    @NonNull
    String BUNDLE_BOOLEAN_IS_TABLET = "is_tablet";

    @NonNull
    String BUNDLE_SHOULD_LOCK_ORIENTATION = "lock_orientation";

    @NonNull
    String  BUNDLE_DIALOG_FRAGMENT_PAYLOAD_DATA = "data";

    @NonNull
    String  BUNDLE_DIALOG_FRAGMENT_REQUEST_CODE = "dialog_fragment_request_code_key";

    @NonNull
    String BUNDLE_DIALOG_FRAGMENT_PAYLOAD_MESSAGE = "message";
    @NonNull
    String BUNDLE_DIALOG_FRAGMENT_PAYLOAD_TITLE = "title";

    /**
     * The constant names give button positions, while their values name dialog roles: upper maps
     * to "positive_button", middle to "negative_button" and lower to "neutral_button". Pair them
     * by constant, not by matching words.
     */
    @NonNull
    String BUNDLE_DIALOG_FRAGMENT_PAYLOAD_UPPER_BUTTON_TEXT = "positive_button";

    @NonNull
    String BUNDLE_DIALOG_FRAGMENT_PAYLOAD_MIDDLE_BUTTON_TEXT = "negative_button";

    @NonNull
    String BUNDLE_DIALOG_FRAGMENT_PAYLOAD_LOWER_BUTTON_TEXT = "neutral_button";


    @NonNull
    String BUNDLE_PAYLOAD_RESSORT_FILTER_ACTIVE = "ressort_filter";

    @NonNull
    String BUNDLE_PAYLOAD_OVERLINE_KEY = "overline";

    /**
     * "type" is also JSON_CONSTANT_PDF_ACTION_TYPE_KEY, so it has the same text as that JSON field
     * name.
     */
    @NonNull
    String BUNDLE_TYPE_PAYLOAD_KEY = "type";

    /**
     * "title" is shared with BUNDLE_DIALOG_FRAGMENT_PAYLOAD_TITLE and
     * JSON_CONSTANT_PDF_ACTION_TITLE. Two titles put into one Bundle through these constants
     * overwrite each other.
     */
    @NonNull
    String BUNDLE_TITLE_PAYLOAD_KEY = "title";

    /**
     * "set" equals JSON_CONSTANT_SEARCH_SET, and BUNDLE_TEMPLATE_PAYLOAD_KEY equals
     * JSON_CONSTANT_SEARCH_TEMPLATE. BUNDLE_SOURCE_TYPE_PAYLOAD_KEY "SOURCE_TYPE" and
     * JSON_CONSTANT_SEARCH_SOURCE_TYPE "source_type" differ in case, so those two are different
     * keys.
     */
    @NonNull
    String BUNDLE_SET_PAYLOAD_KEY = "set";

    @NonNull
    String BUNDLE_HTML_PAYLOAD_KEY = "HTML_PAYLOAD";

    @NonNull
    String BUNDLE_PAYLOAD_POPUP_SAVE_KEY = "popup_save_key";

    @NonNull
    String BUNDLE_PAYLOAD_DATE_KEY = "bundle_date";

    @NonNull
    String BUNDLE_PAYLOAD_DATE_WITH_REGULAR_ISSUE = "excluded_days";

    /**
     * "region_key" is one letter away from SETTINGS_REGION_KEY "regio_key". The two are different
     * keys, and a value stored under one is not found under the other.
     */
    @NonNull
    String BUNDLE_PAYLOAD_REGION_KEY = "region_key";

    @NonNull
    String BUNDLE_NAVIGATION_ITEM_PAYLOAD_KEY = "navigation_item_payload";

    @NonNull
    String BUNDLE_REGIO_DATA = "regio_data";

    @NonNull
    String BUNDLE_REGIO_ACTIVE = "regio_active";

    @NonNull
    String BUNDLE_ACCESS_GROUP_CHOOSER_DATA = "access_group_chooser_data";

    @NonNull
    String BUNDLE_ACCESS_GROUP_CHOOSER_POSITION = "access_group_chooser_position";

    @NonNull
    String BUNDLE_LIST_FRAGMENT_TYPE = "list_type";

    /**
     * "android" is also the value of JSON_CONSTANT_ANDROID and TOPICS_ANDROID, so all three
     * compare equal.
     */
    @NonNull
    String OS_TARGET = "android";
    @NonNull
    String OS_TARGET_IOS = "ios";

    @NonNull
    String DOWNLOAD_PUSH_RECEIVED = "DOWNLOAD_PUSH_RECEIVED";

    @NonNull
    String ACTIVITY_START_STATUS = "activity_status";

    @NonNull
    String BUNDLE_DOWNLOAD_RUNNING = "download_running";

    @NonNull
    String BUNDLE_SUB_TITLE_PAYLOAD_KEY = "subTitle";

    @NonNull
    String BUNDLE_RECYCLER_POSITION = "recycler_position";

    @NonNull
    String BUNDLE_TIMESTAMP_KEY = "timestamp";

    /**
     * Its value is the same text as its name, as with PDF_DOWNLOAD_ERROR, PDF_DOWNLOAD_CANCELLED
     * and DOWNLOAD_PUSH_RECEIVED, so a renamed constant must keep its old value to stay compatible
     * with stored or sent strings.
     */
    @NonNull
    String PDF_DOWNLOAD_SUCCESS = "PDF_DOWNLOAD_SUCCESS";

    @NonNull
    String PDF_DOWNLOAD_ERROR = "PDF_DOWNLOAD_ERROR";

    @NonNull
    String  TWEET_EXTERNAL_DATA = "tweet_id";

    @NonNull
    String STATUS_LOGIN = "status_login";

    @NonNull
    String STATUS_REGISTER = "status_register";

    /**
     * Custom Dialog Request Code.
     */
    int CUSTOM_DIALOG_REQUEST_CODE = 202;

    /**
     * Kill Screen.
     */
    @NonNull
    String JSON_CONSTANT_KILL_SCREEN = "version_blacklist";

    @NonNull
    String JSON_CONSTANT_SUPPORTED_SERVERS = "supported_server";

    /**
     * The kill-screen keys are plain words such as "version", "text" and "link". "link" is a
     * prefix of "link_title" and "link_url_android", but JSON keys match whole and exactly, so the
     * three stay separate fields.
     */
    @NonNull
    String JSON_CONSTANT_KILL_SCREEN_VERSION = "version";

    @NonNull
    String JSON_CONSTANT_KILL_SCREEN_DEACTIVATE_APP = "deactivate_app";

    @NonNull
    String JSON_CONSTANT_KILL_SCREEN_LINK_ACTIVE = "link";

    @NonNull
    String JSON_CONSTANT_KILL_SCREEN_LINK_TEXT = "text";

    @NonNull
    String JSON_CONSTANT_KILL_SCREEN_LINK_TITLE = "link_title";

    @NonNull
    String JSON_CONSTANT_KILL_SCREEN_LINK_URL = "link_url_android";

    /**
     * General URLs.
     */
    @NonNull
    String URL_CONSTANT_BASE = "base";

    @NonNull
    String URL_CONSTANT_AUTH = "authenticate";

    @NonNull
    String URL_CONSTANT_REGIONS = "regions";

    @NonNull
    String URL_CONSTANT_EPAPER = "epaper";

    @NonNull
    String URL_CONSTANT_NAVIGATION = "navigation";

    @NonNull
    String URL_CONSTANT_SETTINGS = "settings";

    @NonNull
    String URL_CONSTANT_LOGIN = "login";

    @NonNull
    String URL_CONSTANT_REGISTER = "register";

    @NonNull
    String URL_CONSTANT_WEATHER = "weather";

    /**
     * "search" is also JSON_CONSTANT_SEARCH, so the two can't be told apart as keys in one map.
     */
    @NonNull
    String URL_CONSTANT_SEARCH  =  "search";

    @NonNull
    String URL_CONSTANT_KIOSK = "kiosk";

    /**
     * "permissions" is also the value of PERMISSIONS and JSON_CONSTANT_REGION_PERMISSIONS.
     */
    @NonNull
    String URL_CONSTANT_PERMISSIONS = "permissions";

    /**
     * Permissions.
     */
    @NonNull
    String USER_PERMISSIONS = "user_selected_permissions";

    @NonNull
    String USER_IS_ON_BLACKLIST = "user_is_on_blacklist";

    @NonNull
    String USER_INFO_CACHE_FILE = "sd";

    @NonNull
    String PERMISSIONS  =  "permissions";

    @NonNull
    String ONBOARDING_STARTED = "onboarding_started";

    @NonNull
    String AUTO_DOWNLOAD_ENABLED = "scheduled_autodownload_enabled";

    @NonNull
    String P2D_DOWNLOAD_ENABLED = "p2d_autodownload_enabled";

    @NonNull
    String STARTUP_DOWNLOAD_ENABLED = "startup_autodownload_enabled";

    /**
     * Database stuff.
     */
    int DB_VERSION = 17;

    @NonNull
    String  EXTERNAL_KEY = "external";

    /**
     * Statuses.
     */
    int DOWNLOAD_ERROR = 563;

    int DOWNLOAD_OK = 67;

    int DELETE = 100;

    int IOEXCEPTION = 10;

    /**
     * The six status codes 563, 67, 100, 10, 200 and 300 are distinct from each other, so a switch
     * can branch on each. SHOW_READER 200 and START_DOWNLOAD 300 equal MESSAGE_BITMAP_DOWNLOAD_OK
     * and MESSAGE_BITMAP_DOWNLOAD_ERROR below, so one handler receiving both sets can't tell them
     * apart by value.
     */
    int SHOW_READER = 200;

    int START_DOWNLOAD = 300;

    /**
     * Download Constants
     */
    int MESSAGE_BITMAP_DOWNLOAD_OK = 200;

    /**
     * The message codes run from 200 to 800 in steps of 100 and are distinct among themselves.
     * They are not distinct from the status codes above, as noted there.
     */
    int MESSAGE_BITMAP_DOWNLOAD_ERROR = 300;

    int MESSAGE_BITMAP_LOCAL_LOAD_OK = 400;

    int MESSAGE_PROGRESS_UPDATE  =  500;

    int MESSAGE_PDF_DOWNLOAD_ERROR  = 600;

    int MESSAGE_PDF_DOWNLOAD_START  = 700;

    int MESSAGE_PDF_DOWNLOAD_FINISHED  = 800;


    /**
     * Other Data.
     */

    int SWIPE_RIGHT = 2;

    /**
     * Neither swipe code is 0, so an int left at its default value matches neither direction.
     */
    int SWIPE_LEFT = 1;

    /**
     * Declared long, so converting to milliseconds, 3600 * 1000 = 3,600,000, is done in long
     * arithmetic.
     */
    long CACHE_EXPIRATION = 3600; // 1 hour in seconds;

    /**
     * If passed through the androidx Fragment or FragmentActivity request methods, a request code
     * must fit in the lower 16 bits, at most 65535. 2349, 202 and 45123 all fit.
     */
    int BUY_PAYLOAD_REQUEST_CODE = 2349;


    /**
     * Action Identifiers.
     */
    @NonNull
    String PDF_DOWNLOAD_CANCELLED = "PDF_DOWNLOAD_CANCELLED";

    /**
     * Distinct from BUY_PAYLOAD_REQUEST_CODE 2349 and CUSTOM_DIALOG_REQUEST_CODE 202, so a result
     * callback can branch on the code alone.
     */
    int MY_PERMISSION_REQUEST_CAMERA = 45123;

    /**
     * Performance measuring constants.
     */
    @NonNull
    String CONFIG_PAYLOAD_SUCCESS = "CONFIG_SUCCESS";

    @NonNull
    String CONFIG_PAYLOAD_NO_UPDATE = "CONFIG_NO_UPDATE";

    @NonNull
    String CONFIG_PAYLOAD_ERROR = "CONFIG_ERROR";

    @NonNull
    String PARSE_JSON = "JSON_PARSING";

    @NonNull
    String DATABASE_WRITING = "DATABASE_WRITING";

    @NonNull
    String DATABASE_BULK_INSERT = "DATABASE_BULK_WRITING";

    @NonNull
    String DATABASE_UPDATE = "DATABASE_UPDATE";

    @NonNull
    String DATABASE_READING = "DATABASE_READING";

    @NonNull
    String DATABASE_READING_FILE_FOUND = "DATABASE_READ_FILE_FOUND";

    /**
     * The stored text is "DATABASE_READ_FILE_NOT_FOUND", which does not match the constant's own
     * spelling, so search and compare by the constant rather than by its value.
     */
    @NonNull
    String DATABASE_READLING_FILE_NOT_FOUND = "DATABASE_READ_FILE_NOT_FOUND";

    @NonNull
    String IMAGE_DOWNLOAD = "IMAGE_DOWNLOAD";

    /**
     * Local Loads
     */
    @NonNull
    String IMAGE_LOCAL_LOAD = "IMAGE_LOCAL_LOAD";

    /**
     * File Cache
     */
    @NonNull
    String FILE_CACHE = "FILE_CACHE";

    @NonNull
    String TEXTURE_VALUES = "texture";

    @NonNull
    String TEXTURE_MAX_SIZE = "texture_max_size";

    @NonNull
    String FILE_CACHE_HIT = "FILE_CACHE_HIT";

    @NonNull
    String FILE_CACHE_MISS = "FILE_CACHE_MISS";

    @NonNull
    String FILE_CACHE_CLEANUP = "CLEAN_FILECACHE";

    @NonNull
    String FILE_CACHE_CLEANUP_OCCURES = "CLEANUP_OCCURES";

    /**
     * This value contains spaces, as do AUTO_DOWNLOAD_PERFORMANCE_MEASURING and the three
     * interstitial names below. Most other trace names use underscores, so their spelling cannot
     * be derived from the pattern.
     */
    @NonNull
    String AUTO_DOWNLOAD_INITIALIZED = "AUTO DOWNLOAD INITIALIZED";

    /**
     * Downloads.
     */
    @NonNull
    String JSON_DOWNLOAD = "JSON_DOWNLOAD";

    @NonNull
    String JSON_CONSTANT_SUCCESS = "success";

    @NonNull
    String JSON_CONSTANT_ERROR = "error";

    @NonNull
    String JSON_CONSTANT_META = "meta";

    @NonNull
    String JSON_CONSTANT_MESSAGE = "message";

    @NonNull
    String JSON_CONSTANT_HEADER = "header";

    @NonNull
    String JSON_CONSTANT_CONFIG = "config";

    @NonNull
    String JSON_CONSTANT_KIOSK_URL = "kioskUrl";

    @NonNull
    String JSON_CONSTANT_DATA = "data";

    @NonNull
    String JSON_CONSTANT_ITEMS = "items";

    @NonNull
    String JSON_CONSTANT_NEWSTICKER_TARGET  = "newsticker_target_urls";

    @NonNull
    String JSON_CONSTANT_CONTENT =  "content";

    /**
     * The region JSON keys are camelCase, for example "aboOrderUrl" and "authLoginUrl". JSON keys
     * are case-sensitive, so "abo_order_url" or "aboorderurl" would not match.
     */
    @NonNull
    String JSON_CONSTANT_REGION_ABO_ORDER_URL =  "aboOrderUrl";

    @NonNull
    String JSON_CONSTANT_REGION_LABEL =  "label";

    @NonNull
    String JSON_CONSTANT_REGION_SUB_LABEL =  "sublabel";

    @NonNull
    String JSON_CONSTANT_REGION_AUTH_LOGIN_URL =  "authLoginUrl";

    @NonNull
    String JSON_CONSTANT_REGION_AUTH_REGISTER_URL =  "authRegisterUrl";

    @NonNull
    String JSON_CONSTANT_REGION_AUTH_PERMISSION_URL =  "authPermissionUrl";

    /**
     * Three base-URL keys exist with three spellings: "baseUrl" here, BUNDLE_PAYLOAD_BASE_URL_KEY
     * "base_url" and DATABASE_KEY_REGION_BASE_URL "regionBaseUrl". Each belongs to its own store.
     */
    @NonNull
    String JSON_CONSTANT_REGION_BASE_URL =  "baseUrl";

    /**
     * Same text as JSON_CONSTANT_URL, so either constant reads the same JSON field.
     */
    @NonNull
    String JSON_CONSTANT_REGION_URL  = "url";

    @NonNull
    String JSON_CONSTANT_CHECKSUM =  "checksum";
    
    @NonNull
    String JSON_CONSTANT_REGION_IMAGE =  "image";

    @NonNull
    String JSON_CONSTANT_REGION_IDS =  "region_ids";

    @NonNull
    String JSON_CONSTANT_REGION_MAPPING = "region_mapping";

    @NonNull
    String JSON_CONSTANT_REGION_CURR_SCHEME_AND_HOSTS = "currSchemeAndHost";

    @NonNull
    String JSON_CONSTANT_REGION_HOSTS = "hosts";

    /**
     * "preview" is also EPAPER_TYPE_PREVIEW, so the two compare equal.
     */
    @NonNull
    String JSON_CONSTANT_REGION_HOSTS_PREVIEW= "preview";

    @NonNull
    String JSON_CONSTANT_MEDIA  = "media";

    @NonNull
    String JSON_CONSTANT_SEARCH = "search";

    @NonNull
    String JSON_CONSTANT_SEARCH_URL = "searchUrl";

    @NonNull
    String JSON_CONSTANT_SEARCH_SET = "set";

    @NonNull
    String JSON_CONSTANT_SEARCH_TEMPLATE = "template";

    @NonNull
    String JSON_CONSTANT_SEARCH_SOURCE_TYPE = "source_type";

    /**
     * The grid keys carry a "grid_" prefix, which keeps them apart from the plain "set" and
     * "template" keys used for search.
     */
    @NonNull
    String JSON_CONSTANT_GRID_SET= "grid_set";

    @NonNull
    String JSON_CONSTANT_GRID_LAYOUT = "grid_layout";

    @NonNull
    String JSON_CONSTANT_GRID_TEMPLATE = "grid_template";

    @NonNull
    String JSON_CONSTANT_GRID_DEFINITION = "grid_definition";

    @NonNull
    String JSON_CONSTANT_RESSORTS = "ressorts";

    @NonNull
    String JSON_CONSTANT_ADDITIONAL_DATA_SOURCE = "additional_datasources";

    @NonNull
    String JSON_CONSTANT_AD = "ad";

    @NonNull
    String JSON_CONSTANT_ROWS = "rows";

    @NonNull
    String JSON_CONSTANT_REGION_PERMISSIONS = "permissions";

    @NonNull
    String JSON_CONSTANT_EPAPER_DELETE_INTERVAL = "epaper_delete_interval";

    @NonNull
    String JSON_CONSTANT_IMAGE_SOURCES = "image_sources";

    /**
     * "data_protection" differs from JSON_CONSTANT_DATA_PROTECTION_KEY "dataProtection", so these
     * name two separate JSON fields.
     */
    @NonNull
    String JSON_CONSTANT_GDPR = "data_protection";

    @NonNull
    String JSON_CONSTANT_GDPR_HEADLINE = "text_headline";

    @NonNull
    String JSON_CONSTANT_GDPR_MAIN_TEXT = "text_main";

    @NonNull
    String JSON_CONSTANT_GDPR_BOX_TEXT = "text_box";

    @NonNull
    String JSON_CONSTANT_GDPR_DATE = "date";

    @NonNull
    String JSON_CONSTANT_GDPR_BUTTON_TEXT = "button_accept";

    @NonNull
    String JSON_CONSTANT_AGB_KEY = "agb";

    @NonNull
    String JSON_CONSTANT_USER = "user";

    @NonNull
    String JSON_CONSTANT_FIRST_NAME = "firstname";

    @NonNull
    String JSON_CONSTANT_LAST_NAME  = "lastname";

    @NonNull
    String JSON_CONSTANT_PLENIGO = "plenigoid";

    @NonNull
    String JSON_CONSTANT_AUTH_PRODUCT_BUY_URL = "authProductBuyUrl";

    @NonNull
    String JSON_CONSTANT_ANDROID =  "android";

    /**
     * Equal to REGISTER_ENDPOINT_REGION_KEY, so the JSON field and the register parameter share
     * the text "productshortcut".
     */
    @NonNull
    String JSON_CONSTANT_PRODUCT_SHORTCUT =  "productshortcut";

    @NonNull
    String JSON_CONSTANT_DATA_PROTECTION_KEY = "dataProtection";

    @NonNull
    String JSON_CONSTANT_URL =  "url";

    @NonNull
    String JSON_CONSTANT_PDF_ACTION_KEY = "pdf_action";

    @NonNull
    String JSON_CONSTANT_PDF_ACTION_TYPE_KEY = "type";

    @NonNull
    String JSON_CONSTANT_PDF_ACTION_TITLE= "title";

    @NonNull
    String JSON_CONSTANT_PDF_ACTION_PARAMETER_KEY = "parameter";

    @NonNull
    String JSON_CONSTANT_ACCESS_GROUPS = "access_groups";

    @NonNull
    String JSON_CONSTANT_ACCESS_GROUP_NAME = "name";

    @NonNull
    String JSON_CONSTANT_ACCESS_GROUP_ID = "id";

    @NonNull
    String JSON_CONSTANT_ACCESS_GROUP_DESCRIPTION = "description";

    @NonNull
    String JSON_CONSTANT_ACCESS_GROUP_VISIBLE = "visible";

    @NonNull
    String JSON_CONSTANT_ACCESS_GROUP_DEACTIVATED = "deactivated";

    @NonNull
    String JSON_CONSTANT_PURCHASES = "purchases";

    /**
     * Purchases use the same "name", "id", "description", "visible" and "deactivated" keys as
     * access groups and add "duration". A parser for one can read those five shared fields of the
     * other.
     */
    @NonNull
    String JSON_CONSTANT_PURCHASE_NAME = "name";

    @NonNull
    String JSON_CONSTANT_PURCHASE_ID = "id";

    @NonNull
    String JSON_CONSTANT_PURCHASE_DESCRIPTION = "description";

    @NonNull
    String JSON_CONSTANT_PURCHASE_VISIBLE = "visible";

    @NonNull
    String JSON_CONSTANT_PURCHASE_DEACTIVATED = "deactivated";

    @NonNull
    String JSON_CONSTANT_PURCHASE_DURATION = "duration";

    @NonNull
    String PDF_DOWNLOAD = "PDF_DOWNLOAD";

    @NonNull
    String AUTO_DOWNLOAD_PERFORMANCE_MEASURING = "AUTO PDF DOWNLOAD";

    @NonNull
    String PACK_AND_GO_DOWNLOAD_TRACE = "PACK_AND_GO_DOWNLOAD";

    @NonNull
    String PACK_AND_GO_DOWNLOAD_TRACE_DOWNLOADED_DATASET= "PACK_AND_GO_DOWNLOADED_DATASET";

    @NonNull
    String LOAD_AD_BANNER  =  "LOAD_AD_BANNER";

    @NonNull
    String LOAD_AD_RECTANGLE  = "LOAD_AD_RECTANGLE";

    @NonNull
    String GOOGLE_DFP_INTERSTITIAL_LOADING = "LOAD INTERSTITIAL";

    @NonNull
    String GOOGLE_DFP_INTERSTITIAL_LOADING_ERROR = "LOAD INTERSTITIAL ERROR";

    @NonNull
    String GOOGLE_DFP_INTERSTITIAL_LOADING_SUCCESS = "LOAD INTERSTITIAL SUCCESS";

    /**
     * 29 names in the same order as the first 29 entries of menuIconsDrawable and
     * menuIconsDrawableChosen. Index 28 "menu_icon_flowers" pairs with R.drawable.blumen_pos,
     * whose resource name differs, so the pairing holds by position, not by name.
     */
    @NonNull
    String[] strMenuIconDrawables = {
            "menu_icon_euro",
            "menu_icon_home",
            "menu_icon_letter",
            "menu_icon_page",
            "menu_icon_page_3d",
            "menu_icon_saarland",
            "menu_icon_world",
            "menu_icon_logo_hom",
            "menu_icon_logo_mzg",
            "menu_icon_logo_nk",
            "menu_icon_logo_sb",
            "menu_icon_logo_sls",
            "menu_icon_logo_wnd",
            "menu_icon_sunday",
            "menu_icon_downloads",
            "menu_icon_kiosk",
            "menu_icon_lock",
            "menu_icon_news",
            "menu_icon_region",
            "menu_icon_settings",
            "menu_icon_sport",
            "menu_icon_ticker",
            "menu_icon_scanner",
            "menu_icon_video",
            "menu_icon_mourning",
            "menu_icon_noise",
            "menu_icon_feedback",
            "menu_icon_event",
            "menu_icon_flowers"

    };

    /**
     * 32 entries. Positions 0–28 follow strMenuIconDrawables. The last three
     * (menu_icon_horizontal, menu_icon_gears, menu_icon_power) have no name in that array and no
     * counterpart in menuIconsDrawableChosen. The array reference is final, but its elements are
     * shared by every caller and can still be reassigned.
     */
    @NonNull
    int[] menuIconsDrawable = {
      R.drawable.menu_icon_euro,
      R.drawable.menu_icon_home,
      R.drawable.menu_icon_letter,
      R.drawable.menu_icon_page,
      R.drawable.menu_icon_page_3d,
      R.drawable.menu_icon_saarland,
      R.drawable.menu_icon_world,
      R.drawable.menu_icon_logo_hom,
      R.drawable.menu_icon_logo_mzg,
      R.drawable.menu_icon_logo_nk,
      R.drawable.menu_icon_logo_sb,
      R.drawable.menu_icon_logo_sls,
      R.drawable.menu_icon_logo_wnd,
      R.drawable.menu_icon_sunday,
      R.drawable.menu_icon_downloads,
      R.drawable.menu_icon_kiosk,
      R.drawable.menu_icon_lock,
      R.drawable.menu_icon_news,
      R.drawable.menu_icon_region,
      R.drawable.menu_icon_settings,
      R.drawable.menu_icon_sport,
      R.drawable.menu_icon_ticker,
      R.drawable.menu_icon_scanner,
      R.drawable.menu_icon_video,
      R.drawable.menu_icon_mourning,
      R.drawable.menu_icon_noise,
      R.drawable.menu_icon_feedback,
      R.drawable.menu_icon_event,
      R.drawable.blumen_pos,
      R.drawable.menu_icon_horizontal,
      R.drawable.menu_icon_gears,
      R.drawable.menu_icon_power
    };

    /**
     * 29 entries, one for each position 0–28 of menuIconsDrawable. Reading position 29 or above
     * throws ArrayIndexOutOfBoundsException. Position 13 holds the same
     * R.drawable.menu_icon_sunday as the normal array, so that icon looks the same when chosen.
     */
    @NonNull
    int[] menuIconsDrawableChosen = {
      R.drawable.menu_icon_euro_white,
      R.drawable.menu_icon_home_white,
      R.drawable.menu_icon_letter_white,
      R.drawable.menu_icon_page_white,
      R.drawable.menu_icon_page_3d_white,
      R.drawable.menu_icon_saarland_white,
      R.drawable.menu_icon_world_white,
      R.drawable.menu_icon_logo_hom_white,
      R.drawable.menu_icon_logo_mzg_white,
      R.drawable.menu_icon_logo_nk_white,
      R.drawable.menu_icon_logo_sb_white,
      R.drawable.menu_icon_logo_sls_white,
      R.drawable.menu_icon_logo_wnd_white,
      R.drawable.menu_icon_sunday,
      R.drawable.menu_icon_downloads_white,
      R.drawable.menu_icon_kiosk_white,
      R.drawable.menu_icon_lock_wite,
      R.drawable.menu_icon_news_white,
      R.drawable.menu_icon_region_white,
      R.drawable.menu_icon_settings_white,
      R.drawable.menu_icon_sport_white,
      R.drawable.menu_icon_ticker_white,
      R.drawable.menu_icon_scanner_selected,
      R.drawable.menu_icon_video_selected,
      R.drawable.menu_icon_mourning_selected,
      R.drawable.menu_icon_noise_selected,
      R.drawable.menu_icon_feedback_selected,
      R.drawable.menu_icon_event_selected,
      R.drawable.blumen_neg
    };

    /**
     *  Template layout types.
     */
    @NonNull
    String[] listTypes={"slot_detail_header",
                                    "slot_epaper_note",
                                    "slot_rating",
                                    "slot_slider",
                                    "slot_teaser_large",
                                    "slot_mediagallery",
                                    "slot_teaser_small",
                                    "slot_ad_dfp_smart_banner",
                                    "slot_separator",
                                    "slot_parallax_image",
                                    "slot_share_bar",
                                    "share_bar_auto_fill",
                                    "slot_ad_dfp_rectangle",
                                    "slot_teaser_group_small",
                                    "slot_article",
                                    "slot_media_item",
                                    "slot_credits",
                                    "slot_button",
                                    "slot_teaser_large_image",
                                    "slot_relatedcontent_automatic",
                                    "slot_teaser_small_image_right",
                                    "slot_relatedcontent_manual",
                                    "slot_teaser_small_image_left",
                                    "slot_media_item_article_full_width",
                                    "maintext",
                                    "overline",
                                    "headline",
                                    "slot_separator_related_content_automatic",
                                    "slot_separator_related_content_manual",
                                    "slot_media_item_article",
                                    "slot_teaser_foto_credit",
                                    "slot_separator_automatic",
                                    "slot_separator_manual",
                                    "slot_media_item_youtube",
                                    "datetime",
                                    "slot_media_item_article_image",
                                    "slot_media_item_article_vimeo",
                                    "slot_media_item_article_youtube",
                                    "slot_twitter",
                                    "slot_box_opinion",
                                    "slot_box_timeline",
                                    "slot_box_item",
                                    "slot_map_link",
                                    "slot_kiosk",
                                    "slot_gallery",
                                    "slot_kiosk_item",
                                    "twitter",
                                    "slot_teaser_group",
                                    "slot_separator_arrow",
                                    "slot_teaser_large_image_left",
                                    "slot_teaser_group_small_image_left",
                                    "slot_timeline",
                                    "slot_separator_normal",
                                    "slot_media_article_full_width_youtube",
                                    "input"};

    /**
     * Each SLOT_ value is the index of its text in listTypes. For example, listTypes[0] is
     * "slot_detail_header", listTypes[3] "slot_slider" is SLOT_ARTICLE_PAGE_SLIDER, and
     * listTypes[54] "input" is SLOT_TYPE_INPUT. The 55 entries cover 0–54 with no gaps, so a new
     * type goes at the end of listTypes and gets the value 55.
     */
    int SLOT_DETAIL_HEADER = 0;

    int SLOT_EPAPER_NOTE = 1;

    int SLOT_RATING = 2;

    int SLOT_ARTICLE_PAGE_SLIDER = 3;

    /**
     * Several names differ from their texts. SLOT_FULL_TEASER 4 is "slot_teaser_large",
     * SLOT_ARTICLE_MEDIA_ITEM 5 is "slot_mediagallery" and SLOT_RESSORT_SEPARATOR 8 is
     * "slot_separator". Find a pair by index, not by name.
     */
    int SLOT_FULL_TEASER = 4;

    int SLOT_ARTICLE_MEDIA_ITEM =  5;

    int SLOT_TEASER_SMALL =  6;

    int SLOT_AD_DFP_SMART_BANNER =  7;

    int SLOT_RESSORT_SEPARATOR =  8;

    int SLOT_PARALLAX_IMAGE =  9;

    int SLOT_SHARE_BAR =  10;

    int SLOT_SHARE_BAR_AUTO_FILL =  11;

    int SLOT_AD_DFP_RECTANGLE =  12;

    int SLOT_TEASER_GROUP_SMALL =   13;

    int SLOT_ARTICLE =  14;

    int SLOT_MEDIA_ITEM =  15;

    int SLOT_CREDITS =  16;

    int SLOT_BUTTON =  17;

    int SLOT_TEASER_LARGE_IMAGE =  18;

    int SLOT_RELATED_CONTENT_AUTOMATIC =  19;

    int SLOT_TEASER_SMALL_IMAGE_RIGHT =  20;

    int SLOT_RELATED_CONTENT_MANUAL =  21;

    int SLOT_TEASER_SMALL_IMAGE_LEFT =  22;

    int SLOT_MEDIA_ITEM_ARTICLE_FULL_WIDTH =  23;

    /**
     * Entries 11 "share_bar_auto_fill", 24 "maintext", 25 "overline", 26 "headline" and 34
     * "datetime" have no "slot_" prefix, so a filter on that prefix would leave them out.
     */
    int SLOT_MAIN_TEXT =  24;

    int SLOT_OVERLINE =  25;

    int SLOT_HEADLINE =  26;

    int SLOT_SEPARATOR_RELATED_CONTENT_AUTOMATIC =  27;

    int SLOT_SEPARATOR_RELATED_CONTENT_MANUAL =  28;

    /**
     * SLOT_MEDIA_ITEM_DETAIL 29 is "slot_media_item_article", while 35–37 add "_image", "_vimeo"
     * and "_youtube" to that same text.
     */
    int SLOT_MEDIA_ITEM_DETAIL = 29;

    int SLOT_CREDITS_TEASER = 30;

    int SLOT_SEPARATOR_AUTOMATIC = 31;

    int SLOT_SEPARATOR_MAUAL = 32;

    int SLOT_MEDIA_ITEM_YOUTUBE =  33;

    int SLOT_DATETIME =  34;

    int SLOT_MEDIA_ITEM_DETAIL_IMAGE =  35;

    int SLOT_MEDIA_ITEM_DETAIL_VIMEO =  36;

    int SLOT_MEDIA_ITEM_DETAIL_YOUTUBE = 37;

    int SLOT_TWITTER = 38;

    int SLOT_BOX_OPINION = 39;

    int SLOT_BOX_TIMELINE = 40;

    int SLOT_BOX_ITEM = 41;

    int SLOT_MAP_LINK = 42;

    int SLOT_KIOSK = 43;

    int SLOT_GALLERY = 44;

    int SLOT_KIOSK_ITEM = 45;

    /**
     * TWITTER 46 ("twitter") and SLOT_TWITTER 38 ("slot_twitter") are two separate layout types.
     */
    int TWITTER = 46;

    int SLOT_TEASER_GROUP = 47;

    int SLOT_SEPARATOR_ARROW = 48;

    int SLOT_TEASER_LARGE_IMAGE_LEFT =  49;

    int SLOT_TEASER_GROUP_SMALL_IMAGE_LEFT =  50;

    int SLOT_TIMELINE= 51;

    int SLOT_SEPARATOR_NORMAL= 52;

    /**
     * The text at 53 is "slot_media_article_full_width_youtube", which has no "item", unlike
     * "slot_media_item_article_full_width" at 23.
     */
    int SLOT_ARTICLE_FULL_WIDTH_YOUTUBE = 53;

    int SLOT_TYPE_INPUT = 54;

    /**
     * Layouts for Menu ListView.
     */
    int TYPE_HEADER = 0;

    int TYPE_SUB = 1;

    int TYPE_WEATHER = 2;

    /**
     * The menu row types are 0, 1, 2, 33, 34 and 49, all distinct but not consecutive. A table
     * sized to the six types cannot be indexed by these values.
     */
    int TYPE_SEPARATOR = 33;

    /**
     * A String, unlike the int row types around it, so it cannot be compared with them in a switch
     * on ints.
     */
    @NonNull
    String TYPE_TABBAR= "tabbar";

    int TYPE_SEARCH = 34;

    int TYPE_VERSION_INFO = 49;

    /**
     * 11 weather icons, paired by position with the 11 strings of weatherIconMapping: entry n here
     * is the image for entry n there.
     */
    @NonNull
    int[] drawableResId = {
            R.drawable.weather_icon_foggy,
            R.drawable.weather_icon_rain,
            R.drawable.weather_icon_rain_snow_ice,
            R.drawable.weather_icon_snow,
            R.drawable.weather_icon_sunny,
            R.drawable.weather_icon_sunny_cloudy,
            R.drawable.weather_icon_sunny_cloudy_thunder,
            R.drawable.weather_icon_sunny_foggy,
            R.drawable.weather_icon_sunny_rainy,
            R.drawable.weather_icon_sunny_snow,
            R.drawable.weather_icon_thunder
    };

    /**
     * Several strings use hyphens, such as "weather_icon_rain-snow-ice", and Android resource
     * names cannot contain hyphens. The strings can't be turned into resource names directly, so
     * the lookup goes by position against drawableResId. "weather_icon_sunny_snow" uses
     * underscores like its resource.
     */
    @NonNull
    String[] weatherIconMapping = {
            "weather_icon_foggy",
            "weather_icon_rain",
            "weather_icon_rain-snow-ice",
            "weather_icon_snow",
            "weather_icon_sunny",
            "weather_icon_sunny-cloudy",
            "weather_icon_sunny-cloudy-thunder",
            "weather_icon_sunny-foggy",
            "weather_icon_sunny-rainy",
            "weather_icon_sunny_snow",
            "weather_icon_thunder"
    };

    /**
     * 21 entries; the index of each is the value of the MAIN_NAVIGATION_TYPE_ code below. For
     * example, "epaper_kiosk" at 1 is MAIN_NAVIGATION_TYPE_KIOSK, "grid_segmented_control" at 17
     * is MAIN_NAVIGATION_TYPE_SEGMENTED_GRID and "epaper_downloads_segmented" at 20 is
     * MAIN_NAVIGATION_TYPE_MY_DOWNLOADS_SEGMENTED.
     */
    @NonNull
    String[] NAVIGATION_ITEM_TYPES  = {
            "web",
            "epaper_kiosk",
            "settings",
            "premium",
            "feedback",
            "rating",
            "epaper_downloads",
            "external",
            "scanner",
            "grid",
            "external_app",
            "my_push_topics",
            "my_topics",
            "account_info",
            "region_info",
            "settings_refactored",
            "logout",
            "grid_segmented_control", // special grid item
            "epaper_kiosk_archive",
            "epaper_kiosk_current_day",
            "epaper_downloads_segmented"
    };

    int MAIN_NAVIGATION_TYPE_WEB = 0;

    int MAIN_NAVIGATION_TYPE_KIOSK  =   1;

    int MAIN_NAVIGATION_TYPE_SETTINGS  =   2;

    int MAIN_NAVIGATION_TYPE_PREMIUM  =   3;

    int  MAIN_NAVIGATION_TYPE_FEEDBACK  = 4;

    int  MAIN_NAVIGATION_TYPE_RATING    = 5;

    /**
     * Its text at index 6 is "epaper_downloads".
     */
    int MAIN_NAVIGATION_TYPE_MY_DOWNLOADS = 6;

    int MAIN_NAVIGATION_TYPE_EXTERNAL = 7;

    int MAIN_NAVIGATION_TYPE_SCANNER = 8;

    int MAIN_NAVIGATION_TYPE_GRID = 9;

    int MAIN_NAVIGATION_TYPE_EXTERNAL_APP = 10;

    int MAIN_NAVIGATION_TYPE_PUSH_TOPICS = 11;

    int MAIN_NAVIGATION_TYPE_TOPICS =  12;

    int MAIN_NAVIGATION_TYPE_ACCOUNT_INFO = 13;

    int MAIN_NAVIGATION_TYPE_REGION_INFO = 14;

    int MAIN_NAVIGATION_TYPE_SETTINGS_REFACTORED = 15;

    int MAIN_NAVIGATION_TYPE_LOGOUT = 16;

    int MAIN_NAVIGATION_TYPE_SEGMENTED_GRID = 17;

    int MAIN_NAVIGATION_TYPE_EPAPER_KIOSK_ARCHIVE = 18;
    int MAIN_NAVIGATION_TYPE_EPAPER_KIOSK_CURRENT_DAY =19;
    int MAIN_NAVIGATION_TYPE_MY_DOWNLOADS_SEGMENTED = 20;

    /**
     * The template text is "archiv", separate from the type text "epaper_kiosk_archive" at index
     * 18, so item types and templates are compared against different strings.
     */
    @NonNull
    String MAIN_NAVIGATION_TEMPLATE_ARCHIVE = "archiv";

    @NonNull
    String MAIN_NAVIGATION_TEMPLATE_CURRENT_DAY = "current_day";


    /**
     * The three MEDIA_ITEM_TYPE_ values 0, 1 and 2 index MEDIA_ITEM_TYPES, so MEDIA_ITEM_TYPES[2]
     * is "vimeo".
     */
    int MEDIA_ITEM_TYPE_YOUTUBE  = 0;

    int MEDIA_ITEM_TYPE_IMAGE  = 1;

    int MEDIA_ITEM_TYPE_VIMEO  = 2;

    @NonNull
    String[] MEDIA_ITEM_TYPES= {
            "youtube",
            "image",
            "vimeo"
    };

    /**
     * RecyclerView Stuff.
     */
    int MODE_NORMAL  =  0;

    /**
     * The four modes are 0 to 3. MODE_NORMAL is 0, the int default, so a mode field that is never
     * assigned reads as MODE_NORMAL.
     */
    int MODE_MEASURE_FIRST  =  1;

    int MODE_MEASURE_FIND_TALLEST_ITEM  = 2;

    int MODE_MEASURE_ALL_AND_RESIZE  =  3;


    /**
     * Firebase Topics
     */
    @NonNull
    String TOPICS_ALL_DEVICES = "allDevices";

    /**
     * Prefix values end in "_" so appended text stays separate. For example, "manual_" followed by
     * "news" gives "manual_news".
     */
    @NonNull
    String TOPICS_MANUAL_PREFIX = "manual_";

    @NonNull
    String TOPICS_LOGGED_IN = "loggedIn";

    @NonNull
    String TOPICS_LOGGED_OUT = "loggedOut";

    /**
     * None of the prefixes is a leading part of another one. "purchase_" and
     * "purchaseAccessGroup_" split at the ninth character, '_' against 'A', so a startsWith test
     * on one never matches topics built from the other, and the same holds for "expiredPurchase_"
     * and "expiredPurchaseAccessGroup_".
     */
    @NonNull
    String TOPICS_LOGIN_ACCESS_GROUP_PREFIX = "loginAccessGroup_";

    @NonNull
    String TOPICS_HAS_ACTIVE_ACCESS_GROUP = "hasAccessGroups";

    @NonNull
    String TOPICS_HAS_NO_ACTIVE_ACCESS_GROUP = "noAccessGroups";

    @NonNull
    String TOPICS_EXPIRED_LOGIN_RIGHTS = "expiredLoginRights";

    @NonNull
    String TOPICS_EXPIRED_LOGIN_ACCESS_GROUP_PREFIX = "expiredLoginAccessGroup_";

    @NonNull
    String TOPICS_HAS_NEVER_BEEN_PAYING_USER = "hasNeverBeenPayingUser";

    @NonNull
    String TOPICS_HAD_IN_APP_PURCHASE = "hadInAppPurchase";

    @NonNull
    String TOPICS_PURCHASE_ACCESS_GROUP_PREFIX = "purchaseAccessGroup_";

    @NonNull
    String TOPICS_HAS_ACTIVE_PURCHASES = "hasActivePurchases";

    @NonNull
    String TOPICS_EXPIRED_PURCHASE_ACCESS_GROUP_PREFIX = "expiredPurchaseAccessGroup_";

    @NonNull
    String TOPICS_EXPIRED_PURCHASE_PREFIX = "expiredPurchase_";

    @NonNull
    String TOPICS_PURCHASE_PREFIX = "purchase_";

    /**
     * "android_" begins with TOPICS_ANDROID "android", so a startsWith("android") test matches
     * both the plain topic and every topic built from this prefix.
     */
    @NonNull
    String TOPICS_OS_VERSION_PREFIX = "android_";

    @NonNull
    String TOPICS_DEVICE_MODEL_PREFIX = "device_";

    @NonNull
    String TOPICS_WAS_LOGGED_IN = "wasLoggedIn";

    @NonNull
    String TOPICS_FIRST_RUN_BOOLEAN_KEY = "firstRun";

    @NonNull
    String TOPICS_AUTODOWNLOAD_REGION_PREFIX = "autodownloadRegion_";

    @NonNull
    String TOPICS_LAST_USED_PREFIX = "lastUsed_";

    @NonNull
    String TOPICS_PREFERENCES_KEY = "topicsPreferences";

    /**
     * "autodownloadRegion" differs from TOPICS_AUTODOWNLOAD_REGION_PREFIX only by the missing
     * trailing "_", so the stored key and topics built from the prefix stay distinct strings.
     */
    @NonNull
    String TOPICS_PREFERENCES_AUTODOWNLOAD_REGION_STRING_KEY = "autodownloadRegion";

    /**
     * Firebase Topics
     */
    @NonNull
    String TOPICS_ANDROID = "android";

    /**
     * Epaper Types
     */

    @NonNull
    String EPAPER_ISSUE = "epaper_issue";

    /**
     * The five epaper types are distinct lowercase strings, so equals() picks out exactly one.
     */
    @NonNull
    String EPAPER_TYPE_FLYER = "flyer";

    @NonNull
    String EPAPER_TYPE_REGULAR = "regular";

    @NonNull
    String EPAPER_TYPE_SPECIAL = "special";

    @NonNull
    String EPAPER_TYPE_SUPPLEMENT = "supplement";

    @NonNull
    String EPAPER_TYPE_PREVIEW = "preview";

    // USER PREFS CONSTANTS

    @NonNull
    String SETTINGS_REGION_KEY = "regio_key";

    @NonNull
    String SETTINGS_REGION_NAME = "regio_plain";

    @NonNull
    String SETTINGS_FIRST_NAME = "first_name";

    @NonNull
    String SETTINGS_LAST_NAME = "last_name";

    @NonNull
    String SETTINGS_REGION_OBJECT_NAME = "regio_object";

    @NonNull
    String SETTINGS_PLENIGO_ID = "plenigo_id";

    @NonNull
    String SETTINGS_USERNAME = "username_set";

    @NonNull
    String REMAINING_SUBSCRIPTION_DAYS = "remaining_subscription_days";

    /**
     * Same text as TOPICS_ALL_DEVICES, "allDevices"; both constants name the same topic.
     */
    @NonNull
    String FIREBASE_ALL_DEVICES_TOPIC = "allDevices";

    /**
     * "menu_icon_scanner" plus "_selected" gives "menu_icon_scanner_selected", the name behind
     * menuIconsDrawableChosen[22]. Entries 22–27 end this way; none before 22 does.
     */
    @NonNull
    String SELECTED_MEDIA_ITEM_SUFFIX = "_selected";

    /**
     * Ads
     */
    @NonNull
    String AD_LAYOUT_INTERSTITIAL = "interstitial";

    @NonNull
    String AD_TYPE_DFP = "dfp";

    /**
     * Holds only "slot_teaser_small", which is listTypes[6], SLOT_TEASER_SMALL.
     */
    @NonNull
    String[] SLOTS_OCCURING_TWO_IN_ONE_LINE = {"slot_teaser_small"};

    @NonNull
    String DATABASE_KEY_REGION_BASE_URL = "regionBaseUrl";

    @NonNull
    String DATABASE_KEY_REGION_LIVE_URL = "live";


    @NonNull
    String AD_PLACEHOLDER_ID = "placeholder_id";

    @NonNull
    String CONFIG_DOWNLOAD_STATUS= "CONFIG_DOWNLOAD_STATUS";

    /**
     * The action text "CONFIG_DOWNLOAD_INTENT" differs from CONFIG_DOWNLOAD_STATUS
     * "CONFIG_DOWNLOAD_STATUS". An IntentFilter matches an action only on the exact string, so a
     * receiver must register this value.
     */
    @NonNull
    String CONFIG_INTENT_FILTER = "CONFIG_DOWNLOAD_INTENT";

    @NonNull
    String CONFIG_PAYLOAD_DATA = "CONFIG_PAYLOAD";
    @NonNull
    String BUNDLE_PAYLOAD_LOGIN_STATUS_KEY = "login_status";
    /**
     * Like the config action, this matches only the exact text "LOGIN_INTENT". The three login
     * values below, "login_ok", "login_error" and "login_progress", are distinct from each other.
     */
    @NonNull
    String LOGIN_INTENT_FILTER = "LOGIN_INTENT";
    @NonNull
    String BUNDLE_PAYLOAD_LOGIN_OK = "login_ok";
    @NonNull
    String BUNDLE_PAYLOAD_LOGIN_ERROR = "login_error";
    @NonNull
    String BUNDLE_PAYLOAD_LOGIN_PROGRESS_UPDATE = "login_progress";

    @NonNull
    String REGISTER_ENDPOINT_SALUTATION_KEY = "salutation";
    /**
     * Although the name says region, the parameter text is "productshortcut", the same as
     * JSON_CONSTANT_PRODUCT_SHORTCUT.
     */
    @NonNull
    String REGISTER_ENDPOINT_REGION_KEY = "productshortcut";
    @NonNull
    String REGISTER_ENDPOINT_USERNAME_KEY = "username";
    /**
     * The register parameters "optin_newsletter" and "optin_privacy" differ from
     * BUNDLE_OPTIN_NEWSLETTER "newsletter" and BUNDLE_OPTIN_PRIVACY "privacy". Values moved from a
     * Bundle to the register call change key on the way.
     */
    @NonNull
    String REGISTER_ENDPOINT_NEWSLETTER_OPTIN_KEY = "optin_newsletter";
    @NonNull
    String REGISTER_ENDPOINT_DATA_PROTECTION_OPTIN_KEY = "optin_privacy";
    @NonNull
    String REGISTER_ENDPOINT_FIRST_NAME_KEY = "firstname";
    @NonNull
    String REGISTER_ENDPOINT_LAST_NAME_KEY = "lastname";

    @NonNull
    String BUNDLE_OPTIN_NEWSLETTER = "newsletter";
    @NonNull
    String BUNDLE_OPTIN_PRIVACY = "privacy";
}
