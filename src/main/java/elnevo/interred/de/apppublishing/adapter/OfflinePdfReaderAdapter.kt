/*
 * Pages through the children of the type 44 object found in a response's dataObject, with one
 * OfflineReaderFragment per child built with the stored base URL and metrics. As a
 * FragmentPagerAdapter it keeps each created fragment in the FragmentManager, with only views
 * being torn down off screen.
 */
package elnevo.interred.de.apppublishing.adapter

import android.util.DisplayMetrics

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import elnevo.interred.de.apppublishing.data.DataObjectRefactored
import elnevo.interred.de.apppublishing.data.ResponseObject
import elnevo.interred.de.apppublishing.fragments.OfflineReaderFragment
import elnevo.interred.de.apppublishing.utils.AppUtils

import java.util.ArrayList

class OfflinePdfReaderAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

  /**
   * Public and live: setData clears and refills this same list.
   */
  val data = ArrayList<DataObjectRefactored>()
  private var baseUrl = ""
  private var metrics: DisplayMetrics? = null

  fun setData(data: ResponseObject) {
    this.data.clear()
    val pdfData = AppUtils.getDataObjectByType(data.dataObject, 44)
    // When the type 44 object has no children, the list stays empty and the pager shows zero
    // pages.
    pdfData!!.children?.let { children ->
      this.data.addAll(children)
    }
    notifyDataSetChanged()
  }

  fun setBaseUrl(regionBaseUrl: String?) {
    if (regionBaseUrl != null) {
      baseUrl = regionBaseUrl
    }
  }

  fun setMetrics(metrics: DisplayMetrics) {
    this.metrics = metrics
  }

  override fun getItem(position: Int): Fragment {
    return OfflineReaderFragment.newInstance(data[position], baseUrl, metrics)
  }

  override fun getCount(): Int {
    return data.size
  }
}
