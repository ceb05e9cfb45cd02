/*
 * Downloads one document's JSON from offlineUrl on a loader background thread and, when it parses,
 * keeps it for offline reading. onStartLoading copies the args bundle into the fields, and
 * loadInBackground reads them later. loadInBackground saves the raw JSON in the content table,
 * starts a download for each image object found in the parsed tree, and then writes a row
 * describing the document into the offline document cache. Each finished image download arrives as
 * a BitmapHandler message, which records the remote URL and its local file through updateDB. The
 * parsed ResponseObject is the load result.
 */
package elnevo.interred.de.apppublishing.tasks

import android.content.ContentValues
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message

import androidx.loader.content.AsyncTaskLoader

import elnevo.interred.de.apppublishing.Constants
import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.data.RegionData
import elnevo.interred.de.apppublishing.data.ResponseObject
import elnevo.interred.de.apppublishing.exceptions.ServerErrorException
import elnevo.interred.de.apppublishing.utils.AppUtils
import elnevo.interred.de.apppublishing.utils.ImageLoader
import elnevo.interred.de.apppublishing.utils.JSONParser
import elnevo.interred.de.apppublishing.utils.NetworkUtils
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract
import elnevo.interred.de.apppublishing.utils.contracts.ContentContract
import elnevo.interred.de.apppublishing.utils.contracts.ImageContract

import java.io.IOException
import java.lang.ref.WeakReference

import org.json.JSONException

class OfflineReaderDownloaderTask(
    c: Context,
    val args: Bundle?
) : AsyncTaskLoader<ResponseObject>(c) {

    /**
     * These fields default to empty strings or zero, so a missing args bundle or a missing key
     * still leaves loadInBackground with non-null values.
     */
    var offlineUrl = ""
    var onlineUrl = ""
    var title = ""
    var subTitle = ""
    var region = ""
    var dateLong: Long = 0
    var imageUrl = ""
    var resolution = ""
    var width = ""
    var height = ""
    var baseUrl = ""
    /**
     * Computed once, when the loader is constructed, from the loader's context.
     */
    val isTablet = AppUtils.isTablet(context)

    override fun onStartLoading() {
        // forceLoad runs after the fields below are read from args; they are assigned on the
        // calling thread before the load starts, and loadInBackground depends on them being set by
        // then.
        if (args != null) {
            offlineUrl = args.getString("offline_url", "")
            onlineUrl = args.getString("URL", "")
            title = args.getString("title", "")
            subTitle = args.getString("subTitle", "")
            region = args.getString("region_names", "")
            dateLong = args.getLong("bundle_date", 0)
            imageUrl = args.getString("image_url", "")
            // The "data" entry is split on "x": "1024x768" gives width "1024" and height "768",
            // while a value with no "x", such as "1024", gives "1024" for both.
            resolution = args.getString("data", "")
            if (resolution != "") {
                val split = resolution.split("x")
                width = split.firstOrNull() ?: ""
                height = split.lastOrNull() ?: ""
            }
            baseUrl = args.getString("base_url", "")
        }
        forceLoad()
        super.onStartLoading()
    }

    override fun loadInBackground(): ResponseObject? {
        var contentFromServer = ""
        // Starts as an empty ResponseObject, so a failed download returns that empty object rather
        // than null; null is returned only when the parser itself returns null.
        var obj: ResponseObject? = ResponseObject()
        try {
            // Server errors and I/O failures are only logged and leave contentFromServer empty,
            // which skips all storage below.
            contentFromServer = NetworkUtils.loadJsonFromRemote(
                offlineUrl,
                context.getString(R.string.server_preferred_request_method),
                false
            )
        } catch (e: ServerErrorException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // The current display size in pixels, e.g. 1080 by 1920 gives "1080x1920"; it is passed to
        // the URL builder for every image.
        val screenResolution = context.resources.displayMetrics.widthPixels.toString() + "x" +
                context.resources.displayMetrics.heightPixels


        if (contentFromServer != "") {

            try {
                obj = JSONParser.transformJsonToDataObject(contentFromServer)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Content that is not valid JSON parses to null, so nothing is stored.
            if (obj != null) {
                // The safe cast yields null when the stored property is missing or is not a
                // RegionData.
                val regionData =
                    UserConfigurationManager.getPropertySerializable(context, "user_selected_region") as? RegionData?
                //SAve  offline File
                val values = ContentValues().apply {
                    put(ContentContract.ContentData.JSON_CONTENT, contentFromServer)
                    put(ContentContract.ContentData.REQUEST_URL, offlineUrl)
                }
                // The raw JSON is stored under its request URL before any image is fetched.
                context.contentResolver?.insert(ContentContract.ContentData.CONTENT_URI, values)

                // Each object collected from the parsed tree supplies the content URL for one
                // image download.
                val imageObjects = AppUtils.deepScanForType(obj.dataObject, 11)

                // Handler() binds to the current thread's Looper and throws if that thread has
                // none, so the loader thread prepares one before any BitmapHandler is created.
                if (Looper.myLooper() == null) {
                    Looper.prepare()
                }
                imageObjects.forEach { handle ->
                    val urlString = AppUtils.buildUrlForImageWithBaseUrl(
                        context,
                        handle.content?.url,
                        baseUrl,
                        screenResolution,
                        true
                    )
                    val localPart = urlString.substring(
                        urlString.indexOf("/"),
                        urlString.length
                    )

                    val imageLocalFile = AppUtils.getRandomTempFile(
                        localPart,
                        context.filesDir.absolutePath
                    )

                    if (regionData != null) {

                        ImageLoader.loadBitmapFromRemoteSerially(
                            urlString,
                            context.getString(R.string.server_preferred_request_method),
                            imageLocalFile,
                            -1,
                            BitmapHandler(this),
                            true
                        )
                    } else {
                        ImageLoader.loadBitmapFromRemoteSerially(
                            urlString,
                            context.getString(R.string.server_preferred_request_method),
                            imageLocalFile,
                            -1,
                            BitmapHandler(this),
                            true
                        )
                    }


                }

                // The cache row is written after every image download has been started, and it
                // holds the metadata copied from args.
                val cv = ContentValues().apply {
                    put(ConfigContract.OfflineDocumentCache.OFFLINE_URL, offlineUrl)
                    put(ConfigContract.OfflineDocumentCache.ONLINE_URL, onlineUrl)
                    put(ConfigContract.OfflineDocumentCache.TITLE, title)
                    put(ConfigContract.OfflineDocumentCache.SUBTITLE, subTitle)
                    put(ConfigContract.OfflineDocumentCache.RELEASE_DATE, dateLong)
                    put(ConfigContract.OfflineDocumentCache.REGION, region)
                    put(ConfigContract.OfflineDocumentCache.IMAGE_URL, imageUrl)
                }
                context.contentResolver.insert(ConfigContract.OfflineDocumentCache.CONTENT_URI, cv)
            }
        }

        return obj
    }

    /**
     * Stores one downloaded image's remote URL and local path in the image table; BitmapHandler
     * calls it for each successful download.
     */
    fun updateDB(contentValues: ContentValues) {
        context.contentResolver.insert(ImageContract.ImageEntry.CONTENT_URI, contentValues)
    }

    /**
     * The weak reference lets the loader be garbage-collected while messages are still pending; if
     * that happens, the image row for a later message is dropped.
     */
    class BitmapHandler(parent: OfflineReaderDownloaderTask) : Handler() {
        private var parent: WeakReference<OfflineReaderDownloaderTask>? = WeakReference(parent)
        override fun handleMessage(msg: Message?) {
            // Only MESSAGE_BITMAP_DOWNLOAD_OK is acted on, and its bundle is read for the "URL"
            // and "localpath" entries.
            if (msg != null && msg.what == Constants.MESSAGE_BITMAP_DOWNLOAD_OK) {
                val data = msg.data
                val url = data.getString("URL")
                val localPath = data.getString("localpath")
                val cv = ContentValues().apply {
                    put(ImageContract.ImageEntry.IMAGE_URL, url)
                    put(ImageContract.ImageEntry.IMAGE_LOCAL_PATH, localPath)
                }
                parent?.get()?.updateDB(cv)
            }
            super.handleMessage(msg)
        }
    }
}
