/*
 * Removes downloaded content for a source URL: a URL ending in .pdf has its cached file, found
 * through the offline document cache, deleted from disk, while any other URL is treated as an
 * issue whose content and images AppUtils deletes using the matching region's scheme and host. In
 * both cases the offline cache row for the URL is removed afterwards. Nothing happens when the
 * context is null.
 */
package elnevo.interred.de.apppublishing.utils.liveData

import android.content.Context
import android.database.Cursor
import androidx.lifecycle.LiveData
import elnevo.interred.de.apppublishing.data.RegionData
import elnevo.interred.de.apppublishing.utils.AppUtils
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract.OfflineDocumentCache
import java.io.File
import kotlin.Pair

/**
 * Deletes a downloaded issue or pdf
 */
class LiveDataDeleteIssueOrPdf (private val applicationContext : Context?) : LiveData<Pair<Boolean,String>>() {

    fun deleteIssueOrPdf(sourceUrl : String, regionKey : String) {
        var cursor : Cursor? = null
        if(sourceUrl.endsWith(".pdf")) {
            val selection = OfflineDocumentCache.OFFLINE_URL + " = ?"
            val selectionArgs = arrayOf(sourceUrl)
            cursor = applicationContext?.contentResolver?.query(OfflineDocumentCache.CONTENT_URI, arrayOf(OfflineDocumentCache.LOCAL_PATH),selection,selectionArgs,null)
            cursor?.let {
                if(it.count > 0) {
                    it.moveToFirst()
                    // A null stored path becomes an empty File path, which does not exist, so
                    // nothing is deleted.
                    val fileOnDisk = File(it.getString(it.getColumnIndex(OfflineDocumentCache.LOCAL_PATH)) ?: "")
                    if(fileOnDisk.exists()) {
                        fileOnDisk.delete()
                    }
                }
                it.close()
            }
        }
        else {
            applicationContext?.let {context ->
                (UserConfigurationManager.getPropertySerializable(context, "all_regions") as? ArrayList<*>)?.let {
                    for(obj in it) {
                        if(obj is RegionData) {
                            if(obj.regionKey == regionKey) {
                                AppUtils.deleteIssueContentAndImages(context,context.contentResolver,sourceUrl,obj.currSchemeAndHost)
                                break
                            }
                        }
                    }
                }
            }
        }
        //delete entry from Offline Documents Table
        applicationContext?.contentResolver?.delete(OfflineDocumentCache.CONTENT_URI, OfflineDocumentCache.OFFLINE_URL + " = ?",
            arrayOf(sourceUrl)
        )
    }
}
