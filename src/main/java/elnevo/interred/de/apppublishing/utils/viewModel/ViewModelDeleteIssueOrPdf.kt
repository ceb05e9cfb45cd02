/*
 * Passes delete requests for an issue or PDF, identified by source URL and region key, to one
 * LiveDataDeleteIssueOrPdf. Results are exposed on data as Pair<Boolean, String> values. There are
 * two overloads, one taking the calling Activity and one taking the calling Fragment. Each
 * overload starts the delete first. It then records a tracking event only when the caller is one
 * specific screen.
 */
package elnevo.interred.de.apppublishing.utils.viewModel

import android.app.Activity
import android.app.Application

import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import elnevo.interred.de.apppublishing.SplashActivity
import elnevo.interred.de.apppublishing.fragments.MyDownloadsRefactored
import elnevo.interred.de.apppublishing.utils.TrackingManager
import elnevo.interred.de.apppublishing.utils.liveData.LiveDataDeleteIssueOrPdf

import kotlin.Pair

class ViewModelDeleteIssueOrPdf(private val mApplication: Application) : AndroidViewModel(mApplication)
{
    private val liveData: LiveDataDeleteIssueOrPdf = LiveDataDeleteIssueOrPdf(mApplication.applicationContext)

    val data: LiveData<Pair<Boolean, String>> get() = liveData

    fun deleteIssueOrPdf(sourceUrl: String, regionKey: String, calledFrom: Activity)
    {
        liveData.deleteIssueOrPdf(sourceUrl, regionKey)

        // Only calls from SplashActivity are tracked, as feature/automatic_deletion with the
        // source URL and value 0. Other activities still delete but send no event.
        if (calledFrom is SplashActivity)
        {
            TrackingManager.getInstance().trackEventNew(mApplication.applicationContext,"feature", "automatic_deletion", sourceUrl, 0)
        }
    }

    fun deleteIssueOrPdf(sourceUrl: String, regionKey: String, calledFrom: Fragment)
    {
        liveData.deleteIssueOrPdf(sourceUrl, regionKey)

        // Only MyDownloadsRefactored is tracked, as epaper_downloads/delete with the source URL
        // and value 0. Other fragments delete without an event.
        if (calledFrom is MyDownloadsRefactored)
        {
            TrackingManager.getInstance().trackEventNew(mApplication.applicationContext,"epaper_downloads", "delete", sourceUrl, 0)
        }
    }
}
