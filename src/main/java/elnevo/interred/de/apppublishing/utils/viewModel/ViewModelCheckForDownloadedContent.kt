/*
 * Keeps one LiveDataCheckForDownloadedContent, built from the application context rather than an
 * Activity, and passes check requests to it. Observers read the Int results from data.
 */
package elnevo.interred.de.apppublishing.utils.viewModel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import elnevo.interred.de.apppublishing.utils.liveData.LiveDataCheckForDownloadedContent

import kotlin.Pair

class ViewModelCheckForDownloadedContent(application: Application) : AndroidViewModel(application)
{
    private val liveData: LiveDataCheckForDownloadedContent = LiveDataCheckForDownloadedContent(application.applicationContext)

    val data: LiveData<Int> get() = liveData

    fun checkForDownloadedContent(imageViewId: Int, relevantUrl: String)
    {
        // The live data takes a single argument, so the image view id and URL are packed into one
        // Pair.
        liveData.checkForDownloadedContent(Pair(imageViewId, relevantUrl))
    }
}
