/*
 * Process-wide singleton wrapping one LiveDataIssueDownloadProgress: startWith registers an issue
 * URL with its item count, finishedOneDownload counts one finished item, and observers of data
 * receive the URL with its progress map after each change.
 */
package elnevo.interred.de.apppublishing.utils.liveData

import androidx.lifecycle.MutableLiveData
import kotlin.Pair

object AccessorLiveDataIssueDownloadProgress {

    private val progressData : LiveDataIssueDownloadProgress = LiveDataIssueDownloadProgress()

    val data : MutableLiveData<Pair<String,HashMap<String,Int>>>
        get() = progressData

    fun startWith(amountToBeDownloaded: Int, onlineUrl: String) {
        progressData.addDownloadToTrack(amountToBeDownloaded,onlineUrl)
    }

    fun finishedOneDownload(onlineUrl: String) {
        progressData.increaseAlreadyDownloadedFor(onlineUrl)
    }

    fun isDownloading(url : String) : Boolean {
        return progressData.isDownloading(url)
    }

}
