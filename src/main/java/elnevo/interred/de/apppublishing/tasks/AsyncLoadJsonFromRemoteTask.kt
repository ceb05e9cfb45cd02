package elnevo.interred.de.apppublishing.tasks

import android.content.ContentResolver
import android.content.ContentValues
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message

import elnevo.interred.de.apppublishing.data.ResponseObject
import elnevo.interred.de.apppublishing.exceptions.ServerErrorException
import elnevo.interred.de.apppublishing.utils.JSONParser
import elnevo.interred.de.apppublishing.utils.NetworkUtils
import elnevo.interred.de.apppublishing.utils.contracts.ContentContract

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

/**
 * Starts a new Background Task that loads given url as a Json response String
 *
 * This Task returns a [Bundle] with all necessary parameters set to it, to display the loaded data
 *
 * @param handler The [Handler] to use to send [Message]s to to update UI
 * @param remoteUrl The URL to load Json from [String]
 * @param contentResolver The [ContentResolver] to insert content into application DB [ContentProvider]
 * @param returnType Defines which kind of data type shall be returned [Int]
 * @param doChecksumCheck Whether to perform a checksum check when writing new JSON file [Boolean]
 * @param requestMethod Whether to use GET or POST to load data [String]
 * @param mTarget Target EDITION of application [String]
 * @param id Id of this load call, passed back with the result [Int]
 * @constructor Create new instance of [AsyncLoadJsonFromRemoteTask]
 */
class AsyncLoadJsonFromRemoteTask(
    private val handler: Handler,
    private val remoteUrl: String,
    private val contentResolver: ContentResolver?,
    private val returnType: Int,
    private val doChecksumCheck: Boolean,
    private val requestMethod: String,
    private val mTarget: String,
    private val id: Int): AsyncTask<String, Void, Any?>() {

    /**
     * Returns null when loading failed or when the cached checksum matches, so the caller only
     * gets data that changed or was never cached.
     */
    override fun doInBackground(vararg params: String): Any? {

        var json: String?
        var newContentVersion: JSONObject? = null
        var oldContentVersion: JSONObject?
        var chksmOld: String? = null
        var chksmNew: String? = null

        val selection = ContentContract.ContentData.REQUEST_URL + "= ?"
        val selectionArgs = arrayOf(remoteUrl)
        var shouldFetchRemoteData = false

        val postQuery = HashMap<String, String>()
        // The edition header is only sent for the targets AN and AZ; every request carries the
        // source type and client markers.
        if ( mTarget == "AN" || mTarget == "AZ") {
            postQuery["x-edition"] = mTarget
        }
        postQuery["source-type"] = "grid"
        postQuery["HTTP-X-CLIENT"] = "wrapper-app"
        try {
            json = NetworkUtils.loadJsonFromRemote(remoteUrl, requestMethod, postQuery, true)
        } catch (e: IOException) {
            json = null
            e.printStackTrace()
        } catch (e: ServerErrorException) {
            json = null
            e.printStackTrace()
        }

        // With the checksum check on, fresh JSON is compared against the row cached under the same
        // request URL.
        if (json != null && doChecksumCheck) {
            val projection = arrayOf(ContentContract.ContentData.JSON_CONTENT)

            val dbcursor = contentResolver?.query(
                    ContentContract.ContentData.CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    null)
            // Compare with cached content only if the query returned a cursor
            if (dbcursor != null) {
                if (dbcursor.count > 0) {
                    // Extract new content version and checksum
                    try {
                        // Fresh JSON that does not parse forces a store, and the raw string is
                        // still cached.
                        newContentVersion = JSONObject(json)
                    } catch (e: JSONException) {
                        shouldFetchRemoteData = true
                    }
                    // Without a header object, no checksum can be taken from the new content, so
                    // the new content is stored.
                    if (newContentVersion != null && newContentVersion.has("header")) {
                        var tmpChecksumObject: JSONObject? = null
                        try {
                            tmpChecksumObject = newContentVersion.getJSONObject("header")
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        if (tmpChecksumObject != null) {
                            try {
                                chksmNew = tmpChecksumObject.getString("checksum")
                            } catch (e: JSONException) {
                                shouldFetchRemoteData = true
                            }

                            if (chksmNew != null) {
                                // Extract old content version and checksum
                                dbcursor.moveToFirst()
                                // Only the first cached row for this URL is compared.
                                val jsonString = dbcursor.getString(dbcursor.getColumnIndex(ContentContract.ContentData.JSON_CONTENT))

                                if (jsonString != null) {
                                    try {
                                        oldContentVersion = JSONObject(jsonString)
                                    } catch (e: JSONException) {
                                        shouldFetchRemoteData = true
                                        oldContentVersion = null
                                    }

                                    if (oldContentVersion != null) {
                                        // If the cached JSON has no header, its checksum cannot be
                                        // compared and the new data is stored.
                                        if (! oldContentVersion.has("header")) {
                                            shouldFetchRemoteData = true
                                        } else {
                                            tmpChecksumObject = null
                                            try {
                                                tmpChecksumObject = oldContentVersion.getJSONObject("header")
                                            } catch (e: JSONException) {
                                                shouldFetchRemoteData = true
                                            }

                                            if ( tmpChecksumObject != null ) {
                                                try {
                                                    chksmOld = tmpChecksumObject.getString("checksum")
                                                } catch (e: JSONException) {
                                                    shouldFetchRemoteData = true
                                                }

                                                if ( chksmOld != null ) {
                                                    // Equal checksums mean unchanged content, so the
                                                    // result is null and the cache is not rewritten.
                                                    if ( chksmOld == chksmNew ) {
                                                        shouldFetchRemoteData = false
                                                    } else {
                                                        shouldFetchRemoteData = true
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            shouldFetchRemoteData = true
                        }
                    } else {
                        shouldFetchRemoteData = true
                    }
                } else {
                    // Nothing cached yet for this URL
                    shouldFetchRemoteData = true
                }
                // Close message cursor
                dbcursor.close()
            } else {
                // A null cursor is treated as an empty cache, so the fresh JSON is stored.
                shouldFetchRemoteData = true
            }
            // Close message cursor
            dbcursor?.close()
        }
        // Without the checksum check, every successful load is stored and returned.
        if ((shouldFetchRemoteData || !doChecksumCheck) && json != null) {
            val cv = ContentValues()
            cv.put(ContentContract.ContentData.REQUEST_URL, remoteUrl)
            cv.put(ContentContract.ContentData.JSON_CONTENT, json)
            // Each store inserts a new row; whether an older row for the same URL is replaced
            // depends on the provider.
            contentResolver?.insert(ContentContract.ContentData.CONTENT_URI, cv)

            var out: Any? = null
            // Any returnType other than 0 or 1 stores the JSON but returns null.
            when (returnType) {
                // Raw JSON string
                0 -> out = json
                // Parsed ResponseObject
                1 -> out = JSONParser.transformJsonToDataObject(json)
            }
            return out

        } else return null
    }

    override fun onPostExecute(result: Any?) {
        val msg = Message()
        val bundle = Bundle()
        // The "json" key holds either a String or a serialized ResponseObject; for a null result,
        // only the type, URL and load id are sent.
        if (result is String) {
            bundle.putString("json", result)
        } else if (result is ResponseObject) {
            bundle.putSerializable("json", result)
        }
        bundle.putInt("download_type", 1)
        bundle.putString("URL", remoteUrl)
        bundle.putInt("load_id", id)
        msg.data = bundle

        handler.sendMessage(msg)
    }
}
