/*
 * Binds one coverflow item: it picks the headline, overline and image content objects out of a
 * DataObjectRefactored, fills the two text views, and loads the cover image at the measured size
 * of its ImageView. If the view has not been measured yet, the image load waits until layout. A
 * check icon shows whether the item is already stored locally, which is found by querying a
 * content provider. When the icon bitmap is not cached yet, it is loaded asynchronously and
 * IconBitmapHandler calls updateIcon once it arrives. dataToShow holds the last bound item so that
 * rebinding the same item is skipped.
 */
package elnevo.interred.de.apppublishing.viewholder

import android.database.Cursor
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.data.DataObjectRefactored
import elnevo.interred.de.apppublishing.data.RegionData
import elnevo.interred.de.apppublishing.utils.AppUtils
import elnevo.interred.de.apppublishing.utils.FontManager
import elnevo.interred.de.apppublishing.utils.ImageLoader
import elnevo.interred.de.apppublishing.utils.NetworkUtils
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract
import elnevo.interred.de.apppublishing.utils.contracts.ContentContract

import java.lang.ref.WeakReference

class CoverflowViewHolder(itemView: View) : BaseViewHolder(itemView) {

    /**
     * Item currently bound; fillWithContent compares against it to skip redundant rebinding, and
     * isItemDownloaded reads its URLs from it.
     */
    private var dataToShow: DataObjectRefactored? = null

    private var overlineTextView: TextView? = null
    private var headlineTextView: TextView? = null
    private var coverImageView: ImageView? = null
    private var isDownloadedImageView: ImageView? = null


    /**
     * Views are looked up once per holder; an id missing from the layout leaves the field null,
     * and the safe calls below then skip that view.
     */
    init {
        overlineTextView = itemView.findViewById(R.id.kiosk_cover_flow_item_overline_text)
        headlineTextView = itemView.findViewById(R.id.kiosk_cover_flow_item_headline_text)
        coverImageView = itemView.findViewById(R.id.kiosk_cover_flow_item_cover)
        isDownloadedImageView = itemView.findViewById(R.id.is_downloaded_icon)
    }

    /**
     * List binding does nothing here; this holder only shows single items.
     */
    override fun fillWithContent(data: ArrayList<DataObjectRefactored>?) {
    }

    override fun fillWithContent(data: DataObjectRefactored?) {
        // Rebinds only for non-null data whose hashCode differs from the current item, so a null
        // keeps the previous content and an equal-hash item costs no queries or image loads.
        if (data != null && (dataToShow == null || dataToShow!!.hashCode() != data.hashCode())) {
            dataToShow = data

            // Content objects are picked by type code; a missing one yields null, which becomes
            // empty text or no image load.
            val titleData = AppUtils.findContentObjectByType(data, 5)
            val overlineData = AppUtils.findContentObjectByType(data, 6)
            val imageData = AppUtils.findContentObjectByType(data,11)

            overlineTextView?.text = overlineData?.text ?: ""
            headlineTextView?.text = titleData?.text ?: ""

            overlineTextView?.textSize = 15f
            headlineTextView?.textSize = 13f
            overlineTextView?.typeface = FontManager.getInstance(itemView.context).kioskCoverflowHeadlineFont
            headlineTextView?.typeface = FontManager.getInstance(itemView.context).kioskCoverflowOverlineFont

            if (imageData != null) {

                // The image URL is combined with the scheme and host of the region the user
                // selected, read from user configuration.
                val selectedRegion = UserConfigurationManager.getPropertySerializable(itemView.context, "user_selected_region") as RegionData
                val finalImgUrl = NetworkUtils.buildNetworkUri(selectedRegion.currSchemeAndHost, imageData.getUrl())

                // A measured width of 0 means layout has not run yet, so the requested size would
                // be 0x0; the load is deferred to the first pre-draw pass instead.
                if (coverImageView != null && coverImageView?.measuredWidth == 0) {
                    // wait until the view is measured before requesting the image in its size
                    coverImageView?.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                        override fun onPreDraw(): Boolean {
                            if (coverImageView == null || coverImageView!!.measuredWidth != 0) {
                                val width = coverImageView?.width
                                val height = coverImageView?.height
                                // The size string is width x height in pixels, for example a 300
                                // by 450 view requests "300x450".
                                loadBitmap(finalImgUrl.toString(), coverImageView, "" + width + "x" + height, true)
                                // Removing the listener makes the load happen only once; returning
                                // true lets every pass draw normally.
                                coverImageView?.viewTreeObserver?.removeOnPreDrawListener(this)
                            }
                            return true
                        }
                    })
                } else {
                    // When the view already has a size, the image is requested right away.
                    loadBitmap(finalImgUrl.toString(), coverImageView, "" + coverImageView?.measuredWidth + "x" + coverImageView?.measuredHeight, true)
                }
            }


            val filePathForIcon = ImageLoader.getLocalPathForIconFromDatabase("icon_check", itemView.context?.contentResolver)
            // A cached icon is set immediately; otherwise the view is set to null while the
            // asynchronous load runs, and IconBitmapHandler later sets the icon through
            // updateIcon.
            var fullBitmap = ImageLoader.getCachedBitmap(filePathForIcon)
            if (fullBitmap == null) {
                ImageLoader.loadBitmapFromLocalPath(filePathForIcon, filePathForIcon, 0, IconBitmapHandler(this))
            }
            isDownloadedImageView?.setImageBitmap(fullBitmap)

            if (isItemDownloaded()) {
                isDownloadedImageView?.visibility = View.VISIBLE
            } else {
                isDownloadedImageView?.visibility = View.GONE
            }
        }
    }

    /**
     * Decides downloaded state by row existence. Items of meta type "regular" are looked up by
     * offline_url in the content table, and all others by url in the offline document cache, each
     * resolved against the selected region's host. Returns true when at least one row matches, and
     * false when none match or the query gives no cursor.
     */
    private fun isItemDownloaded(): Boolean {
        val selectedRegion = UserConfigurationManager.getPropertySerializable(itemView.context,
                "user_selected_region") as RegionData
        var cursor: Cursor? = null

        if (dataToShow?.meta?.type == "regular") {
            val urlOffline = dataToShow?.meta?.offline_url ?: ""
            val finalUrlOffline = NetworkUtils.buildNetworkUri(selectedRegion.currSchemeAndHost, urlOffline)

            val projection = arrayOf(ContentContract.ContentData.JSON_CONTENT)
            val whereClause = ContentContract.ContentData.REQUEST_URL + " = ?"
            val whereArgs = arrayOf(finalUrlOffline.toString())

            // Only the row count is used, and the cursor is closed before returning.
            cursor = itemView.context?.contentResolver?.query(ContentContract.ContentData.CONTENT_URI, projection, whereClause, whereArgs, null)
            if (cursor != null) {
                val count = cursor.count
                cursor.close()
                return count > 0
            }

        } else {
            val urlOnline = dataToShow?.meta?.url ?: ""
            val finalUrlOnline = NetworkUtils.buildNetworkUri(selectedRegion.currSchemeAndHost, urlOnline)

            val projection = arrayOf(ConfigContract.OfflineDocumentCache.LOCAL_PATH)
            val whereClause = ConfigContract.OfflineDocumentCache.ONLINE_URL + " = ?"
            val whereArgs = arrayOf(finalUrlOnline.toString())

            cursor = itemView.context?.contentResolver?.query(ConfigContract.OfflineDocumentCache.CONTENT_URI, projection, whereClause, whereArgs, null)
            if (cursor != null) {
                val count = cursor.count
                cursor.close()
                return count > 0
            }
        }
        return false
    }

    /**
     * Called by IconBitmapHandler after the asynchronous icon load; it reads the now cached icon
     * and refreshes visibility, but starts no new load, so a still missing icon leaves the image
     * empty.
     */
    fun updateIcon() {
        val filePathForIcon = ImageLoader.getLocalPathForIconFromDatabase("icon_check", itemView.context?.contentResolver)
        var fullBitmap = ImageLoader.getCachedBitmap(filePathForIcon)
        isDownloadedImageView?.setImageBitmap(fullBitmap)

        if (isItemDownloaded()) {
            isDownloadedImageView?.visibility = View.VISIBLE
        } else {
            isDownloadedImageView?.visibility = View.GONE
        }
    }

    /**
     * Handler() binds to the looper of the creating thread, so updateIcon runs there. The weak
     * reference lets the holder be collected while a load is pending; a message arriving after
     * that does nothing.
     */
    class IconBitmapHandler(parent: CoverflowViewHolder) : Handler() {

        private var parent: WeakReference<CoverflowViewHolder>? = null

        init {
            this.parent = WeakReference(parent)
        }

        override fun handleMessage(msg: Message?) {
            parent?.get()?.updateIcon()

            super.handleMessage(msg)
        }

    }
}
