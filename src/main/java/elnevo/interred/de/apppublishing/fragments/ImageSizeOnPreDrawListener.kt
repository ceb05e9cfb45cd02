/*
 * Just before a cover ImageView is first drawn, sizes it to the image's width-to-height ratio and
 * keeps it within the width of its ConstraintLayout parent. It then adds a border, makes the
 * parent match its LinearLayout's width, removes itself from the view tree observer, and has the
 * fragment load the bitmap. The requested bitmap size is the final computed view size. The ratio
 * arrives through a Ref, so a value set after the listener was built is still used.
 */
package elnevo.interred.de.apppublishing.fragments

import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.data.DataObjectRefactored

import java.util.ArrayList

import kotlin.jvm.internal.Ref

class ImageSizeOnPreDrawListener(private val imageView: ImageView,
                                 private val imageRatioWidthToHeight: Ref.ObjectRef<Double?>,
                                 private val url: String,
                                 private val adapter: KioskCoverflowFragment.MyPagerAdapter,
                                 private val itemTypes: ArrayList<*>,
                                 private val slot: DataObjectRefactored,
                                 private val container: ViewGroup,
                                 private val parentLinearLayout: LinearLayout,
                                 private val position: Int,
                                 private val dialogTitle: Ref.ObjectRef<String?>) : ViewTreeObserver.OnPreDrawListener {
    /**
     * Runs only once, because it removes itself before returning; it returns true so the current
     * draw goes ahead.
     */
    override fun onPreDraw(): Boolean {
        var imageViewWidth = imageView.width
        var imageViewHeight = imageView.height
        var parent = imageView.parent
        // Width clamping is only done when the parent is a ConstraintLayout; for any other parent
        // this is null.
        var constraintLayout = if (parent is ConstraintLayout) parent else null
        if (imageRatioWidthToHeight.element != null) {
            val imgRatio = imageRatioWidthToHeight.element!!.toDouble()
            // Example: height 400 and ratio 0.75 give propWidth 300; if the parent is only 280
            // wide, the width becomes 280 and the height becomes 280 / 0.75 = 373.
            val propWidth = (imageView.height.toDouble() * imgRatio).toInt()
            var cLWidth = constraintLayout?.width
            if (cLWidth != null) {
                when {
                    propWidth <= cLWidth -> {
                        imageView.layoutParams.width = propWidth
                        imageViewWidth = propWidth
                    }
                    else -> {
                        imageView.layoutParams.width = cLWidth
                        imageViewHeight = (cLWidth.toDouble() / imgRatio).toInt()
                        imageViewWidth = cLWidth
                        imageView.layoutParams.height = imageViewHeight
                    }
                }
            }
            val constraintSet = ConstraintSet()
            constraintSet.clone(constraintLayout)
            // Constraints are cloned before the layout params are replaced; applyTo writes them
            // onto the new params, so the image keeps its constraints at the new size.
            val layoutParams = ConstraintLayout.LayoutParams(imageViewWidth, imageViewHeight)
            imageView.layoutParams = layoutParams
            constraintSet.applyTo(constraintLayout)
        }
        imageView.setBackgroundResource(R.drawable.imageborder)

        val parentLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        constraintLayout?.layoutParams = parentLayoutParams
        imageView.viewTreeObserver.removeOnPreDrawListener(this)
        // The size string is width, then "x", then height, for example "280x373"; with no ratio it
        // is the measured size.
        adapter.fragment.loadBitmap(url, imageView, "${imageViewWidth}x$imageViewHeight", true)
        return true
    }
}
