/*
 * Downloads a PDF with its metadata on a background pool and republishes every message the
 * download task sends as this LiveData's value. Each downloadPdf call builds one
 * AsyncPdfLoaderTask and hands it a PdfDownloadHandler that weakly holds this LiveData; the
 * handler forwards each Message unfiltered, so observers must tell message kinds apart themselves.
 */
package elnevo.interred.de.apppublishing.utils.liveData

import android.os.Handler
import android.os.Message
import android.util.Log

import androidx.lifecycle.MutableLiveData

import elnevo.interred.de.apppublishing.utils.AsyncPdfLoaderTask
import elnevo.interred.de.apppublishing.utils.database.standard.DatabaseStandard

import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class LiveDataPdfLoader: MutableLiveData<Message>() {

    class PdfDownloadHandler(Parent: WeakReference<LiveDataPdfLoader>) : Handler() {
        private val parentReference: WeakReference<LiveDataPdfLoader> = Parent
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Once the LiveData has been collected, messages are silently dropped.
            parentReference.get()?.setValue(msg)
        }
    }

    private val tag = this@LiveDataPdfLoader::class.java.simpleName
    private val NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors()
    private val KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS
    private val KEEP_ALIVE_TIME = 30
    private val mLocalTaskQueue = LinkedBlockingQueue<Runnable>()
    /**
     * Half the cores become core threads; because the queue is unbounded, extra downloads wait
     * rather than adding threads.
     */
    private val mPdfDownloadExecutor = ThreadPoolExecutor(NUMBER_OF_CORES.shr(1), NUMBER_OF_CORES, KEEP_ALIVE_TIME.toLong(), KEEP_ALIVE_TIME_UNIT, mLocalTaskQueue)

    fun downloadPdf(
        mUrl:             String,
        mDirToSave:       String,
        publishDate:      String,
        regionId:         String,
        urlToThumbnail:   String,
        pdfHeadline: String,
        pdfOverline: String,
        database:         DatabaseStandard?,
    ) {

        // Without a database no task is created and nothing is ever published for this request.
        if(database == null){
            Log.e(tag, "Pdf Download Database Error")
            return
        }
        // The handler is created on the caller's thread, so messages arrive on that thread's
        // looper.
        val downloadTask = AsyncPdfLoaderTask(
            mUrl,
            mDirToSave,
            publishDate,
            regionId,
            urlToThumbnail,
            pdfHeadline,
            pdfOverline,
            PdfDownloadHandler(WeakReference(this)),
            database
        )


        val downloadTaskResult = downloadTask.executeOnExecutor(mPdfDownloadExecutor)

        if(downloadTaskResult == null){
            Log.e(tag, "Pdf Download Database Error")
        }
    }
}
