/*
 * Backs a RecyclerView of page or section (ressort) cover tiles. The three-argument setData stores
 * both lists and shows one of them, and the flag-only setData later switches between the stored
 * lists, so the first form must run before the second can show anything. Each row is a
 * PageViewHolder that labels itself by comparing the shown list with pagesData. It then loads a
 * cover image whose relative URL is resolved against the region saved in the user configuration.
 */
package elnevo.interred.de.apppublishing.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.data.DataObjectRefactored
import elnevo.interred.de.apppublishing.data.RegionData
import elnevo.interred.de.apppublishing.utils.AppUtils
import elnevo.interred.de.apppublishing.utils.ImageLoader
import elnevo.interred.de.apppublishing.utils.NetworkUtils
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager
import elnevo.interred.de.apppublishing.viewholder.BaseViewHolder

import java.util.ArrayList

class OfflineGalleryPageChooserAdapter(val mDataToShow: ArrayList<DataObjectRefactored>) : RecyclerView.Adapter<BaseViewHolder>() {

  /**
   * Both lists are kept so setData(Boolean) can switch views without new input; mDataToShow holds
   * copies of their elements, not these list objects.
   */
  var pagesData: ArrayList<DataObjectRefactored>? = null
  var ressortsData: ArrayList<DataObjectRefactored>? = null

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
    return PageViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(
                R.layout.offline_page_chooser_view_holder,
                parent,
                false
            )
    )
  }

  override fun getItemCount(): Int {
    return mDataToShow.size
  }

  override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
    if (holder is PageViewHolder) {
      holder.customFillWithContent(mDataToShow[position], position)
    } else {
      holder.fillWithContent(mDataToShow[position])
    }
    (holder as PageViewHolder).setPosition(position)
  }

  fun setData(
      pagesData: ArrayList<DataObjectRefactored>,
      ressortsData: ArrayList<DataObjectRefactored>,
      usePagesList: Boolean
  ) {
    this.pagesData = pagesData
    this.ressortsData = ressortsData
    // The shown list is emptied and refilled in place, because it is the same list passed to the
    // constructor.
    mDataToShow.clear()
    if (usePagesList) {
      mDataToShow.addAll(pagesData)
    } else {
      mDataToShow.addAll(ressortsData)
    }
    notifyDataSetChanged()
  }

  fun setData(usePagesList: Boolean) {
    mDataToShow.clear()
    val datasetToUse: ArrayList<DataObjectRefactored>? = if (usePagesList) {
      this.pagesData
    } else {
      this.ressortsData
    }
    if (datasetToUse != null) {
      mDataToShow.addAll(datasetToUse)
      notifyDataSetChanged()
    }
  }

  /**
   * An inner class, so a row can read the adapter's mDataToShow and pagesData when deciding how to
   * label itself.
   */
  inner class PageViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private var mPosition = -1
    private var coverImageView: ImageView? = itemView.findViewById(R.id.cover_image_view)
    private var overlineTextView: TextView? = itemView.findViewById(R.id.cover_overline_text_view)
    private var headlineTextView: TextView? = itemView.findViewById(R.id.cover_headline_text_view)

    fun customFillWithContent(data: DataObjectRefactored?, index: Int) {
      if (data != null) {
        val headlineObject = AppUtils.findContentObjectByType(data, 6)
        val coverPhotoObject = AppUtils.findContentObjectByType(data, 11)
        // ArrayList equality compares elements in order, so this is true whenever the shown rows
        // equal pagesData, which is the case after choosing the pages list; if both lists held
        // equal elements, section rows would also be labelled as pages.
        if (mDataToShow == pagesData) {
          // The label is one-based: the row at index 0 reads "Seite 1".
          val pageName= "Seite ${index+1}"
          overlineTextView?.text = pageName
          headlineTextView?.text = headlineObject?.text ?: ""
        } else {
          // Section rows show the type 6 text as the overline and leave the headline blank.
          overlineTextView?.text = headlineObject?.text ?: ""
          headlineTextView?.text = ""
        }

        val cr = itemView.context?.contentResolver
        // This local shadows the data parameter for the rest of the block; its currSchemeAndHost
        // completes relative cover URLs.
        val data: RegionData = UserConfigurationManager.getPropertySerializable(
            itemView.context,
            "user_selected_region"
        ) as RegionData
        // Relative URLs are resolved against the selected region's host
        val completeUrl = if (coverPhotoObject?.url != null && coverPhotoObject.url!!.startsWith("http")) {
          coverPhotoObject.url
        } else {
          NetworkUtils.buildNetworkUri(data.currSchemeAndHost, (coverPhotoObject?.url ?: "").toString()).toString()
        }

        // The image is requested with the texture-size adjusted URL and scaled to fit a 250 by 350
        // dp box, converted to pixels for this screen.
        ImageLoader.loadScaledDownVersionOfLocalImage(
            coverImageView,
            AppUtils.buildUrlForImageWithMaxTextureSize(
                itemView.context,
                completeUrl,
                true
            ),
            AppUtils.dp2px(itemView.resources, 250),
            AppUtils.dp2px(itemView.resources, 350),
            cr,
            false
        )
      }
    }

    fun setPosition(position: Int) {
      mPosition = position
    }
    /**
     * Both overrides are empty, because onBindViewHolder fills PageViewHolder rows through
     * customFillWithContent.
     */
    override fun fillWithContent(data: DataObjectRefactored?) {
    }

    override fun fillWithContent(data: ArrayList<DataObjectRefactored>?) {
    }
  }
}
