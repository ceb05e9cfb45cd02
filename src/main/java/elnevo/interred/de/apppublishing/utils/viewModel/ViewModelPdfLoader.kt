/*
 * Passes PDF download requests to one LiveDataPdfLoader, together with their publish date, region,
 * thumbnail URL, headline and overline. Each request also gets the DatabaseStandard instance for
 * this application.
 */
package elnevo.interred.de.apppublishing.utils.viewModel

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import elnevo.interred.de.apppublishing.utils.database.standard.DatabaseStandard
import elnevo.interred.de.apppublishing.utils.liveData.LiveDataPdfLoader

class ViewModelPdfLoader(private val mApplication: Application) : AndroidViewModel(mApplication)
{
    private val liveData: LiveDataPdfLoader = LiveDataPdfLoader()

    /**
     * Unlike the other view models, data exposes the concrete LiveDataPdfLoader type. Callers can
     * therefore reach its methods as well as observe it.
     */
    val data: LiveDataPdfLoader get() = liveData

    fun downloadPdf(url: String, dirToSave: String, publishDate: String, regionId: String, urlToThumbnail: String, pdfHeadline: String, pdfOverline: String)
    {
        liveData.downloadPdf(url, dirToSave, publishDate, regionId, urlToThumbnail, pdfHeadline, pdfOverline, DatabaseStandard.getInstance(mApplication))
    }
}
