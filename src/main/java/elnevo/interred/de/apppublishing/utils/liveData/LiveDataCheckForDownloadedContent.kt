/*
 * LiveData that runs AsyncCheckForDownloadedContentInDatabaseTask with the app's ContentResolver
 * and republishes the Int it reports through message, including null.
 */
package elnevo.interred.de.apppublishing.utils.liveData

import android.content.Context
import android.os.AsyncTask
import androidx.lifecycle.LiveData
import elnevo.interred.de.apppublishing.utils.AsyncCheckForDownloadedContentInDatabaseTask
import kotlin.Pair

class LiveDataCheckForDownloadedContent(private val applicationContext : Context) : LiveData<Int>(), AsyncCheckForDownloadedContentInDatabaseTask.ContentCheckMessageInterface {

    fun checkForDownloadedContent(dataPair: Pair<Int,String>) {
        // THREAD_POOL_EXECUTOR lets several checks run in parallel instead of queuing on
        // AsyncTask's serial default executor.
        AsyncCheckForDownloadedContentInDatabaseTask(this,applicationContext.contentResolver).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,dataPair)
    }

    override fun message(data: Int?) {
        value = data
    }
}
