package elnevo.interred.de.apppublishing.utils.liveData

import androidx.lifecycle.MutableLiveData
import kotlin.Pair

/**
 * LiveData that sends new status messages whenever a download is registered or finished successfully
 */
class LiveDataIssueDownloadProgress : MutableLiveData<Pair<String,HashMap<String,Int>>>() {

    /**
     * a map that collects the amount of downloads to be downloaded per full issue and the amount already downloaded
     * to see in which state the whole download job is.
     */
    private val downloadsToTrack : HashMap<String,HashMap<String,Int>> = HashMap()

    /**
     * Registers a new full issue download
     */
    fun addDownloadToTrack(amountOfStuffToDownload : Int, url : String) {
        // Keeps an in-progress count from being reset when the same issue is registered twice.
        if(!downloadsToTrack.containsKey(url)) {
            val dataMap = HashMap<String,Int>()
            dataMap["alreadyDownloaded"] = 0
            dataMap["toBeDownloaded"] = amountOfStuffToDownload
            this.downloadsToTrack[url] = dataMap
            // Observers get the initial state, e.g. alreadyDownloaded 0 of toBeDownloaded 12.
            value = Pair(url,dataMap)
        }
    }

    fun isDownloading(url : String) : Boolean {
        return downloadsToTrack.keys.contains(url)
    }

    fun increaseAlreadyDownloadedFor(url: String) {
        // Completions for URLs never registered, or already finished, are ignored.
        val downloadDataStuff = downloadsToTrack[url]
        downloadDataStuff?.let {dataMap ->
            //if data already downloaded has not been found, create a value for that with zero as start value
            var alreadyDownloaded = downloadDataStuff["alreadyDownloaded"]
            if(alreadyDownloaded == null) {
                alreadyDownloaded = 0
                downloadDataStuff["alreadyDownloaded"] = alreadyDownloaded
            }
            val toBeDownloaded = downloadDataStuff["toBeDownloaded"]
            downloadDataStuff["alreadyDownloaded"] = ++alreadyDownloaded
            // Emits the same map instance each time, so observers read the live counts.
            value = Pair(url,dataMap)
            //remove from hashmap when finished
            if(toBeDownloaded != null) {
                // Exact equality: with toBeDownloaded 3, the entry is removed on the third
                // completion; a registered amount of 0 is never reached and stays tracked.
                if(alreadyDownloaded == toBeDownloaded) {
                    downloadsToTrack.remove(url)
                }
            }
        }
    }
}
