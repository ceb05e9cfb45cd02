/*
 * Builds the third onboarding page's view. After inflating its layout, it loads a moon icon, a
 * tablet picture and a sun icon as bitmaps and puts each into its own image view. It then styles
 * six text views with FontManager typefaces. The title and both time labels get the headline font,
 * and the body text and both day labels get the text font. Nothing is stored in fields, so the
 * returned view is the only result.
 */
package elnevo.interred.de.apppublishing.fragments.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.fragments.BaseFragment
import elnevo.interred.de.apppublishing.utils.FontManager

class OnboardingPageThree : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated without attaching because the framework adds the returned view to
        // the container.
        var rootView = inflater.inflate(R.layout.onboarding_page_three, parent, false)

        // Each image view is paired below with the bitmap whose variable has the same position
        // suffix; for example, imgRightDown pairs with bmpRightDown, which is the device_ipad
        // picture.
        var imgLeft = rootView?.findViewById<ImageView>(R.id.onboarding_page_three_image_moon)
        var imgRightDown = rootView?.findViewById<ImageView>(R.id.onboarding_page_three_image_cover)
        var imgRightUp = rootView?.findViewById<ImageView>(R.id.onboarding_page_three_image_sun)

        // images
        // load picture
        var bmpLeft = elnevo.interred.de.apppublishing.utils.ImageLoader.loadImageResource(resources, R.drawable.icon_moon)
        var bmpRightDown = elnevo.interred.de.apppublishing.utils.ImageLoader.loadImageResource(resources, R.drawable.device_ipad)
        var bmpRightUp = elnevo.interred.de.apppublishing.utils.ImageLoader.loadImageResource(resources, R.drawable.icon_sun)

        // set picture
        if(imgLeft != null && bmpLeft != null) imgLeft.setImageBitmap(bmpLeft)
        if(imgRightDown != null && bmpRightDown != null) imgRightDown.setImageBitmap(bmpRightDown)
        if(imgRightUp != null && bmpRightUp != null) imgRightUp.setImageBitmap(bmpRightUp)


        // we list the onboarding_page_three_title on the rootView
        val headline = rootView?.findViewById<TextView>(R.id.onboarding_page_three_title)
        // headline-text
        headline?.let {
            val fm = FontManager.getInstance(context)
            it.typeface = fm.onboardingHeadlineFont
        }

        // we list the onboarding_page_three_text on the rootView
        val textThree = rootView?.findViewById<TextView>(R.id.onboarding_page_three_text)
        // body-text
        textThree?.let {
            val fm = FontManager.getInstance(context)
            it.typeface = fm.onboardingTextFont
        }

        // we list the time_label_right on the rootView
        val timeLabelRight = rootView?.findViewById<TextView>(R.id.time_label_right)
        // headline-text
        timeLabelRight?.let {
            val fm = FontManager.getInstance(context)
            it.typeface = fm.onboardingHeadlineFont
        }

        // we list the time_label_left on the rootView
        val timeLabelLeft = rootView?.findViewById<TextView>(R.id.time_label_left)
        // headline-text
        timeLabelLeft?.let {
            val fm = FontManager.getInstance(context)
            it.typeface = fm.onboardingHeadlineFont
        }

        // we list the day_label_right on the rootView
        val dayLabelRight = rootView?.findViewById<TextView>(R.id.day_label_right)
        // body-text
        dayLabelRight?.let {
            val fm = FontManager.getInstance(context)
            it.typeface = fm.onboardingTextFont
        }

        // we list the day_label_left on the rootView
        val dayLabelLeft = rootView?.findViewById<TextView>(R.id.day_label_left)
        // body-text
        dayLabelLeft?.let {
            val fm = FontManager.getInstance(context)
            it.typeface = fm.onboardingTextFont
        }

        return rootView
    }

}
