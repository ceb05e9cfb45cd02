/*
 * Checks on a background thread whether a piece of content is already stored for offline use. It
 * passes the paired content-type number to a listener if the content is stored, or null if not.
 * doInBackground looks the string up in the offline document cache. For a string ending in ".pdf"
 * a cache row counts only when its local path column is set; otherwise the same string must also
 * match a request URL in the content table. onPostExecute hands the outcome to the optional
 * listener on the main thread.
 */
package elnevo.interred.de.apppublishing.utils

import android.content.ContentResolver
import android.database.Cursor
import android.os.AsyncTask

import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract
import elnevo.interred.de.apppublishing.utils.contracts.ContentContract

class AsyncCheckForDownloadedContentInDatabaseTask(
    private val contentCheckMessageListener: ContentCheckMessageInterface?,
    private val contentResolver: ContentResolver?
) : AsyncTask<Pair<Int, String>, Any?, Int?>() {

    override fun doInBackground(vararg params: Pair<Int, String>?): Int? {

        if (params.isEmpty()){
            return null
        }

        // Only the first pair is used, and any further pairs are ignored.
        val url = params.firstOrNull() ?: return null

        val cType = url.first
        val contentString = url.second

        val offlineCacheCursor: Cursor? = contentResolver?.query(
            ConfigContract.OfflineDocumentCache.CONTENT_URI,
            arrayOf("*"),
            ConfigContract.OfflineDocumentCache.OFFLINE_URL + " = ?",
            arrayOf(contentString),
            null
        )

        var existsInOfflineCacheTable:Boolean = false
        var itemsFound = false

        offlineCacheCursor?.let {

            // Without a matching cache row no further check runs, so the result stays null.
            itemsFound = it.count > 0

            if (itemsFound){

                val requestIsPdf = contentString.endsWith(".pdf")

                // check if PDF-File exists for given url
               if (requestIsPdf){

                   // Only the first matching cache row is inspected, so with two rows where just
                   // the second has a local path the task returns null.
                   it.moveToFirst()
                   val hasLocalPath = it.getString(it.getColumnIndex(ConfigContract.OfflineDocumentCache.LOCAL_PATH)) != null

                   if (hasLocalPath){
                       existsInOfflineCacheTable = true
                   }
               }else {
                   // check for ARTICLE-OBJECT in content-table

                   val articleObjectCursor = contentResolver?.query(
                       ContentContract.ContentData.CONTENT_URI,
                       arrayOf("*"),
                       ContentContract.ContentData.REQUEST_URL + " = ?",
                       arrayOf(contentString),
                       null
                   )

                   articleObjectCursor?.let {

                       val articleFound = it.count > 0

                       if (articleFound){
                           existsInOfflineCacheTable = true
                       }

                       articleObjectCursor.close()
                   }
               }
            }
            offlineCacheCursor.close()
        }

        // Example: for the pair (3, "a/b.pdf") with one cached row whose local path is set, the
        // task returns 3, and with no cached row it returns null.
        return if (existsInOfflineCacheTable && itemsFound) cType else null
    }

    override fun onPostExecute(result: Int?) {
        contentCheckMessageListener?.message(result)
    }

    interface ContentCheckMessageInterface {
        fun message(data: Int?)
    }
}
