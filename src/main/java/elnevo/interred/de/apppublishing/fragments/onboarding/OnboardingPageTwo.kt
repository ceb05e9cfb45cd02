/*
 * Builds the second onboarding page's view. It inflates the layout, loads seven drawable resources
 * as bitmaps, puts them into seven image views, and then sets the title and body typefaces from
 * FontManager. The bitmaps and views are paired by position in two parallel arrays, so the order
 * in which each array is built decides which picture lands in which view.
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

class OnboardingPageTwo : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false here too, since the framework attaches the view this method
        // returns.
        var rootView = inflater.inflate(R.layout.onboarding_page_two, parent, false)

        var imgOne = rootView?.findViewById<ImageView>(R.id.onboarding_page_two_image_one)
        var imgTwo = rootView?.findViewById<ImageView>(R.id.onboarding_page_two_image_two)
        var imgThree = rootView?.findViewById<ImageView>(R.id.onboarding_page_two_image_three)
        var imgFour = rootView?.findViewById<ImageView>(R.id.onboarding_page_two_image_four)
        var imgFive = rootView?.findViewById<ImageView>(R.id.onboarding_page_two_image_five)
        var imgSix = rootView?.findViewById<ImageView>(R.id.onboarding_page_two_image_six)
        var imgSeven = rootView?.findViewById<ImageView>(R.id.onboarding_page_two_image_seven)

        // load pictures
        val one = elnevo.interred.de.apppublishing.utils.ImageLoader.loadImageResource(resources, R.drawable.icon_plane)
        val two = elnevo.interred.de.apppublishing.utils.ImageLoader.loadImageResource(resources, R.drawable.icon_sunbed)
        val three = elnevo.interred.de.apppublishing.utils.ImageLoader.loadImageResource(resources, R.drawable.icon_tent)
        val four = elnevo.interred.de.apppublishing.utils.ImageLoader.loadImageResource(resources, R.drawable.device_ipad)
        val five = elnevo.interred.de.apppublishing.utils.ImageLoader.loadImageResource(resources, R.drawable.icon_rocket)
        val six = elnevo.interred.de.apppublishing.utils.ImageLoader.loadImageResource(resources, R.drawable.icon_snorkel)
        val seven = elnevo.interred.de.apppublishing.utils.ImageLoader.loadImageResource(resources, R.drawable.icon_luggage)

        // Both arrays must keep the same length and order. For example, index 3 pairs device_ipad
        // with image_four, and inserting an element into only one array would shift every later
        // picture into the wrong view.
        val bmpArray = arrayOf(one, two, three, four, five, six, seven)
        val imgArray = arrayOf(imgOne, imgTwo, imgThree, imgFour, imgFive, imgSix, imgSeven)

        var counter = 0
        // The loop bound is the view array's size, so the bitmap array may be no shorter, or
        // bmpArray[counter] throws an index error. Null bitmaps are skipped, and null views are
        // passed over by the safe call.
        while (counter < imgArray.size) {
            if (bmpArray[counter] != null) {
                imgArray[counter]?.setImageBitmap(bmpArray[counter])
            }
            counter++
        }


        // we list the onboarding_page_two_title on the rootView
        val headline = rootView?.findViewById<TextView>(R.id.onboarding_page_two_title)
        // headline-text
        headline?.let {
            // The typeface is looked up only when the title view exists, and it is the same
            // headline font the other onboarding pages use for their titles.
            val fm = FontManager.getInstance(context)
            it.typeface = fm.onboardingHeadlineFont
        }

        // we list the onboarding_page_two_text on the rootView
        val textTwo = rootView?.findViewById<TextView>(R.id.onboarding_page_two_text)
        // body-text
        textTwo?.let {
            val fm = FontManager.getInstance(context)
            it.typeface = fm.onboardingTextFont
        }

        return rootView
    }

}
