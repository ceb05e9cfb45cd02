/*
 * Builds the first onboarding page's view. It inflates the page layout, loads three drawable
 * resources as bitmaps through ImageLoader and puts each into one of the page's three image views.
 * It then gives the title and body text views the onboarding headline and text typefaces from
 * FontManager. All of this runs in onCreateView, so every time the fragment's view is recreated
 * the bitmaps are loaded and the fonts set again.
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

class OnboardingPageOne : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself, and a view can only be given a parent once.
        var rootView = inflater.inflate(R.layout.onboarding_page_one, parent, false)

        var imgOne: ImageView? = rootView?.findViewById<ImageView>(R.id.onboarding_page_one_image_one)
        var imgTwo: ImageView? = rootView?.findViewById<ImageView>(R.id.onboarding_page_one_image_two)
        var imgThree: ImageView? = rootView?.findViewById<ImageView>(R.id.onboarding_page_one_image_three)

        // load pictures
        val imgLeft = elnevo.interred.de.apppublishing.utils.ImageLoader.loadImageResource(resources, R.drawable.onboarding_newspaper_left)
        val imgMid = elnevo.interred.de.apppublishing.utils.ImageLoader.loadImageResource(resources, R.drawable.device_ipad)
        val imgRight = elnevo.interred.de.apppublishing.utils.ImageLoader.loadImageResource(resources, R.drawable.device_iphone)

        // set pictures
        if(imgLeft != null) imgOne?.setImageBitmap(imgLeft)
        if(imgMid != null) imgTwo?.setImageBitmap(imgMid)
        if(imgRight != null) imgThree?.setImageBitmap(imgRight)


        // we list the onboarding_page_one_title on the rootView
        val headline = rootView?.findViewById<TextView>(R.id.onboarding_page_one_title)
        // headline-text
        headline?.let {
            // FontManager is only asked for inside the let block, so it is never requested when
            // the layout lacks this text view.
            val fm = FontManager.getInstance(context)
            it.typeface = fm.onboardingHeadlineFont
        }

        // we list the onboarding_page_one_text on the rootView
        val textOne = rootView?.findViewById<TextView>(R.id.onboarding_page_one_text)
        // body-text
        textOne?.let {
            val fm = FontManager.getInstance(context)
            it.typeface = fm.onboardingTextFont
        }


        return rootView
    }

}
