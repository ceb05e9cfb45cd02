/*
 * Kiosk archive holder whose bind methods do nothing; it only forwards image loading to
 * BaseViewHolder.
 */
package elnevo.interred.de.apppublishing.viewholder

import android.view.View
import android.widget.ImageView

import elnevo.interred.de.apppublishing.data.DataObjectRefactored

class KioskArchiveViewHolder(view: View) : BaseViewHolder(view) {

    override fun fillWithContent(data: DataObjectRefactored?) {
    }

    override fun fillWithContent(data: ArrayList<DataObjectRefactored>?) {
    }

    override fun loadBitmapInOriginalSize(url: String?, mImageView: ImageView?) {
        super.loadBitmapInOriginalSize(url, mImageView)
    }

    /**
     * Declared public so code outside the holder can start image loads into any ImageView.
     */
    public override fun loadBitmap(url: String?, mImageView: ImageView?, requestedResolution: String?, onlyScale: Boolean) {
        super.loadBitmap(url, mImageView, requestedResolution, onlyScale)
    }
}
