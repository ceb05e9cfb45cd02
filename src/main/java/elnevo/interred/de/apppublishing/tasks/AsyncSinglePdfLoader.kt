/*
 * Downloads one remote file to a local path and reports the outcome to a Handler. doInBackground
 * reads "localpath" and "URL" from the first Bundle and creates the file if needed. It streams the
 * remote content into the file through NetworkUtils, passing itself as the ProgressPublisher, and
 * writes "download_success" back into that same Bundle. onPostExecute sends the Bundle as the
 * message data, with what set to 67 only on success.
 */
package elnevo.interred.de.apppublishing.tasks

import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message

import elnevo.interred.de.apppublishing.exceptions.ServerErrorException
import elnevo.interred.de.apppublishing.utils.NetworkUtils
import elnevo.interred.de.apppublishing.utils.ProgressPublisher

import java.io.File
import java.io.IOException

class AsyncSinglePdfLoader(val handler: Handler) : AsyncTask<Bundle, String, Bundle>(), ProgressPublisher {
    /**
     * Both fields are set from the Bundle in doInBackground and stay empty when a key is missing.
     */
    private var localPath: String = ""
    private var url: String = ""

    override fun doInBackground(vararg bundles: Bundle?): Bundle? {

        val localPathNullable = bundles[0]?.getString("localpath", "")
        this.localPath = localPathNullable ?: ""
        val urlNullable = bundles[0]?.getString("URL", "")
        this.url = urlNullable ?: ""

        // If either value is empty, nothing is downloaded and the Bundle returns without
        // "download_success", which onPostExecute reads as false.
        if (localPath != "" && url != "") {

            val file = File(localPath)
            if (!file.exists()) {
                file.createNewFile()
            }
            try {
                NetworkUtils.writeFromRemoteToFile(url, file, this)
            } catch (e: IOException) {
                // After a failure the file is gone, so the length check below reads 0 and marks
                // the download as failed.
                file.delete()
            } catch (e: ServerErrorException) {
                file.delete()
            }
            // An empty or failed file counts as a failed download and is deleted, so no partial
            // file is left at localPath.
            if (file.length() > 0) {
                bundles[0]?.putBoolean("download_success", true)
            } else {
                bundles[0]?.putBoolean("download_success", false)
                file.delete()
            }
        }
        return bundles[0]
    }

    override fun onPostExecute(b: Bundle?) {
        val responseMessage = Message()
        responseMessage.data = b
        if (b != null) {
            if (b.getBoolean("download_success", false))
                // On failure what keeps the default value of a new Message, 0, so the receiver
                // tells the two outcomes apart by what.
                responseMessage.what = 67
        }
        handler.sendMessage(responseMessage)
        super.onPostExecute(b)
    }

    /**
     * Exposes the AsyncTask's cancel state through the ProgressPublisher interface.
     */
    override fun hasBeenCancelled(): Boolean {
        return isCancelled
    }

    /**
     * Progress reports are dropped; no progress reaches the Handler.
     */
    override fun publishProgress(s: String?, downloadJustStarted: Boolean) {}

}
