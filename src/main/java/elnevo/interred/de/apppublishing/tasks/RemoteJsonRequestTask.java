/*
 * Loads one JSON page and turns it into a ResponseObject, optionally reusing a copy cached in the
 * content provider. With doChecksumCheck set, loadInBackground downloads the page and compares the
 * "checksum" in its "header" object with that of the cached row for the same request URL. When
 * they match it parses the cached JSON; any mismatch or missing piece sets remoteFallBack. With
 * remoteFallBack set, the page is downloaded again, stored and parsed. A Firebase trace started in
 * onStartLoading is stopped at the end of loadInBackground.
 */
package elnevo.interred.de.apppublishing.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import elnevo.interred.de.apppublishing.data.ResponseObject;
import elnevo.interred.de.apppublishing.exceptions.ServerErrorException;
import elnevo.interred.de.apppublishing.utils.JSONParser;
import elnevo.interred.de.apppublishing.utils.NetworkUtils;
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager;
import elnevo.interred.de.apppublishing.utils.contracts.ContentContract;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteJsonRequestTask extends AsyncTaskLoader<ResponseObject> {
    /**
     * When false, the cache is never read and every load downloads and stores the page.
     */
    private boolean doChecksumCheck;
    private String requestMethod;
    private Uri requestUri;
    private static final String TAG = "RemoteJsonRequestTask";
    /**
     * Set in onStartLoading; if loadInBackground runs without it, the null check skips stopping.
     */
    private Trace trace;

    public RemoteJsonRequestTask(Context context, Uri requestUri, String requestMethod, boolean doChecksumCheck) {
        super(context);
        this.doChecksumCheck = doChecksumCheck;
        this.requestMethod = requestMethod;
        this.requestUri = requestUri;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
        trace = FirebasePerformance.startTrace("JSON_DOWNLOAD");
        super.onStartLoading();
    }

    @Override
    public void deliverResult(ResponseObject data) {
        super.deliverResult(data);
    }

    @Override
    public ResponseObject loadInBackground() {
        String payload = null;
        boolean remoteFallBack = false;
        // This empty object is returned when no branch replaces it, for example when checksum
        // checking is on and the first download fails, since remoteFallBack then stays false.
        ResponseObject responseObject = new ResponseObject();
        if (doChecksumCheck) {
            String target = UserConfigurationManager.getTarget(getContext());
            HashMap<String, String> additionalHeaderMap = new HashMap<>();
            // Only the targets "AN" and "AZ" add an x-edition header; the client and source-type
            // headers are sent on every request.
            if (target.equals("AN") || target.equals("AZ")) {
                additionalHeaderMap.put("x-edition", target);
            }
            additionalHeaderMap.put("source-type", "grid");
            additionalHeaderMap.put("HTTP-X-CLIENT", "wrapper-app");
            try {
                // This download is used only to read the remote checksum; its body is never
                // stored.
                payload = NetworkUtils.loadJsonFromRemote(requestUri.toString(), requestMethod, additionalHeaderMap, true);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ServerErrorException e) {
                e.printStackTrace();
            }
            if (payload != null) {
                // The cached row is matched by the exact request URL string, so the same page
                // under a different query string misses the cache.
                String selection = ContentContract.ContentData.REQUEST_URL + "= ?";
                String[] selectionArgs = {requestUri.toString()};
                String[] projection = {ContentContract.ContentData.JSON_CONTENT};
                Cursor cursor = getContext().getContentResolver().query(ContentContract.ContentData.CONTENT_URI, projection, selection, selectionArgs, null);
                if (cursor != null) {
                    // No cached row for this URL falls back to downloading and storing the page.
                    if (cursor.getCount() > 0) {
                        String checksum = null;
                        String localJson;
                        String localChecksum;
                        JSONObject jsonPayloadObject = null;
                        try {
                            // A remote body that is not valid JSON is logged with its URL and
                            // forces the fallback download.
                            jsonPayloadObject = new JSONObject(payload);
                        } catch (JSONException e) {
                            Log.e(TAG, "invalid JSON on remote: " + requestUri.toString());
                            remoteFallBack = true;
                        }
                        if (jsonPayloadObject != null) {
                            if (jsonPayloadObject.has("header")) {
                                JSONObject headerObject = null;
                                try {
                                    headerObject = jsonPayloadObject.getJSONObject("header");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (headerObject != null) {
                                    try {
                                        checksum = headerObject.getString("checksum");
                                    } catch (JSONException e) {
                                        Log.w(TAG, "No Remote Checksum found!");
                                        remoteFallBack = true;
                                    }
                                }
                            }
                        } else {
                            remoteFallBack = true;
                        }
                        // A remote payload without a "header" object leaves checksum null and
                        // falls back to the remote download.
                        if (checksum != null) {
                            // Only the first matching row is compared when several are cached for
                            // the URL.
                            cursor.moveToFirst();
                            // check if old version exists
                            localJson = cursor.getString(cursor.getColumnIndex(ContentContract.ContentData.JSON_CONTENT));
                            // A cached row whose JSON column is null sets no flag, so
                            // responseObject stays empty.
                            if (localJson != null) {
                                jsonPayloadObject = null;
                                try {
                                    // A corrupt cached copy triggers the fallback download and a
                                    // new insert.
                                    jsonPayloadObject = new JSONObject(localJson);
                                } catch (JSONException e) {
                                    Log.w(TAG, "Local JSON Object not valid!");
                                    remoteFallBack = true;
                                }
                                if (jsonPayloadObject != null) {
                                    if (jsonPayloadObject.has("header")) {
                                        // open header object
                                        JSONObject headerObject = null;
                                        try {
                                            headerObject = jsonPayloadObject.getJSONObject("header");
                                        } catch (JSONException e) {
                                            remoteFallBack = true;
                                        }
                                        if (headerObject != null) {
                                            try {
                                                localChecksum = headerObject.getString("checksum");
                                            } catch (JSONException e) {
                                                Log.w(TAG, "local JSON Object has no checksum");
                                                localChecksum = null;
                                                remoteFallBack = true;
                                            }
                                            if (localChecksum != null) {
                                                // Matching checksums reuse the cached JSON with no
                                                // second download and no insert. Example: remote
                                                // "abc" and local "abc" parse the cached text;
                                                // remote "abd" and local "abc" set the fallback.
                                                if (localChecksum.equals(checksum)) {
                                                    // use already downloaded version
                                                    responseObject = JSONParser.transformJsonToDataObject(localJson);
                                                } else {
                                                    remoteFallBack = true;
                                                }
                                            }
                                        }
                                    } else {
                                        remoteFallBack = true;
                                    }
                                } else {
                                    remoteFallBack = true;
                                }
                            }
                        } else {
                            remoteFallBack = true;
                        }
                    } else {
                        remoteFallBack = true;
                    }
                    cursor.close();
                } else {
                    remoteFallBack = true;
                }
                if (cursor != null) {
                    cursor.close();
                }
            }

        } else {
            // always download json
            remoteFallBack = true;
        }

        // The fallback requests the URL again rather than reusing the first payload, then inserts
        // that body under the request URL and parses it. If this download fails, responseObject
        // stays as it was.
        if (remoteFallBack) {
            String payloadRemoteFallback = null;
            String target = UserConfigurationManager.getTarget(getContext());
            // Same headers as the first download, so both requests ask the server for the same
            // edition.
            HashMap<String, String> additionalHeaderMap = new HashMap<>();
            if (target.equals("AN") || target.equals("AZ")) {
                additionalHeaderMap.put("x-edition", target);
            }
            additionalHeaderMap.put("HTTP-X-CLIENT", "wrapper-app");
            additionalHeaderMap.put("source-type", "grid");
            try {
                payloadRemoteFallback = NetworkUtils.loadJsonFromRemote(requestUri.toString(), requestMethod, additionalHeaderMap, true);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ServerErrorException e) {
                e.printStackTrace();
            }
            if (payloadRemoteFallback != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(ContentContract.ContentData.REQUEST_URL, requestUri.toString());
                contentValues.put(ContentContract.ContentData.JSON_CONTENT, payloadRemoteFallback);
                getContext().getContentResolver().insert(ContentContract.ContentData.CONTENT_URI, contentValues);
                responseObject = JSONParser.transformJsonToDataObject(payloadRemoteFallback);
            }
        }

        // Stopped after either path, so the trace covers the cache comparison as well as the
        // downloads.
        if (trace != null) {
            trace.stop();
        }
        return responseObject;
    }
}
