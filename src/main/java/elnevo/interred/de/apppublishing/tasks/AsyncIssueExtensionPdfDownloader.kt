package elnevo.interred.de.apppublishing.tasks

import android.content.ContentValues
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message

import androidx.loader.content.AsyncTaskLoader

import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.exceptions.ServerErrorException
import elnevo.interred.de.apppublishing.utils.AppUtils
import elnevo.interred.de.apppublishing.utils.ImageLoader
import elnevo.interred.de.apppublishing.utils.NetworkUtils
import elnevo.interred.de.apppublishing.utils.ProgressPublisher
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract

import java.io.File
import java.io.IOException
import java.util.Date

/**
 * Downloads PDF file for IssueExtension and an ImageForClipping
 *
 * Takes care of storing the locally stored PDF file into the local DB [ConfigContract.OfflineDocumentCache]
 *
 * @param args Takes bundle with parameters to use to download.
 *  A [Bundle] with at least the following parameters is needed:
 *  - offline_url: The URL for this IssueExtension to do a local lookup for
 *  - URL: The URL for this IssueExtension to download remotely from
 *  - title: The title of this IssueExtension
 *  - subTitle: The subTitle of this IssueExtension
 *  - bundle_date: The date of this IssueExtension's release
 *  - region_names: The region names that this IssueExtension is available in
 *  - image_url: The DTO's image uri that represents this IssueExtension
 * @param handler SendingMessages to main UI thread for export progress
 * @constructor Create new instance of [AsyncIssueExtensionPdfDownloader]
 */
class AsyncIssueExtensionPdfDownloader(c: Context,
                                       val args: Bundle?,
                                       val handler: Handler?): AsyncTaskLoader<String?>(c), ProgressPublisher {

    /**
     * Set from outside the loader and read back through hasBeenCancelled(); nothing in this class
     * ever sets it to true.
     */
    var hasBeenCancelled: Boolean = false

    var offlineUrl = ""
    var onlineUrl = ""
    var title = ""
    var subTitle = ""
    var region = ""
    var imageUrl = ""
    /**
     * Nullable because bundle_date arrives as a string and toLongOrNull() yields null when it is
     * not a number, e.g. "abc".
     */
    var dateLong: Long? = 0

    var resolution = ""
    var width = ""
    var height = ""
    var baseUrl = ""

    /**
     * Each call posts a new Message whose Bundle holds the progress text and the just-started
     * flag; with a null handler the update is dropped.
     */
    override fun publishProgress(progress: String?, downloadJustStarted: Boolean) {
        val msg = Message()
        val bundle = Bundle()
        bundle.putString("progress", progress)
        bundle.putBoolean("startup_autodownload_enabled", downloadJustStarted)
        msg.data = bundle
        handler?.sendMessage(msg)
    }

    override fun hasBeenCancelled(): Boolean {
        return hasBeenCancelled
    }

    override fun onStartLoading() {
        // The arguments are read before the load is forced, since loadInBackground never reads
        // the Bundle itself.
        if (args != null) {
            offlineUrl = args.getString("offline_url", "")
            onlineUrl = args.getString("URL", "")
            title = args.getString("title", "")
            subTitle = args.getString("subTitle", "")
            region = args.getString("region_names", "")
            // A missing date defaults to "0" and parses to 0; a value that is not a number becomes
            // null and then no release date is stored.
            dateLong = args.getString("bundle_date", "0").toLongOrNull()
            imageUrl = args.getString("image_url", "")
            baseUrl = args.getString("base_url", "")
        }
        super.forceLoad()
        super.onStartLoading()
    }

    override fun loadInBackground(): String? {

        // Relative URLs are resolved against base_url, e.g. "/pdf/a.pdf" becomes a full URL;
        // anything already starting with "http" is left as it is.
        if (!onlineUrl.startsWith("http")) {
            onlineUrl = NetworkUtils.buildNetworkUri(baseUrl, onlineUrl).toString()
        }

        val fileName = onlineUrl.substring(onlineUrl.lastIndexOf('/'), onlineUrl.length)
        val filePath = AppUtils.getRandomTempFile(fileName, context.cacheDir.absolutePath)
        val localFile = File(filePath)
        val downloaded = try {
            NetworkUtils.writeFromRemoteToFile(onlineUrl, localFile, this)
            true
        } catch (e: IOException) {
            false
        } catch (e: ServerErrorException) {
            false
        }

        val url = AppUtils.buildUrlForImageWithMaxTextureSize(context, imageUrl, true)
        val preferredRequestMethod = context.getString(R.string.server_preferred_request_method)
        // The cover image is fetched into filesDir even when the PDF download was cancelled.
        ImageLoader.loadBitmapFromRemote(
                url,
                preferredRequestMethod,
                context.filesDir.absolutePath,
                -1,
                handler)


        /* Deleting the local file if cancelled or failed, otherwise storing the document in OfflineDocumentCache */
        if (hasBeenCancelled || !downloaded) {
            // A cancelled or failed download can leave a partial file behind, so it is removed and
            // no cache row is written.
            if (localFile.exists()) {
                localFile.delete()
            }
        } else {
            val cv = ContentValues()
            // Both URL columns receive the resolved online URL; the offline_url argument is not
            // used here.
            cv.put(ConfigContract.OfflineDocumentCache.OFFLINE_URL, onlineUrl)
            cv.put(ConfigContract.OfflineDocumentCache.ONLINE_URL, onlineUrl)
            cv.put(ConfigContract.OfflineDocumentCache.TITLE, title)
            cv.put(ConfigContract.OfflineDocumentCache.SUBTITLE, subTitle)
            if (dateLong != null) {
                cv.put(ConfigContract.OfflineDocumentCache.RELEASE_DATE, dateLong)
            }
            cv.put(ConfigContract.OfflineDocumentCache.REGION, region)
            cv.put(ConfigContract.OfflineDocumentCache.IMAGE_URL, imageUrl)
            cv.put(ConfigContract.OfflineDocumentCache.LOCAL_PATH, filePath)
            // Download time is stored in epoch milliseconds.
            cv.put(ConfigContract.OfflineDocumentCache.DOWNLOAD_DATE, Date().time)

            context.contentResolver.insert(ConfigContract.OfflineDocumentCache.CONTENT_URI, cv)
        }
        // The resolved URL is returned whether or not the download was cancelled.
        return onlineUrl
    }
}
