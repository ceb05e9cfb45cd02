/*
 * Scales and shifts each ViewPager page by how far its center lies from the pager's center, so the
 * pages look like a carousel.
 */
package elnevo.interred.de.apppublishing.utils

import android.content.Context
import android.view.View

import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager

class CarouselTransformer(context: Context, mx_offsetX: Int) : ViewPager.PageTransformer {

    var maxTranslateOffsetX: Int = Math.round(mx_offsetX * 0.38f)
    var viewPager: ViewPager? = null

    override fun transformPage(page: View, position: Float) {
        // The pager is taken from the first page's parent and then kept, so each page must sit
        // directly inside a ViewPager.
        if (this.viewPager == null) this.viewPager = page.parent as ViewPager

        val left = page.left
        val scrollX = this.viewPager?.scrollX ?: 0
        var offsetX = left - scrollX
        val centerXInViewPager = offsetX + (page.measuredWidth / 2)
        offsetX = centerXInViewPager - (viewPager?.measuredWidth?:0) / 2

        // For example, with a 1000 px pager and a page center 500 px to the right, the rate is
        // 0.19. The scale becomes 0.81 and translationX becomes -0.19 times maxTranslateOffsetX.
        val offsetRate = offsetX * 0.38f / (viewPager?.measuredWidth?:1)
        val scaleFactor = 1 - Math.abs(offsetRate)
        if (scaleFactor > 0) {
            page.scaleX = scaleFactor
            page.scaleY = scaleFactor
            page.translationX = -maxTranslateOffsetX * offsetRate
        }
        ViewCompat.setElevation(page, scaleFactor)
    }
}
