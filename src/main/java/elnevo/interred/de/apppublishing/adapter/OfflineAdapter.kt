/*
 * Feeds a view pager with one fragment per page object. Each page is first searched for a content
 * object of type 11; when its URL ends in "pdf" the page becomes a PDFSinglePage, and otherwise an
 * OfflineReaderFragment built from the page, the stored base URL and the display metrics.
 * setBaseUrl and setMetrics only store values that are read when a fragment is created, so they
 * must be called before pages are instantiated.
 */
package elnevo.interred.de.apppublishing.adapter

import android.util.DisplayMetrics

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import elnevo.interred.de.apppublishing.data.DataObjectRefactored
import elnevo.interred.de.apppublishing.fragments.OfflineReaderFragment
import elnevo.interred.de.apppublishing.fragments.PDFSinglePage
import elnevo.interred.de.apppublishing.utils.AppUtils

import java.util.ArrayList

class OfflineAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
 
  /**
   * setData copies the given elements into this list, so later changes to the caller's list do not
   * change the page count.
   */
  private var dataToShow = ArrayList<DataObjectRefactored>()
  private var baseUrl = ""
  private var metrics: DisplayMetrics? = null
 
  fun setData(data: ArrayList<DataObjectRefactored>) {
    dataToShow.clear()
    dataToShow.addAll(data)
    notifyDataSetChanged()
  }

  fun setBaseUrl(regionBaseUrl: String?) {
     // A null region URL keeps whatever base URL was set before.
     if (regionBaseUrl != null) {
      baseUrl = regionBaseUrl
    }
  }

  fun setMetrics(metrics: DisplayMetrics) {
    this.metrics = metrics
  }
   
  override fun getItem(position: Int): Fragment {
    //contentType = 11 für eine Pdf
    val maybePdfObject = AppUtils.findContentObjectByType(dataToShow[position], 11)
    if (maybePdfObject != null) {
      val maybePdfUrl = maybePdfObject.url
      if (maybePdfUrl != null) {
        // The match is case-sensitive and must be at the very end, so "doc.pdf" opens as a PDF
        // while "doc.PDF" or "doc.pdf?v=2" fall through to the reader fragment.
        if (maybePdfUrl.endsWith("pdf")) {
          return PDFSinglePage.newInstance(maybePdfUrl)
        }
      }
    }
    return OfflineReaderFragment.newInstance(dataToShow[position], baseUrl, metrics)
  }
   
  override fun getCount(): Int {
    return dataToShow.size
  }
}
