/*
 * Downloads one PDF from a remote URL into a local file on a background thread and reports each
 * stage to a handler as Message objects. Their what codes mark start, progress, error and finish.
 * onPreExecute opens a Firebase performance trace, which doInBackground stops once the download
 * and any database write are done. The task passes itself to NetworkUtils.writeFromRemoteToFile as
 * the ProgressPublisher, so progress strings reach the handler through publishProgress and the
 * downloader reads the cancellation flag through hasBeenCancelled. After a download that threw no
 * IOException or ServerErrorException, one EntityPdf row with the file path and its metadata is
 * inserted through the DAO. onPostExecute sends the finished message in every case, also after an
 * error message.
 */
package elnevo.interred.de.apppublishing.utils

import android.os.AsyncTask
import android.os.Bundle
import android.os.Message

import elnevo.interred.de.apppublishing.Constants
import elnevo.interred.de.apppublishing.exceptions.ServerErrorException
import elnevo.interred.de.apppublishing.utils.database.standard.DatabaseStandard
import elnevo.interred.de.apppublishing.utils.database.standard.EntityPdf
import elnevo.interred.de.apppublishing.utils.liveData.LiveDataPdfLoader

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace

import java.io.File
import java.io.IOException
import java.util.Date

class AsyncPdfLoaderTask(
    private val mUrl: String,
    private val mDirToSave: String,
    private val publishDate: String,
    private val regionId: String,
    private val urlToThumbnail: String,
    private val pdfHeadline: String,
    private val pdfOverline: String,
    private val progressReceiverHandler: LiveDataPdfLoader.PdfDownloadHandler,
    private val database: DatabaseStandard
) : AsyncTask<Unit, Unit, Unit>(), ProgressPublisher {

    /**
     * Read before each progress message and before the insert, and exposed to the downloader
     * through hasBeenCancelled().
     */
    private var hasBeenCancelled: Boolean = false
    private var downloadTrace: Trace? = null

    override fun onPreExecute() {
        downloadTrace = FirebasePerformance.startTrace("PDF_DOWNLOAD")
    }

    override fun doInBackground(vararg params: Unit?) {

        // download started
        val message = Message()
        message.what = Constants.MESSAGE_PDF_DOWNLOAD_START
        progressReceiverHandler.sendMessage(message)

        var downloadFailed = false
        try {
            // mDirToSave is used as the target file path itself, and the same string is stored in
            // the entity row.
            val theFile = File(mDirToSave)

            NetworkUtils.writeFromRemoteToFile(mUrl, theFile, this)

        } catch (e: IOException) {
            // A failed download posts an error message and skips the database row below.
            downloadFailed = true
            errorOccured(e.message)
        }catch (e: ServerErrorException){
            downloadFailed = true
            errorOccured(e.message)
        }


        // hasBeenCancelled is never set to true in this class; the row is inserted only after a successful download.
        if (!hasBeenCancelled && !downloadFailed) {

            val entity: List<EntityPdf> = listOf(
                EntityPdf(
                    null,
                    mDirToSave,
                    publishDate,
                    regionId,
                    pdfHeadline,
                    pdfOverline,
                    mUrl,
                    urlToThumbnail,
                    Date()  // attention! this is new insertion date, NOT the original publish date
                )
            )

            database.databaseDao().insertEntityPdf(entity)

        }

        downloadTrace?.stop()
    }

    override fun onPostExecute(result: Unit?) {
        // download complete
        val message = Message()
        message.what = Constants.MESSAGE_PDF_DOWNLOAD_FINISHED
        progressReceiverHandler.sendMessage(message)
    }

    private fun errorOccured(localizedMessage: String?) {
        val message = Message()
        message.what = Constants.MESSAGE_PDF_DOWNLOAD_ERROR

        val bundle = Bundle()
        // The exception message, which may be null, goes under the key "PDF_DOWNLOAD_ERROR" for
        // the receiver to read.
        bundle.putString("PDF_DOWNLOAD_ERROR", localizedMessage)
        message.data = bundle

        progressReceiverHandler.sendMessage(message)
    }

    /**
     * Only the progress string is forwarded, under the key "progress", and only while the flag
     * reads false.
     */
    override fun publishProgress(progress: String?, downloadJustStarted: Boolean) {
        if (!hasBeenCancelled){
            val message = Message()
            message.what = Constants.MESSAGE_PROGRESS_UPDATE
            val bundle = Bundle()
            bundle.putString("progress", progress)
            message.data = bundle
            progressReceiverHandler.sendMessage(message)
        }
    }

    override fun hasBeenCancelled(): Boolean {
        return hasBeenCancelled
    }

}
