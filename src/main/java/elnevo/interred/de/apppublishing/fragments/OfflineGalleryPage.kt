/*
 * Keeps one gallery entry and its list position for a fragment. newInstance packs both into the
 * arguments Bundle under "data" and "recycler_position", and the overridden setArguments reads
 * them back into fields before passing the Bundle to the superclass.
 */
package elnevo.interred.de.apppublishing.fragments

import android.os.Bundle
import android.widget.ImageView

import elnevo.interred.de.apppublishing.data.DataObjectRefactored

@Suppress("unused")
class OfflineGalleryPage : BaseFragment() {

    private var dataToShow: DataObjectRefactored? = null
    /**
     * -1 means no position was given; setArguments uses the same default when the key is missing.
     */
    private var position: Int = -1
    private var imageView: ImageView? = null

    override fun setArguments(args: Bundle?) {
        dataToShow = args?.getSerializable("data") as DataObjectRefactored
        position = args!!.getInt("recycler_position", -1)
        super.setArguments(args)
    }

    fun updateData(mData: DataObjectRefactored) {
    }

    companion object {

        fun newInstance(dataToShow: DataObjectRefactored, position: Int): OfflineGalleryPage {
            val offlineGalleryPage = OfflineGalleryPage()
            val bundle = Bundle()
            bundle.putSerializable("data", dataToShow)
            bundle.putInt("recycler_position", position)

            offlineGalleryPage.arguments = bundle

            return offlineGalleryPage
        }
    }
}
