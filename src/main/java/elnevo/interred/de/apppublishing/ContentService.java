/*
 * Runs as a bound Android service that loads the app's remote configuration, logs the user in,
 * fetches permissions and downloads issues for offline reading. Clients call the binder stub,
 * which delegates to service methods that build a request URL and start an async task on one
 * shared thread pool. Most URLs come from base and resource URLs stored in the config URL table.
 * Each task reports back through a Handler subclass that holds the service weakly and forwards the
 * message to a callback. The callback persists the result and tells listeners through local
 * broadcasts or live-data accessors.
 */
package elnevo.interred.de.apppublishing;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import elnevo.interred.de.apppublishing.data.AdObject;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.data.ResponseObject;
import elnevo.interred.de.apppublishing.tasks.AsyncConfigLoaderTask;
import elnevo.interred.de.apppublishing.tasks.AsyncIssueDownloadTask;
import elnevo.interred.de.apppublishing.tasks.AsyncJsonLoaderTask;
import elnevo.interred.de.apppublishing.tasks.AsyncLoginTask;
import elnevo.interred.de.apppublishing.tasks.AsyncPermissionFetcher;
import elnevo.interred.de.apppublishing.utils.AppUtils;
import elnevo.interred.de.apppublishing.utils.ImageLoader;
import elnevo.interred.de.apppublishing.utils.NetworkUtils;
import elnevo.interred.de.apppublishing.utils.TrackingManager;
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager;
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract;
import elnevo.interred.de.apppublishing.utils.contracts.ContentContract;
import elnevo.interred.de.apppublishing.utils.contracts.ImageContract;
import elnevo.interred.de.apppublishing.utils.database.standard.DatabaseStandard;
import elnevo.interred.de.apppublishing.utils.database.standard.EntityOfflineCache;
import elnevo.interred.de.apppublishing.utils.liveData.AccessorLiveDataBuyProduct;
import elnevo.interred.de.apppublishing.utils.liveData.AccessorLiveDataIssueDownloadProgress;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service keeps no per-request state beyond the thread pool and the binder. Every request
 * passes its context, such as the offline URL or the checksum flag, into the Handler it creates.
 * That way several loads can be in flight at once without overwriting each other's data. The
 * config flow runs getConfigFromRemote, then ConfigHandler, then onRemoteConfigChecksumRequest,
 * then ConfigHandler again, then onConfigLoadingSuccess. Its order is fixed because the second
 * request is only started after the first one's checksum has been compared.
 */
public class ContentService extends Service {
    private static final String TAG = ContentService.class.getSimpleName();

    /**
     * Read once when the class loads and used only to size the pool in the constructor. For
     * example, 8 reported processors give a core size of 4 and a maximum of 8.
     */
    private static final int NUMBER_OF_CORES =
            Runtime.getRuntime().availableProcessors();

    /**
     * Every executeOnExecutor call in this class passes this pool. Config, login, permission and
     * issue tasks therefore queue for the same worker threads instead of each using AsyncTask's
     * default executor.
     */
    private ThreadPoolExecutor mThreadPoolExecutor;

    /**
     * Callers reach the service through this stub. hasValidLogin maps to hasLogin, and each other
     * method maps to the service method of the same name. fetchIssueFromRemote receives an untyped
     * Map, and the service method keeps only its String-to-String entries. None of the stub
     * methods return data from the network. Results arrive later through the Handlers and are
     * announced by broadcast, apart from hasValidLogin, which answers directly from stored user
     * settings.
     */
    private final ContentServiceInterface.Stub mBinder =
            new ContentServiceInterface.Stub() {
                @Override
                public void performLogin(String password, String hash) {
                    ContentService.this.performLogin(password, hash);
                }

                @Override
                public boolean hasValidLogin() {
                    return ContentService.this.hasLogin();
                }

                @Override
                public void getConfigFromRemote() {
                    ContentService.this.getConfigFromRemote();
                }

                @Override
                public void collectGarbage() {
                    ContentService.this.collectGarbage();
                }

                @Override
                public void startAutoDownload() {
                    ContentService.this.startAutoDownload();
                }

                @Override
                public void fetchPermissions() {
                    ContentService.this.fetchPermissions();
                }

                @Override
                public void fetchIssueFromRemote(Map map) {
                    ContentService.this.fetchIssueFromRemote(map);
                }
            };

    private static final String CHANNEL_ID = "AUTOMATIC DOWNLOAD CHANNEL";
    private static final int NOTIFICATION_ID = 343;

    /**
     * Receives the result of an AsyncConfigLoaderTask. Message code 0 carries the payload under
     * "CONFIG_PAYLOAD", and code 1 carries an error under "CONFIG_ERROR". The constructor flag
     * decides whether a payload only supplies a checksum to compare, or is the full config to
     * parse and store. The service is held through a WeakReference, so a pending message doesn't
     * keep a destroyed service alive. A message that arrives after the service is collected is
     * dropped.
     */
    public static class ConfigHandler extends Handler {
        private WeakReference<ContentService> mParent;
        /**
         * True for the first request of a config load and false for the follow-up request that
         * onRemoteConfigChecksumRequest starts when the checksums differ.
         */
        private boolean wasChecksumRequest;

        ConfigHandler(ContentService service, boolean wasChecksumRequest) {
            mParent = new WeakReference<>(service);
            this.wasChecksumRequest = wasChecksumRequest;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 0) {
                String payload = msg.getData().getString("CONFIG_PAYLOAD");
                // Each parsing step catches its own JSONException and leaves its variable null, so
                // an unparsable payload, a missing "header" or a missing "checksum" stops here. In
                // those cases no callback runs and no broadcast is sent. Example:
                // {"header":{"checksum":"abc"}} hands "abc" to onRemoteConfigChecksumRequest,
                // which decides whether to load the full config.
                if (wasChecksumRequest) {
                    JSONObject root = null;
                    try {
                        root = new JSONObject(payload);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (root != null) {
                        JSONObject header = null;
                        try {
                            header = root.getJSONObject("header");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (header != null) {
                            String checksum = null;
                            try {
                                checksum = header.getString("checksum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (checksum != null) {
                                if (mParent != null && mParent.get() != null) {
                                    mParent.get().onRemoteConfigChecksumRequest(checksum);
                                }
                            }
                        }
                    }
                } else {
                    // A missing payload becomes an empty string so the @NonNull callback gets a
                    // value. It doesn't parse as JSON, so onConfigLoadingSuccess stores nothing
                    // and only sends its success broadcast.
                    if (payload == null) payload = "";
                    // Like the checksum branch, this branch and the error branch check whether
                    // the parent is still alive.
                    ContentService parent = mParent.get();
                    if (parent != null) {
                        parent.onConfigLoadingSuccess(payload);
                    }
                }
            } else if (msg.what == 1) {
                // Stays -1 when the message carries no "CONFIG_ERROR" entry, and that value is
                // passed on unchanged in the error broadcast.
                int connectionError = -1;
                if (msg.getData() != null) {
                    connectionError = msg.getData().getInt("CONFIG_ERROR", -1);
                }
                ContentService parent = mParent.get();
                if (parent != null) {
                    parent.onConfigLoadingError(connectionError);
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Forwards every message, whatever its what code, to updatePermissions, as long as the
     * service is still alive.
     */
    static class PermissionsHandler extends Handler {

        /**
         * Weak so the Handler, which may sit in a Looper's queue, doesn't keep the service from
         * being collected.
         */
        private WeakReference<ContentService> parent;

        PermissionsHandler(ContentService parent) {
            super();
            this.parent = new WeakReference<>(parent);
        }

        @Override
        public void handleMessage(Message msg) {
            ContentService parent = this.parent.get();
            if (parent != null) {
                parent.updatePermissions(msg);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Routes the result codes of AsyncLoginTask to the three login callbacks. Any other code is
     * ignored. Like the other handlers, it is built with the no-argument Handler constructor, so
     * it delivers on the Looper of the thread that created it.
     */
    static class LoginHandler extends Handler {
        private WeakReference<ContentService> parent;

        LoginHandler(ContentService parent) {
            super();
            this.parent = new WeakReference<>(parent);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ContentService parent = this.parent.get();
            if (parent != null) {
                // 567 goes to onLoginSuccess, 786 to onLoginError and 412 to onLoginProgress, each
                // with the message's data Bundle.
                if (msg.what == 567) {
                    parent.onLoginSuccess(msg.getData());
                } else if (msg.what == 786) {
                    parent.onLoginError(msg.getData());
                } else if (msg.what == 412) {
                    parent.onLoginProgress(msg.getData());
                }
            }
        }
    }

    /**
     * One instance is created per image download in issueDownloaded, so each carries the key of
     * the issue it belongs to.
     */
    static class BitmapHandler extends Handler {
        private WeakReference<ContentService> parent;
        /**
         * Despite its name, this holds the offline URL of the issue, not the image URL. saveBitmap
         * uses it as the key for download progress.
         */
        private String url;

        BitmapHandler(ContentService parent, String url) {
            super();
            this.parent = new WeakReference<>(parent);
            this.url = url;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only code 200 records the image and advances the progress. For any other code
            // nothing is stored and the progress counter for that issue is not advanced.
            if (msg.what == 200) {
                ContentService parent = this.parent.get();
                if (parent != null) {
                    parent.saveBitmap(msg, this.url);
                }

            }
            super.handleMessage(msg);
        }
    }

    /**
     * Receives the result of the AsyncJsonLoaderTask started by fetchIssueFromRemote.
     */
    static class IssueDownloadHandler extends Handler {
        private WeakReference<ContentService> parent;

        IssueDownloadHandler(ContentService parent) {
            super();
            this.parent = new WeakReference<>(parent);
        }

        @Override
        public void handleMessage(Message msg) {
            // 67 hands the downloaded issue to issueDownloaded, and 563 goes to downloadError.
            // Other codes are ignored.
            if (msg.what == 67) {
                ContentService parent = this.parent.get();
                if (parent != null) {
                    parent.issueDownloaded(msg);
                }
            } else if (msg.what == 563) {
                ContentService parent = this.parent.get();
                if (parent != null) {
                    parent.downloadError(msg);
                }
            }

            super.handleMessage(msg);
        }
    }

    public ContentService() {
        super();
        // With an unbounded LinkedBlockingQueue, ThreadPoolExecutor adds threads beyond the core
        // size only when the queue refuses a task, and this queue never does. So at most
        // NUMBER_OF_CORES >> 1 tasks run at once, for example 2 on a 4-core device, and the rest
        // wait in order. On a single core the core size is 0, and the executor still starts one
        // worker when none exists. The 30-second keep-alive applies only to threads above the core
        // size.
        this.mThreadPoolExecutor = new ThreadPoolExecutor(
                NUMBER_OF_CORES >> 1,
                NUMBER_OF_CORES,
                30,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>()
        );
    }

    @Nullable
    @Override
    public android.os.IBinder onBind(Intent intent) {
        // The same stub instance is returned for every bind, so all clients share one service
        // object and one pool.
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY tells the system not to recreate the service after killing it unless
        // new start intents are pending. Work in progress is simply lost then.
        return Service.START_NOT_STICKY;
    }

    /**
     * Starts an issue download for a popup selection. Nothing happens unless the map is a HashMap
     * containing an "offline_url" string. Only entries whose key and value are both Strings are
     * copied into popupData, so other types are dropped silently. The copied map travels with the
     * task and returns in the result message as "popup_data". There issueDownloaded reads "URL",
     * "base_url", "bundle_date", "title", "subTitle", "region_names" and "image_url" from it.
     */
    public void fetchIssueFromRemote(Map map) {
        if (map instanceof HashMap) {
            HashMap<String, String> popupData = new HashMap<>();
            HashMap hashMap = (HashMap) map;
            for (Object key : hashMap.keySet()) {
                if (key instanceof String) {
                    Object value = hashMap.get((String) key);
                    if (value instanceof String) {
                        popupData.put((String) key, (String) value);
                    }
                }
            }
            String offlineUrl = popupData.get("offline_url");
            if (offlineUrl != null) {
                HashMap<String, String> params = new HashMap<>();
                // The request goes to the offline URL with an empty parameter map. Its result
                // reaches issueDownloaded or downloadError through a new IssueDownloadHandler.
                new AsyncJsonLoaderTask(
                        offlineUrl,
                        getString(R.string.server_preferred_request_method),
                        params,
                        popupData,
                        new IssueDownloadHandler(this)
                ).executeOnExecutor(this.mThreadPoolExecutor);
            }
        }
    }

    /**
     * Builds the epaper URL from the stored config and starts the automatic issue download,
     * provided the user has turned auto download on. The URL has three parts: the "base" entry of
     * the URL table, falling back to the base_url resource, the "epaper" entry, and the app output
     * parameter.
     */
    private void startAutoDownload() {
        //Auto Download being initialized
        try {
            // Answers throws IllegalStateException when it has not been initialised. The exception
            // is swallowed so the download still starts without the tracking event.
            Answers.getInstance().logCustom(new CustomEvent("Autodownload Initialized"));
        } catch (IllegalStateException e) {
        }

        String url = null;
        //Take base url of the stored config
        String selection = "KEY = ?";
        String[] selectionArgs = {"base"};
        // Both lookups read the VALUE column of the first row whose KEY matches. If there is no
        // row, the URL stays null here and the resource default is used below.
        Cursor cursor = getContentResolver()
                .query(ConfigContract.UrlEntry.CONTENT_URI,
                        new String[]{"VALUE"},
                        selection,
                        selectionArgs,
                        null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                url = cursor.getString(cursor.getColumnIndex("VALUE"));
            }
            cursor.close();
        }

        if (url == null) {
            //take app.xml
            url = getString(R.string.base_url);
        }


        //Take epaper resource from the stored config
        selection = "KEY = ?";
        selectionArgs = new String[]{"epaper"};
        // Unlike the base URL, the epaper resource has no default and may stay null when the
        // config was never loaded.
        cursor = getContentResolver()
                .query(ConfigContract.UrlEntry.CONTENT_URI,
                        new String[]{"VALUE"},
                        selection,
                        selectionArgs,
                        null);

        String resourceUrl = null;

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                resourceUrl = cursor.getString(cursor.getColumnIndex("VALUE"));
            }
            cursor.close();
        }

        // The output parameter is appended unconditionally here. fetchPermissions, by contrast,
        // first checks whether the parameter is already present.
        Uri.Builder uriBuilder = NetworkUtils.buildNetworkUri(url, resourceUrl).buildUpon();
        uriBuilder.appendQueryParameter(
                getString(R.string.server_app_output_param_key),
                getString(R.string.server_app_output_param_value)
        );

        // Declared final because the anonymous Thread below captures it.
        final String epaperURL = uriBuilder.build().toString();

        if (UserConfigurationManager.getAutoDownloadActive(getApplicationContext()) && "trier".contains("swp")) {
            new AsyncIssueDownloadTask(
                    getApplicationContext(),
                    this
            ).executeOnExecutor(this.mThreadPoolExecutor);
        } else {
            // initAutoDownload runs on its own thread, and only while the user setting for auto
            // download is on.
            if (UserConfigurationManager.getAutoDownloadActive(getApplicationContext())) {
                // This branch uses a plain new Thread rather than the shared pool, so it doesn't
                // wait behind queued tasks. Calling super.run() on a Thread created without a
                // Runnable does nothing.
                new Thread() {
                    @Override
                    public void run() {
                        AppUtils.initAutoDownload(getApplicationContext(), Uri.parse(epaperURL));
                        super.run();
                    }
                }.start();
            }
        }

    }

    /**
     * Sends the login request and reports the result through LoginHandler. It reads three stored
     * config values first: the config checksum from the first row of the config table, the "base"
     * URL and the "authenticate" resource. Any of these left unset is passed on as an empty
     * string. Unlike startAutoDownload and fetchPermissions, there is no fallback to the base_url
     * resource. A login attempted before any config has been stored therefore builds its URL from
     * empty parts.
     */
    private void performLogin(@NonNull String password, @NonNull String hash) {
        AsyncLoginTask task = new AsyncLoginTask(new LoginHandler(this));
        String mChecksum = "";
        Cursor cursor = getContentResolver()
                .query(ConfigContract.CONFIG_URI, null, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                mChecksum = cursor.getString(cursor.getColumnIndex("CHECKSUM"));

            }
            cursor.close();
        }

        String authenticateUrl = "";
        String authenticateResource = "";
        String selection = "KEY= ?";
        String[] selectionArgs = {"base"};
        Cursor url = getContentResolver().query(
                ConfigContract.UrlEntry.CONTENT_URI,
                new String[]{"VALUE"},
                selection,
                selectionArgs,
                null
        );

        if (url != null) {
            if (url.getCount() > 0) {
                url.moveToFirst();
                authenticateUrl = url.getString(url.getColumnIndex("VALUE"));
            }
            url.close();
        }

        selection = "KEY= ?";
        String[] whereArgs = {"authenticate"};
        Cursor r = getContentResolver().query(
                ConfigContract.UrlEntry.CONTENT_URI,
                new String[]{"VALUE"},
                selection,
                whereArgs,
                null
        );

        if (r != null) {
            if (r.getCount() > 0) {
                r.moveToFirst();
                authenticateResource = r.getString(r.getColumnIndex("VALUE"));
            }
            r.close();
        }

        Uri.Builder builder = NetworkUtils.buildNetworkUri(authenticateUrl, authenticateResource).buildUpon();
        builder.appendQueryParameter(
                getString(R.string.server_app_output_param_key),
                getString(R.string.server_app_output_param_value)
        );
        String url2 = builder.toString();

        // AsyncLoginTask receives its arguments in this order: URL, password, hash, request method
        // and stored config checksum. Changing the order here has to match how the task reads its
        // params.
        task.executeOnExecutor(
                this.mThreadPoolExecutor,
                url2,
                password,
                hash,
                getString(R.string.server_preferred_request_method),
                mChecksum
        );
    }

    /**
     * Deletes cached content rows and cached image rows whose TIMESTAMP is at or before the
     * cutoff. Downloaded image files referenced by those rows are not touched here. Only the
     * provider rows are removed.
     */
    public void collectGarbage() {
        String selection;
        String[] selectionArgs;

        //Remove content entries older than 7 days
        selection = ContentContract.ContentData.TIMESTAMP +
                " <= ?";
        // 604800000 ms is 7 × 24 × 60 × 60 × 1000. The cutoff is computed once, and the same
        // selectionArgs array is reused for the image delete, so both tables use the exact same
        // moment.
        selectionArgs = new String[]{"" + (System.currentTimeMillis() - 604800000)};

        getContentResolver().delete(
                ContentContract.ContentData.CONTENT_URI,
                selection,
                selectionArgs
        );

        //Remove images older than 7 days
        selection = ImageContract.ImageEntry.TIMESTAMP +
                " <= ?";

        getContentResolver().delete(
                ImageContract.ImageEntry.CONTENT_URI,
                selection,
                selectionArgs
        );
    }

    /**
     * Answers from the stored user setting only. No request is made, so the result reflects the
     * last login outcome recorded by onLoginSuccess or onLoginError.
     */
    private boolean hasLogin() {
        return UserConfigurationManager.hasValidLogin(getApplicationContext());
    }

    /**
     * Starts the first step of a config load. The request fetches the app entry point, and
     * ConfigHandler is flagged as a checksum request. That way the payload is only compared with
     * the stored checksum, and the full config is requested again only when it changed.
     */
    private void getConfigFromRemote() {
        // Authenticator.setDefault is JVM-wide. It supplies the credentials from the string
        // resources to every HttpURLConnection in the process that gets an authentication
        // challenge, not only this request. It is set again on each call, replacing any earlier
        // default.
        Authenticator.setDefault(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(
                        ContentService.this.getString(R.string.htaccess_username),
                        ContentService.this.getString(R.string.htaccess_password).toCharArray()
                );
            }
        });


        AsyncConfigLoaderTask task = new AsyncConfigLoaderTask(new ConfigHandler(this, true));

        // The same URL is rebuilt in onRemoteConfigChecksumRequest for the second request. Both
        // must stay identical so the payload whose checksum was compared is the one that gets
        // stored.
        Uri uri = Uri.parse(getString(R.string.base_url))
                .buildUpon()
                .appendEncodedPath(getString(R.string.url_app_entry_point))
                .appendQueryParameter(
                        getString(R.string.server_app_output_param_key),
                        getString(R.string.server_app_output_param_value)
                )
                .build();

        String method = getString(R.string.server_preferred_request_method);

        task.executeOnExecutor(this.mThreadPoolExecutor, uri.toString(), method);
    }

    /**
     * Parses the full config payload and writes each known section to its content provider table
     * or to user settings. Each section, and most fields within one, catches its own
     * JSONException. A missing or malformed part is skipped or given a default while the rest is
     * still stored. Only the "header", "config" and "media" keys of the root are read. Every other
     * section lives inside "config". The success broadcast at the end is sent even when the
     * payload could not be parsed at all.
     */
    private void onConfigLoadingSuccess(@NonNull String result) {
        JSONObject root = null;
        try {
            root = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (root != null) {
            if (root.has("header")) {
                JSONObject header = null;
                try {
                    header = root.getJSONObject("header");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (header != null) {
                    if (header.has("checksum")) {
                        String checksum = null;
                        try {
                            checksum = header.getString("checksum");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The new checksum is written to the config table before the sections are
                        // stored. onRemoteConfigChecksumRequest and performLogin read it from
                        // there.
                        if (checksum != null) {
                            Uri baseUri = ConfigContract.BASE_URI
                                    .buildUpon()
                                    .appendEncodedPath("config")
                                    .build();

                            ContentValues values = new ContentValues();
                            values.put("CHECKSUM", checksum);
                            getContentResolver().insert(baseUri, values);
                        }
                    }
                }
            }
            // Declared outside the config block because the sections after the closing brace of
            // config != null test it again.
            JSONObject config = null;
            if (root.has("config")) {
                try {
                    config = root.getJSONObject("config");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (config != null) {
                    // The three pdf_action fields are stored as separate user properties named
                    // "parameter", "type" and "title". A field that is present but unreadable is
                    // stored as an empty string rather than skipped.
                    if (config.has("pdf_action")) {
                        JSONObject pdfAction = null;
                        try {
                            pdfAction = config.getJSONObject("pdf_action");
                        } catch (JSONException e) {
                        }
                        if (pdfAction != null) {
                            if (pdfAction.has("parameter")) {
                                String value = "";
                                try {
                                    value = pdfAction.getString("parameter");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                UserConfigurationManager
                                        .setProperty(getApplicationContext(), "parameter", value);
                            }
                            if (pdfAction.has("type")) {
                                String type = "";
                                try {
                                    type = pdfAction.getString("type");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                UserConfigurationManager
                                        .setProperty(getApplicationContext(), "type", type);
                            }
                            if (pdfAction.has("title")) {
                                String title = "";
                                try {
                                    title = pdfAction.getString("title");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                UserConfigurationManager
                                        .setProperty(getApplicationContext(), "title", title);
                            }
                        }
                    }
                    if (config.has("ad")) {
                        JSONArray adArray = null;
                        try {
                            adArray = config.getJSONArray("ad");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (adArray != null) {
                            AdObject adObject;
                            // Only the first element of the ad array is used, and an empty array
                            // stores nothing. Any missing field stays an empty string in the
                            // AdObject saved under "config_ad".
                            if (adArray.length() > 0) {
                                String adUnitId = "";
                                String layout = "";
                                String time = "";
                                String touches = "";
                                String type = "";

                                JSONObject adJson = null;
                                JSONObject externalPropertyJson = null;

                                try {
                                    adJson = adArray.getJSONObject(0);
                                } catch (JSONException e) {
                                }
                                if (adJson != null) {
                                    try {
                                        externalPropertyJson = adJson.getJSONObject("external");
                                    } catch (JSONException e) {

                                    }
                                    if (externalPropertyJson != null) {
                                        try {
                                            adUnitId = externalPropertyJson.getString("unit_id");
                                        } catch (JSONException e) {

                                        }
                                    }

                                    // The four reads share one try block, so the first missing
                                    // field stops the rest. For example, an ad without "time"
                                    // keeps an empty time, touches and type even if "touches" and
                                    // "type" are present.
                                    try {
                                        layout = adJson.getString("layout");
                                        time = adJson.getString("time");
                                        touches = adJson.getString("touches");
                                        type = adJson.getString("type");
                                    } catch (JSONException e) {

                                    }


                                }
                                adObject = new AdObject(adUnitId, layout, time, touches, type);
                                UserConfigurationManager.setPropertySerializable(
                                        getApplicationContext(),
                                        "config_ad",
                                        adObject
                                );


                            }
                        }
                    }
                    if (config.has("url")) {
                        JSONObject url = null;
                        try {
                            url = config.getJSONObject("url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (url != null) {
                            ArrayList<ContentValues> vals = new ArrayList<>();
                            Iterator<String> iterator = url.keys();
                            while (iterator.hasNext()) {
                                String key;
                                // Each entry of "url" except additional_datasources becomes its
                                // own ContentValues holding a single pair. The pair's column name
                                // is the JSON key and its value is the string. The whole list is
                                // then written in one bulkInsert.
                                if ((key = iterator.next()) != null) {
                                    if (!key.equals("additional_datasources")) {
                                        String deserVal = null;
                                        try {
                                            deserVal = url.getString(key);
                                        } catch (JSONException e) {
                                            Log.e(TAG, "JSONException occured, no value to given key.");
                                        }
                                        if (deserVal != null) {
                                            ContentValues c = new ContentValues();
                                            c.put(key, deserVal);
                                            vals.add(c);
                                        }
                                    }
                                }
                            }
                            if (vals.size() > 0) {
                                ContentValues[] contentValuesArray = vals.toArray(new ContentValues[vals.size()]);
                                getContentResolver().bulkInsert(ConfigContract.UrlEntry.CONTENT_URI, contentValuesArray);
                            }

                            // additional_datasources holds plain key/value pairs plus a
                            // "supported_server" array. The pairs go to AdditionalDataSourcesEntry
                            // as KEY/VALUE rows. The array is turned into rows of
                            // SupportedServersEntry below.
                            if (url.has("additional_datasources")) {
                                vals = new ArrayList<>();
                                JSONObject a = null;
                                try {
                                    a = url.getJSONObject("additional_datasources");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (a != null) {
                                    Iterator<String> b = a.keys();
                                    while (b.hasNext()) {
                                        String key = b.next();
                                        String val = "";
                                        try {
                                            val = a.getString(key);
                                        } catch (JSONException e) {

                                        }
                                        // Skips entries whose value can't be read as a string,
                                        // since those keep the empty default. It also skips
                                        // "supported_server", which is handled separately.
                                        if (!val.equals("") && !key.equals("supported_server")) {
                                            ContentValues c = new ContentValues();
                                            c.put("KEY", key);
                                            c.put("VALUE", val);
                                            vals.add(c);
                                        }
                                    }
                                    if (vals.size() > 0) {
                                        ContentValues[] contentValuesArray = vals.toArray(new ContentValues[vals.size()]);
                                        getContentResolver().bulkInsert(ConfigContract.AdditionalDataSourcesEntry.CONTENT_URI, contentValuesArray);
                                    }

                                    //Add Supported Servers
                                    JSONArray s = null;
                                    if (a.has("supported_server")) {
                                        try {
                                            s = a.getJSONArray("supported_server");
                                        } catch (JSONException e) {
                                            Log.e(TAG, "JSON Constant: supported_server not found.");
                                        }
                                        // The list is reset so the supported-server rows are not
                                        // mixed with the additional data source rows already
                                        // inserted.
                                        vals = new ArrayList<>();
                                        if (s != null) {
                                            for (int i = 0; i < s.length(); i++) {
                                                String value = null;
                                                try {
                                                    value = s.getString(i);
                                                } catch (JSONException e) {
                                                    Log.e(TAG, "Supported Server in JSON not readable");
                                                }
                                                if (value != null) {
                                                    if (!value.equals("")) {
                                                        ContentValues c = new ContentValues();
                                                        c.put("server_adress", value);
                                                        // The salt for a server comes from url.image_sources
                                                        // when the config provides that object, keyed by the
                                                        // server string. If image_sources exists but has no
                                                        // entry for this server, the row is stored without a
                                                        // salt column. An empty default salt is only added
                                                        // in the resource-based branch.
                                                        if (url.has("image_sources")) {
                                                            JSONObject imgSources = null;
                                                            try {
                                                                imgSources = url.getJSONObject("image_sources");
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                            if (imgSources != null) {
                                                                String s1 = null;
                                                                try {
                                                                    s1 = imgSources.getString(value);
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                                if (s1 != null) {
                                                                    c.put("salt", s1);
                                                                }
                                                            }
                                                        } else {
                                                            // Without image_sources, the salt is found by
                                                            // position. The server string is located in the
                                                            // R.array.server resource and the entry at the same
                                                            // index of R.array.salts is taken. For example,
                                                            // servers [a, b] and value b give index 1, so
                                                            // salts[1] is used. The two arrays must be kept in
                                                            // the same order and length.
                                                            List<String> servers = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.server));
                                                            if (!servers.isEmpty()) {
                                                                int posValue = servers.indexOf(value);
                                                                if (posValue != -1) {
                                                                    c.put(
                                                                            "salt",
                                                                            getApplicationContext().getResources().getStringArray(R.array.salts)[posValue]
                                                                    );
                                                                }
                                                            }
                                                            if (!c.containsKey("salt")) {
                                                                c.put("salt", "");
                                                            }
                                                        }


                                                        vals.add(c);
                                                    }
                                                }
                                            }
                                        }

                                        if (vals.size() > 0) {
                                            getContentResolver().bulkInsert(
                                                    ConfigContract.SupportedServersEntry.CONTENT_URI,
                                                    vals.toArray(new ContentValues[vals.size()])
                                            );
                                        }

                                    }
                                }
                            }
                        }
                    }
                    // Filled from the purchases section below. It maps each purchase id to the
                    // access group ids listed for it. It is created here so it exists even when
                    // there is no "user" section.
                    HashMap<String, ArrayList<String>> accessGroups = new HashMap<>();
                    if (config.has("user")) {
                        JSONObject user = null;
                        try {
                            user = config.getJSONObject("user");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (user != null) {
                            if (user.has("region_mapping")) {
                                JSONArray regionMapping = null;
                                try {
                                    regionMapping = user.getJSONArray("region_mapping");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (regionMapping != null) {
                                    JSONObject o;
                                    // Slot i corresponds to element i of region_mapping. A slot
                                    // stays null when its element or value can't be read, and the
                                    // array is passed to bulkInsert as it is.
                                    ContentValues[] contentValuesArray = new ContentValues[regionMapping.length()];
                                    for (int i = 0; i < regionMapping.length(); i++) {
                                        o = null;
                                        try {
                                            o = regionMapping.getJSONObject(i);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if (o != null) {
                                            // Only the first key of each mapping object is read.
                                            // For example, {"10":"North"} becomes a row with KEY
                                            // "10" and VALUE "North", and any further keys in that
                                            // object are ignored.
                                            String key = (String) o.keys().next();
                                            String value = null;
                                            try {
                                                value = o.getString(key);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            if (value != null) {
                                                contentValuesArray[i] = new ContentValues();
                                                contentValuesArray[i].put("KEY", key);
                                                contentValuesArray[i].put("VALUE", value);
                                            }
                                        }
                                    }
                                    getContentResolver().bulkInsert(ConfigContract.RegionIdEntry.CONTENT_URI, contentValuesArray);
                                }
                            }
                        }
                    }
                    if (config.has("access_groups")) {
                        JSONArray accessGroupsObject = null;
                        try {
                            accessGroupsObject = config.getJSONArray("access_groups");
                        } catch (JSONException e) {
                            Log.e(TAG, "NO ACCESSGROUPS FOUND!");
                        }
                        //Core Access Groups
                        if (accessGroupsObject != null) {
                            // All existing access-group region mappings are deleted before the
                            // groups are re-inserted. Region ids of groups dropped from the config
                            // don't linger. The groups themselves are inserted one by one without
                            // a prior delete.
                            getContentResolver().delete(
                                    ConfigContract.AccessGroupsEntry.CONTENT_URI.buildUpon().appendPath("region_ids").build(),
                                    null,
                                    null
                            );
                            for (int i = 0; i < accessGroupsObject.length(); i++) {
                                JSONObject accessGroupJsonObject = null;
                                try {
                                    accessGroupJsonObject = accessGroupsObject.getJSONObject(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (accessGroupJsonObject != null) {
                                    String id = "";
                                    try {
                                        id = accessGroupJsonObject.getString("id");
                                    } catch (JSONException e) {

                                    }
                                    // Groups without a readable, non-empty "id" are skipped
                                    // entirely, together with their region ids. Fields missing
                                    // from a group get defaults: visible true, deactivated false,
                                    // and an empty name and description.
                                    if (id != null && !id.equals("")) {
                                        boolean visible = true;
                                        try {
                                            visible = accessGroupJsonObject.getBoolean("visible");
                                        } catch (JSONException e) {

                                        }
                                        String name = "";
                                        try {
                                            name = accessGroupJsonObject.getString("name");
                                        } catch (JSONException e) {

                                        }
                                        String description = "";
                                        try {
                                            description = accessGroupJsonObject.getString("description");
                                        } catch (JSONException e) {

                                        }
                                        boolean deactivated = false;
                                        try {
                                            deactivated = accessGroupJsonObject.getBoolean("deactivated");
                                        } catch (JSONException e) {

                                        }

                                        ContentValues c = new ContentValues();
                                        c.put("id", id);
                                        c.put("name", name);
                                        c.put("description", description);
                                        c.put("visible", visible);
                                        c.put("deactivated", deactivated);

                                        getContentResolver().insert(ConfigContract.AccessGroupsEntry.CONTENT_URI, c);

                                        if (accessGroupJsonObject.has("region_ids")) {
                                            JSONArray regions = null;
                                            try {
                                                regions = accessGroupJsonObject.getJSONArray("region_ids");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            if (regions != null) {
                                                for (int ri = 0; ri < regions.length(); ri++) {
                                                    String value = null;
                                                    try {
                                                        value = regions.getString(ri);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (value != null) {
                                                        // Each region mapping is encoded entirely in the
                                                        // URI, as the group id, then "region_ids", then the
                                                        // region value, and inserted with null values. The
                                                        // provider has to take the data from the path. It
                                                        // only works after the group row above has been
                                                        // inserted.
                                                        Uri uri = ConfigContract
                                                                .AccessGroupsEntry
                                                                .CONTENT_URI
                                                                .buildUpon()
                                                                .appendPath(id)
                                                                .appendPath("region_ids")
                                                                .appendPath(value).build();
                                                        getContentResolver().insert(uri, null);
                                                    }
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Purchases come from the "android" array. Each purchase needs a readable
                    // "id", and objects without one are skipped. Defaults mirror the access
                    // groups: an empty name and description, deactivated false and visible true.
                    if (config.has("purchases")) {
                        JSONObject purchasesObj = null;
                        try {
                            purchasesObj = config.getJSONObject("purchases");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (purchasesObj != null) {
                            if (purchasesObj.has("android")) {
                                JSONArray purchases = null;
                                try {
                                    purchases = purchasesObj.getJSONArray("android");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (purchases != null) {
                                    JSONObject o;
                                    ArrayList<ContentValues> contentValuesArray = new ArrayList<>();
                                    for (int i = 0; i < purchases.length(); i++) {
                                        o = null;
                                        try {
                                            o = purchases.getJSONObject(i);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if (o != null) {
                                            ContentValues c = new ContentValues();
                                            String pid = null;
                                            try {
                                                pid = o.getString("id");
                                            } catch (JSONException e) {
                                                Log.e(TAG, "JSON Constant: id not found.");
                                            }
                                            if (pid != null) {
                                                c.put("id", pid);

                                                String name = "";
                                                try {
                                                    name = o.getString("name");
                                                } catch (JSONException e) {

                                                }
                                                c.put("name", name);

                                                String description = "";
                                                try {
                                                    description = o.getString("description");
                                                } catch (JSONException e) {

                                                }
                                                c.put("description", description);

                                                // The duration column is set only for a positive
                                                // value. A missing, unreadable or zero duration
                                                // leaves the column out of the row instead of
                                                // storing -1.
                                                int duration = -1;
                                                try {
                                                    duration = o.getInt("duration");
                                                } catch (JSONException e) {

                                                }
                                                if (duration > 0) {
                                                    c.put("duration", duration);
                                                }

                                                try {
                                                    boolean deactivated = o.getBoolean("deactivated");
                                                    c.put("deactivated", deactivated);
                                                } catch (JSONException e) {
                                                    c.put("deactivated", false);
                                                }

                                                try {
                                                    boolean visible = o.getBoolean("visible");
                                                    c.put("visible", visible);
                                                } catch (JSONException e) {
                                                    c.put("visible", true);
                                                }

                                                // A purchase's access group ids are not stored in
                                                // its row. They are collected in accessGroups and
                                                // turned into mapping rows after the purchases have
                                                // been inserted, because those rows need the
                                                // database _id of the purchase.
                                                if (o.has("access_groups")) {
                                                    JSONArray accessGroupsArray = null;
                                                    try {
                                                        accessGroupsArray = o.getJSONArray("access_groups");
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (accessGroupsArray != null) {
                                                        String s = null;
                                                        ArrayList<String> agl = new ArrayList<>();
                                                        for (int ai = 0; ai < accessGroupsArray.length(); ai++) {
                                                            s = null;
                                                            try {
                                                                s = accessGroupsArray.getString(ai);
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                            if (s != null) {
                                                                agl.add(s);
                                                            }
                                                        }
                                                        accessGroups.put(pid, agl);
                                                    }
                                                }


                                                contentValuesArray.add(c);
                                            }

                                        }
                                    }
                                    // Must run before the mapping loop below, which looks up each
                                    // purchase's _id by its "id" column.
                                    getContentResolver().bulkInsert(
                                            ConfigContract.PurchaseEntry.CONTENT_URI,
                                            (ContentValues[]) contentValuesArray.toArray(new ContentValues[contentValuesArray.size()])
                                    );

                                    String selection = null;
                                    String[] selectionArgs = null;
                                    Uri uri = null;

                                    // Reset in every branch of the loop, so a purchase whose row
                                    // can't be found never reuses the _id of the one before.
                                    int totalTableId = -1;
                                    Set<String> purchaseIDs = accessGroups.keySet();
                                    String purchaseId = null;
                                    contentValuesArray = new ArrayList<>();
                                    for (String s : purchaseIDs) {
                                        if ((purchaseId = s) != null) {
                                            uri = ConfigContract.PurchaseEntry.CONTENT_URI;
                                            selection = "id = ?";
                                            selectionArgs = new String[]{purchaseId};

                                            // Looks up the row just inserted for this purchase id
                                            // and takes its _id. Only an id greater than 0
                                            // produces mapping rows.
                                            Cursor cursor =
                                                    getContentResolver().query(uri, new String[]{"_id"}, selection, selectionArgs, null);
                                            if (cursor != null) {
                                                if (cursor.getCount() > 0) {
                                                    cursor.moveToFirst();
                                                    totalTableId = cursor.getInt(cursor.getColumnIndex("_id"));
                                                } else {
                                                    totalTableId = -1;
                                                }
                                                cursor.close();
                                            } else {
                                                totalTableId = -1;
                                            }
                                            if (totalTableId > 0) {
                                                for (String agv : accessGroups.get(purchaseId)) {
                                                    ContentValues pagEntries = new ContentValues();
                                                    if (agv instanceof String) {
                                                        pagEntries.put(ConfigContract.PurchaseAccessGroupMappingEntry.ACCESSGROUP_ID, agv);
                                                        // Each access group id gets one row linking it to
                                                        // the purchase's table _id. For example, purchase
                                                        // "p1" with groups ["g1","g2"] and _id 5 gives the
                                                        // rows (g1, 5) and (g2, 5).
                                                        pagEntries.put(ConfigContract.PurchaseAccessGroupMappingEntry.PURCHASE_ID, totalTableId);
                                                        contentValuesArray.add(pagEntries);
                                                    }
                                                }
                                            }

                                        }
                                    }

                                    uri = ConfigContract.PurchaseAccessGroupMappingEntry.CONTENT_URI;
                                    ContentValues[] contentValuesArray1 = (ContentValues[]) contentValuesArray.toArray(new ContentValues[contentValuesArray.size()]);

                                    getContentResolver().bulkInsert(uri, contentValuesArray1);
                                }
                            }
                        }
                    }

                    //Add Media
                }

                // This check sits inside the "config" block but outside config != null. Media is
                // read only when the root also has a "config" key, even if that key's value is not
                // an object.
                if (root.has("media")) {
                    JSONObject media = null;
                    try {
                        media = root.getJSONObject("media");
                    } catch (JSONException e) {
                        Log.e(TAG, "Couldn't read media from JSON.");
                        media = null;
                    }
                    JSONObject mediaValues = null;
                    String type = null;
                    String name = null;
                    String checksum = null;
                    ArrayList<ContentValues> contentValuesArray = new ArrayList<>();
                    if (media != null) {
                        // Media is a two-level object: type, then name, then checksum. For
                        // example, {"fonts":{"a.ttf":"abc"}} gives one row with name "a.ttf",
                        // checksum "abc" and type "fonts". The bulkInsert below runs even when no
                        // rows were collected.
                        Iterator<String> keys = media.keys();
                        while (keys.hasNext()) {
                            type = keys.next();
                            mediaValues = null;
                            try {
                                mediaValues = media.getJSONObject(type);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (mediaValues != null) {
                                Iterator<String> mediaKeys = mediaValues.keys();
                                while (mediaKeys.hasNext()) {
                                    name = mediaKeys.next();
                                    checksum = null;
                                    try {
                                        checksum = mediaValues.getString(name);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (checksum != null) {
                                        ContentValues c = new ContentValues();
                                        c.put("name", name);
                                        c.put("checksum", checksum);
                                        c.put("type", type);

                                        contentValuesArray.add(c);
                                    }
                                }
                            }
                        }
                    }

                    getContentResolver().bulkInsert(
                            ConfigContract.MediaEntry.CONTENT_URI,
                            (ContentValues[]) contentValuesArray.toArray(new ContentValues[contentValuesArray.size()])
                    );
                }
                //Version BLACKLIST
                if (config != null && config.has("version_blacklist")) {
                    // Each kill-screen object can list several versions, and every version gets
                    // its own row with the same link title, text, URL and flags. For example,
                    // {"version":["1.0","1.1"],"text":"x"} yields two rows with link_text "x".
                    JSONArray versionBlacklist = null;
                    try {
                        versionBlacklist = config.getJSONArray("version_blacklist");
                    } catch (JSONException e) {
                        Log.e(TAG, "version_blacklist not in JSON.");
                    }
                    if (versionBlacklist != null) {
                        ArrayList<ContentValues> contentValuesArray = new ArrayList<>();
                        JSONObject killScreen = null;
                        JSONArray versions = null;
                        String version = null;
                        String url = null;
                        String text = null;
                        String title = null;
                        boolean linkActive = false;
                        boolean deactivateApp = false;
                        for (int i = 0; i < versionBlacklist.length(); i++) {
                            killScreen = null;
                            try {
                                killScreen = versionBlacklist.getJSONObject(i);
                            } catch (JSONException e) {
                                Log.e(TAG, "No json Object in JSONArray");
                            }
                            if (killScreen != null) {
                                // All kill-screen fields are reset for each array element, so a
                                // missing field never carries over the value of the previous kill
                                // screen. Missing fields default to an empty string or false.
                                url = "";
                                try {
                                    url = killScreen.getString("link_url_android");
                                } catch (JSONException e) { //Non-fatal - no link url custom available
                                }
                                title = "";
                                try {
                                    title = killScreen.getString("link_title");
                                } catch (JSONException e) { //Non-fatal - no link title set
                                }
                                text = "";
                                try {
                                    text = killScreen.getString("text");
                                } catch (JSONException e) { //Non-fatal - no custom text set
                                }
                                linkActive = false;
                                try {
                                    linkActive = killScreen.getBoolean("link");
                                } catch (JSONException e) { //Non-fatal - no link set active
                                }
                                deactivateApp = false;
                                try {
                                    deactivateApp = killScreen.getBoolean("deactivate_app");
                                } catch (JSONException e) { //Non-fatal - no deactivate app set from server
                                }
                                versions = null;
                                try {
                                    versions = killScreen.getJSONArray("version");
                                } catch (JSONException e) {
                                    Log.e(TAG, "No versions in Killscreen found.");
                                }
                                if (versions != null) {
                                    version = null;
                                    for (int vi = 0; vi < versions.length(); vi++) {
                                        version = null;
                                        try {
                                            version = versions.getString(vi);
                                        } catch (JSONException e) {
                                            Log.e(TAG, "No mJsonArrayVersions found.");
                                        }
                                        if (version != null) {
                                            ContentValues cv = new ContentValues();
                                            cv.put("version", version);
                                            cv.put("link_title", title);
                                            cv.put("link_text", text);
                                            cv.put("link_url", url);
                                            cv.put("deactivate_app", deactivateApp);

                                            cv.put("link_active", linkActive);
                                            contentValuesArray.add(cv);
                                        }
                                    }
                                }
                            }
                        }
                        // Called even when no versions were found, in which case an empty array is
                        // passed.
                        getContentResolver().bulkInsert(
                                ConfigContract.KillScreenEntry.CONTENT_URI,
                                (ContentValues[]) contentValuesArray.toArray(new ContentValues[contentValuesArray.size()])
                        );
                    }


                }
                //NEWSTICKER TARGET URLS
                if (config != null && config.has("newsticker_target_urls")) {
                    // Each key/value pair of each object in the array is inserted with its own
                    // insert call rather than collected for a bulkInsert. A value that can't be
                    // read as a string is skipped.
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = config.getJSONArray("newsticker_target_urls");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonArray != null) {
                        ContentValues values;
                        String key;
                        String value;
                        JSONObject object = null;
                        Iterator<String> iterator;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            object = null;
                            try {
                                object = jsonArray.getJSONObject(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (object != null) {
                                iterator = object.keys();
                                while (iterator.hasNext()) {
                                    key = iterator.next();
                                    value = null;
                                    try {
                                        value = object.getString(key);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (value != null) {
                                        values = new ContentValues();
                                        values.put("key", key);
                                        values.put("value", value);

                                        getContentResolver().insert(
                                                ConfigContract.NewsTickerTargetUrlsEntry.CONTENT_URI,
                                                values
                                        );
                                    }
                                }
                            }
                        }
                    }
                }

                //Search function setup
                if (config != null && config.has("search")) {
                    // Stored as a single row. Fields that can't be read stay empty strings, and
                    // the JSON key "set" is stored in the column "my_set".
                    JSONObject search = null;
                    try {
                        search = config.getJSONObject("search");
                    } catch (JSONException e) {
                    }
                    if (search != null) {
                        String sourceType = "";
                        String t = "";
                        String set = "";
                        try {
                            sourceType = search.getString("source_type");
                        } catch (JSONException e) {
                        }
                        try {
                            t = search.getString("template");
                        } catch (JSONException e) {
                        }
                        try {
                            set = search.getString("set");
                        } catch (JSONException e) {
                        }

                        ContentValues c = new ContentValues();
                        c.put("template", t);
                        c.put("source_type", sourceType);
                        c.put("my_set", set);
                        getContentResolver().insert(ConfigContract.SearchEntry.CONTENT_URI, c);
                    }
                }

                //Ressorts
                if (config != null && config.has("ressorts")) {
                    // The keys of all ressort objects are flattened into one KEY/VALUE list in
                    // array order. Unlike the kill-screen and media sections, nothing is inserted
                    // when the list is empty.
                    JSONArray ressorts = null;
                    try {
                        ressorts = config.getJSONArray("ressorts");
                    } catch (JSONException e) {
                    }
                    if (ressorts != null) {
                        JSONObject o;
                        ArrayList<ContentValues> contentValuesArray = new ArrayList<>();
                        for (int i = 0; i < ressorts.length(); i++) {
                            o = null;
                            try {
                                o = ressorts.getJSONObject(i);
                            } catch (JSONException e) {
                            }
                            if (o != null) {
                                Iterator<String> keys = o.keys();
                                String value, key;
                                while (keys.hasNext()) {
                                    key = keys.next();

                                    value = null;
                                    try {
                                        value = o.getString(key);
                                    } catch (JSONException e) {
                                    }
                                    if (value != null) {
                                        ContentValues c = new ContentValues();
                                        c.put("KEY", key);
                                        c.put("VALUE", value);
                                        contentValuesArray.add(c);
                                    }
                                }
                            }
                        }
                        if (contentValuesArray.size() > 0) {
                            getContentResolver().bulkInsert(
                                    ConfigContract.RessortEntry.CONTENT_URI,
                                    (ContentValues[]) contentValuesArray.toArray(new ContentValues[contentValuesArray.size()])
                            );
                        }

                    }
                }

                //DATA PROTECTION
                if (config != null && config.has("data_protection")) {
                    // The JSON fields are renamed for the table: text_headline to headline,
                    // text_main to maintext, text_box to boxtext, button_accept to buttontext, and
                    // date stays date. Each missing field is stored as an empty string.
                    JSONObject obj = null;
                    try {
                        obj = config.getJSONObject("data_protection");
                    } catch (JSONException e) {
                    }
                    if (obj != null) {
                        ContentValues c = new ContentValues();
                        String value;

                        value = "";
                        try {
                            value = obj.getString("text_headline");
                        } catch (JSONException e) {
                        }
                        c.put("headline", value);

                        value = "";
                        try {
                            value = obj.getString("text_main");
                        } catch (JSONException e) {
                        }
                        c.put("maintext", value);

                        value = "";
                        try {
                            value = obj.getString("text_box");
                        } catch (JSONException e) {
                        }
                        c.put("boxtext", value);

                        value = "";
                        try {
                            value = obj.getString("button_accept");
                        } catch (JSONException e) {
                        }
                        c.put("buttontext", value);

                        value = "";
                        try {
                            value = obj.getString("date");
                        } catch (JSONException e) {
                        }
                        c.put("date", value);

                        getContentResolver().insert(ConfigContract.DataProtectionEntry.CONTENT_URI, c);
                    }
                }

                //Grid Definition
                if (config != null && config.has("grid_definition")) {
                    // The grid sections are stored as their JSON text under a KEY equal to the
                    // config key. A value that is not a JSON object makes getJSONObject throw, and
                    // that section is skipped.
                    String gridDefinitionString = null;
                    try {
                        gridDefinitionString = config.getJSONObject("grid_definition").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (gridDefinitionString != null) {
                        ContentValues values = new ContentValues();
                        values.put("KEY", "grid_definition");
                        values.put("VALUE", gridDefinitionString);

                        getContentResolver().insert(ConfigContract.GridEntry.CONTENT_URI, values);
                    }
                }

                //Grid Layout
                if (config != null && config.has("grid_layout")) {
                    // Same handling as grid_definition, stored under the key "grid_layout".
                    String gridLayoutString = null;
                    try {
                        gridLayoutString = config.getJSONObject("grid_layout").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (gridLayoutString != null) {
                        ContentValues values = new ContentValues();
                        values.put("KEY", "grid_layout");
                        values.put("VALUE", gridLayoutString);

                        getContentResolver().insert(ConfigContract.GridEntry.CONTENT_URI, values);
                    }
                }

                // Same handling as grid_definition, stored under the key "grid_set".
                if (config != null && config.has("grid_set")) {
                    String gridSetString = null;
                    try {
                        gridSetString = config.getJSONObject("grid_set").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (gridSetString != null) {
                        ContentValues values = new ContentValues();
                        values.put("KEY", "grid_set");
                        values.put("VALUE", gridSetString);

                        getContentResolver().insert(ConfigContract.GridEntry.CONTENT_URI, values);
                    }
                }
            }
        }
        // Listeners receive "CONFIG_SUCCESS" after every call that returns normally, whether or
        // not anything could be stored. A parse failure is not reported as "CONFIG_ERROR".
        Intent intent = new Intent();
        intent.setAction("CONFIG_DOWNLOAD_INTENT");

        Bundle mapBundle = new Bundle();
        mapBundle.putString("CONFIG_DOWNLOAD_STATUS",
                "CONFIG_SUCCESS");

        intent.putExtras(mapBundle);

        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(intent);
    }

    /**
     * Reports a failed config request. The error code is whatever ConfigHandler read from the
     * message, or -1 when there was none.
     */
    private void onConfigLoadingError(int error) {
        Intent intent = new Intent();
        intent.setAction("CONFIG_DOWNLOAD_INTENT");

        Bundle mapBundle = new Bundle();
        mapBundle.putString("CONFIG_DOWNLOAD_STATUS", "CONFIG_ERROR");
        mapBundle.putInt("CONFIG_ERROR", error);
        intent.putExtras(mapBundle);

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Second step of a config load. The stored checksum, or an empty string when the config table
     * has no row, is compared with the one from the server's header. When they are equal,
     * listeners get "CONFIG_NO_UPDATE" and no further request is made. Otherwise the full config
     * is fetched.
     */
    private void onRemoteConfigChecksumRequest(String checksum) {
        Cursor cursor = getContentResolver()
                .query(ConfigContract.CONFIG_URI, null, null, null, null, null);

        String mChecksum = "";

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                mChecksum = cursor.getString(cursor
                        .getColumnIndex("CHECKSUM"));
            }
            cursor.close();
        }
        if (checksum.equals(mChecksum)) {
            Intent intent = new Intent();
            intent.setAction("CONFIG_DOWNLOAD_INTENT");

            Bundle mapBundle = new Bundle();
            mapBundle.putString("CONFIG_DOWNLOAD_STATUS",
                    "CONFIG_NO_UPDATE");

            intent.putExtras(mapBundle);

            LocalBroadcastManager.getInstance(getApplicationContext())
                    .sendBroadcast(intent);
        } else {
            // The handler's flag is false this time, so ConfigHandler passes the payload to
            // onConfigLoadingSuccess instead of calling back here.
            AsyncConfigLoaderTask task = new AsyncConfigLoaderTask(
                    new ConfigHandler(this, false)
            );

            Uri uri = Uri.parse(getString(R.string.base_url))
                    .buildUpon()
                    .appendEncodedPath(getString(R.string.url_app_entry_point))
                    .appendQueryParameter(
                            getString(R.string.server_app_output_param_key),
                            getString(R.string.server_app_output_param_value)
                    )
                    .build();

            String method = getString(R.string.server_preferred_request_method);

            task.executeOnExecutor(this.mThreadPoolExecutor, uri.toString(), method);
        }
    }

    /**
     * Handles a successful login. It tracks the event, marks the login as valid, and stores the
     * access groups, username and hash from the task's Bundle. Only then does it broadcast
     * "login_ok". Listeners reacting to the broadcast therefore already see the new login state in
     * the user settings.
     */
    private void onLoginSuccess(@NonNull Bundle data) {
        TrackingManager.getInstance().trackEventNew(
                getApplicationContext(),
                "premium",
                "login_user_successfull",
                "",
                0
        );
        UserConfigurationManager.setValidLogin(getApplicationContext(), true);

        LocalBroadcastManager lbcm = LocalBroadcastManager.getInstance(getApplicationContext());

        String username = data.getString("username");
        // The task's Bundle key "password" is stored as the password hash.
        String hash = data.getString("password");
        String[] accessGroups = data.getStringArray("access_groups");

        UserConfigurationManager.addLoginPermission(getApplicationContext(), accessGroups);
        UserConfigurationManager.setUsername(getApplicationContext(), username);
        UserConfigurationManager.setPasswordHash(getApplicationContext(), hash);


        Intent intent = new Intent();
        intent.setAction("LOGIN_INTENT");

        Bundle b = new Bundle();
        b.putString("login_status", "login_ok");

        intent.putExtras(b);

        lbcm.sendBroadcast(intent);
    }

    /**
     * Reports a failed login to the listeners and drops the stored login.
     *
     * @param data Details received from the Task.
     */
    public void onLoginError(@NonNull Bundle data) {
        // A message containing "invalid logindata" is tracked as a failed login. Any other message
        // is tracked as a user without rights. A missing message is not tracked at all, but the
        // login is still cleared.
        String errorMessage = data.getString("error_message", null);
        if (errorMessage != null) {
            if (errorMessage.contains("invalid logindata")) {
                TrackingManager.getInstance().trackEventNew(
                        getApplicationContext(),
                        "premium",
                        "login_user_failed",
                        "",
                        0
                );
            } else {
                TrackingManager.getInstance().trackEventNew(
                        getApplicationContext(),
                        "premium",
                        "login_user_no_rights",
                        "",
                        0
                );
            }
        }
        // The incoming Bundle itself is extended and broadcast. Receivers get every entry the task
        // put there, such as "error_message", along with the status.
        data.putString("login_status", "login_error");

        // The stored login state and login permissions are cleared on every error, so
        // hasValidLogin answers false afterwards even if an earlier login had succeeded.
        UserConfigurationManager.setValidLogin(getApplicationContext(), false);
        UserConfigurationManager.removeLoginPermission(getApplicationContext());

        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(
                        new Intent("LOGIN_INTENT").putExtras(data)
                );

        Log.d(TAG, data.toString());
    }

    /**
     * Reports the login progress to the listeners.
     *
     * @param data Details received from the Task.
     */
    public void onLoginProgress(@NonNull Bundle data) {
        // The task's own Bundle is extended and forwarded, so whatever progress details it carries
        // reach the listeners unchanged.
        data.putString("login_status", "login_progress");
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(
                        new Intent("LOGIN_INTENT").putExtras(data)
                );

        Log.d(TAG, data.toString());
    }

    /**
     * Requests the user's permissions and hands the result to updatePermissions through
     * PermissionsHandler. The base URL comes from the stored "base" entry, or the base_url
     * resource when the table has none. The resource comes from the "permissions" entry. Both
     * "plenigoid" and "username" are sent as parameters, each read from user properties with an
     * empty default.
     */
    public void fetchPermissions() {
        String plenigoId = UserConfigurationManager.getProperty(getApplicationContext(), "plenigo_id", "");
        String selection = "KEY = ?";
        String[] selectionArgs = {"base"};
        Cursor cursor = getContentResolver()
                .query(
                        ConfigContract.UrlEntry.CONTENT_URI,
                        new String[]{"VALUE"},
                        selection,
                        selectionArgs,
                        null
                );
        String baseUrl = "";

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                baseUrl = cursor.getString(cursor.getColumnIndex("VALUE"));
            } else {
                baseUrl = getString(R.string.base_url);
            }
            cursor.close();
        } else {
            baseUrl = getString(R.string.base_url);
        }

        selection = "KEY = ?";
        selectionArgs = new String[]{"permissions"};
        cursor = getContentResolver()
                .query(
                        ConfigContract.UrlEntry.CONTENT_URI,
                        new String[]{"VALUE"},
                        selection,
                        selectionArgs,
                        null
                );

        String resource = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                resource = cursor.getString(cursor.getColumnIndex("VALUE"));
            }
            cursor.close();
        }

        Uri baseUri;
        // A relative resource is joined to the base URL, and the output parameter is added only if
        // it is not already there. A resource that starts with "http" is used as it is. With no
        // stored resource, no request is made.
        if (resource != null && !resource.equals("") && !resource.startsWith("http")) {
            baseUri = NetworkUtils.buildNetworkUri(baseUrl, resource);

            String outputParam = baseUri.getQueryParameter(
                    getString(R.string.server_app_output_param_key)
            );

            //If outputparam is given, we don't need to add it
            if (outputParam == null) {
                baseUri = baseUri.buildUpon()
                        .appendQueryParameter(
                                getString(R.string.server_app_output_param_key),
                                getString(R.string.server_app_output_param_value)
                        ).build();
            }
        } else if (resource != null) {
            // This branch catches every non-null resource that the first test rejects, so an empty
            // stored value is parsed as it is as well.
            baseUri = Uri.parse(resource);
        } else {
            // Without a stored permissions resource, for example before the first config load, no
            // request is sent and updatePermissions is not called.
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("plenigoid", plenigoId);
        params.put("username", UserConfigurationManager.getProperty(this, "username_set", ""));

        String method = this.getString(R.string.server_preferred_request_method);
        new AsyncPermissionFetcher(
                baseUri.toString(),
                method,
                params,
                new PermissionsHandler(this)
        ).executeOnExecutor(this.mThreadPoolExecutor);
    }

    /**
     * Stores a downloaded issue for offline reading. It unpacks the task's result, queues a
     * download for every image found in it, and registers the issue in the offline cache database.
     * Finally it saves the raw JSON under its request URL. Nothing is stored unless the message
     * holds a ResponseObject with a data object.
     */
    private void issueDownloaded(Message msg) {

        ResponseObject dataResponse = null;
        HashMap<String, String> popupData = new HashMap<>();
        String URL = "";
        String json = "";

        if (msg != null) {
            Bundle data = msg.getData();
            if (data != null) {
                Serializable serDataObject = data.getSerializable("data");
                if (serDataObject instanceof ResponseObject) {
                    dataResponse = (ResponseObject) serDataObject;
                }
                // The popup map is filtered the same way as in fetchIssueFromRemote, keeping only
                // String-to-String entries.
                Serializable serPopupDataMap = data.getSerializable("popup_data");
                if (serPopupDataMap instanceof HashMap) {
                    HashMap pm = (HashMap) serPopupDataMap;
                    for (Object key : pm.keySet()) {
                        if (key instanceof String) {
                            Object value = pm.get(key);
                            if (value instanceof String) {
                                popupData.put((String) key, (String) value);
                            }
                        }
                    }
                }
                URL = data.getString("URL", "");
                json = data.getString("json", "");


            }
        }

        if (dataResponse != null) {
            if (dataResponse.getDataObject() != null) {
                // Collects the items that deepScanForType returns for type 11 anywhere in the
                // issue's object tree. Each one's URL is turned into an original-size URL against
                // the popup's "base_url".
                ArrayList<DataObjectRefactored> images =
                        AppUtils.deepScanForType(
                                dataResponse.getDataObject(),
                                11
                        );

                ArrayList<HashMap<String, String>> imageUrls = new ArrayList<>();

                for (DataObjectRefactored i : images) {
                    String currentItemUrl = i.getContent().getUrl();

                    //Build the URL of the image in its original size
                    String currentItemUrlBig = AppUtils.buildUrlForImageWithBaseUrlInOriginalSize(
                            getApplicationContext(),
                            currentItemUrl,
                            popupData.get("base_url")
                    );
                    String dest = "";
                    try {
                        dest = AppUtils.getRandomTempFile(
                                currentItemUrlBig.substring(currentItemUrlBig.indexOf("/"), currentItemUrlBig.length()),
                                getFilesDir().getAbsolutePath()
                        );
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        dest = null;
                    }
                    if (dest != null) {
                        HashMap<String, String> currentItem = new HashMap<>();
                        currentItem.put("url", currentItemUrlBig);
                        currentItem.put("file", dest);
                        imageUrls.add(currentItem);
                    }
                }

                String URL1 = popupData.get("URL");
                String offlineUrl = popupData.get("offline_url");

                // The progress total is the number of images that got a local file. Without an
                // offline URL no progress is started, although the images are still loaded.
                if (offlineUrl != null) {
                    AccessorLiveDataIssueDownloadProgress
                            .INSTANCE.startWith(imageUrls.size(), offlineUrl);
                }

                for (HashMap<String, String> iUrl : imageUrls) {
                    String url = iUrl.get("url");
                    // The download URL is rewritten for the device's maximum texture size. The
                    // original-size URL kept in the list is not used for the download itself.
                    url = AppUtils.buildUrlForImageWithMaxTextureSize(
                            getApplicationContext(),
                            url,
                            true
                    );
                    String localPath = iUrl.get("file");
                    //Now load image serially & get result per message handler
                    ImageLoader.loadBitmapFromRemoteSerially(
                            url,
                            getString(R.string.server_preferred_request_method),
                            localPath,
                            -1,
                            new BitmapHandler(this, offlineUrl)
                    );


                }


                // The bundle date is parsed as milliseconds. A missing or non-numeric value makes
                // Long.parseLong throw NumberFormatException, which gives 0 and a date at the
                // epoch.
                String d = popupData.get("bundle_date");

                long bundleDate = 0;
                try {
                    bundleDate = Long.parseLong(d);
                } catch (NumberFormatException e) {
                    bundleDate = 0;
                }

                URL1 = popupData.get("URL");
                offlineUrl = popupData.get("offline_url");
                String title = popupData.get("title");
                String teaser = popupData.get("subTitle");
                String region = popupData.get("region_names");
                String image_url = popupData.get("image_url");

                // define new OfflineCache model object
                ArrayList<EntityOfflineCache> cacheItems = new ArrayList<>();
                // Beyond the popup fields, the offline cache entry gets the bundle date and the
                // current time. Its first and ninth constructor arguments are passed as null.
                EntityOfflineCache entityOfflineCache = new EntityOfflineCache(
                        null,
                        URL1,
                        offlineUrl,
                        image_url,
                        title,
                        teaser,
                        new Date(bundleDate), // Date bundledate
                        region,
                        null,
                        new Date(System.currentTimeMillis())
                );

                cacheItems.add(entityOfflineCache);

                // The cache entry is written only when the database instance is available. The
                // content row below is inserted either way.
                DatabaseStandard db = DatabaseStandard.Companion.getInstance(getApplicationContext());
                if (db != null) {
                    db.databaseDao().insertEntitiesOfflineCache(cacheItems);
                }


                // The JSON is stored under the URL that came back in the task's message, not the
                // popup's "URL". collectGarbage later deletes content rows by their TIMESTAMP.
                ContentValues values = new ContentValues();
                values.put(ContentContract.ContentData.REQUEST_URL, URL);
                values.put(ContentContract.ContentData.JSON_CONTENT, json);
                getContentResolver().insert(ContentContract.ContentData.CONTENT_URI, values);
            }
        }
    }

    /**
     * Saves the permission list returned by AsyncPermissionFetcher under
     * "user_selected_permissions". The list holds only its String entries, and a missing or
     * non-list result saves an empty list. The buy-product live data is set to true only for a
     * non-empty list. It is set to false only when there is no message or data at all, and left
     * unchanged for an empty list.
     */
    private void updatePermissions(Message msg) {
        if (msg != null && msg.getData() != null) {
            ArrayList cleanedArray = new ArrayList();
            Bundle data = msg.getData();
            Object o = data.getSerializable("data");
            if (o instanceof ArrayList) {
                ArrayList arr = (ArrayList) o;
                if (!arr.isEmpty()) {
                    AccessorLiveDataBuyProduct.INSTANCE.setResult(true);
                }
                for (Object i : arr) {
                    if (i instanceof String) {
                        cleanedArray.add((String) i);
                    }
                }
            }
            UserConfigurationManager.setPropertySerializable(
                    getApplicationContext(),
                    "user_selected_permissions",
                    cleanedArray
            );
        } else {
            AccessorLiveDataBuyProduct.INSTANCE.setResult(false);
        }
    }

    private void downloadError(Message msg) {

    }

    private void saveBitmap(Message msg, String offlineUrl) {
        if (msg != null) {
            Bundle data = msg.getData();
            if (data != null) {
                String url = data.getString("URL");
                String Path = data.getString("localpath");
                int tagPosition = data.getInt("view_id");

                // Records that an image URL is now available at a local path. Each such row is
                // matched by collectGarbage only through its TIMESTAMP column.
                ContentValues values = new ContentValues();
                values.put(ImageContract.ImageEntry.IMAGE_URL, url);
                values.put(ImageContract.ImageEntry.IMAGE_LOCAL_PATH, Path);

                getContentResolver().insert(ImageContract.ImageEntry.CONTENT_URI, values);

                // Each successful image counts one step toward the total set by startWith in
                // issueDownloaded, keyed by the issue's offline URL.
                AccessorLiveDataIssueDownloadProgress
                        .INSTANCE.finishedOneDownload(offlineUrl);
            }
        }
    }
}
