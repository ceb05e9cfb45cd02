/*
 * Keeps one PdfLiveData for the life of this view model and passes PDF download requests to it.
 * Observers read the outcome as Bundle values from data, which is typed as plain LiveData.
 */
package elnevo.interred.de.apppublishing.utils.viewModel

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import elnevo.interred.de.apppublishing.utils.liveData.PdfLiveData

class PdfDownloadViewModel(application: Application) : AndroidViewModel(application)
{
    private val liveData: PdfLiveData = PdfLiveData()

    val data: LiveData<Bundle> get() = liveData

    fun loadPdfFromRemote(url: String, localPath: String)
    {
        liveData.loadPdfFromRemote(url, localPath)
    }
}
