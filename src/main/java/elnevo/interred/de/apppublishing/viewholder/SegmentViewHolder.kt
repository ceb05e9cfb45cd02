/*
 * Binds a settings section header row: it sets the headline, an optional text color and the
 * segment font, and adds no click behavior. With a null item the text and color are left as they
 * were, but the font is still applied.
 */
package elnevo.interred.de.apppublishing.viewholder

import android.graphics.Color
import android.view.View
import android.widget.TextView

import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.data.DataObjectRefactored
import elnevo.interred.de.apppublishing.data.SettingsItem
import elnevo.interred.de.apppublishing.utils.FontManager

class SegmentViewHolder(transmittedGivenView: View): BaseViewHolder(transmittedGivenView) {

    private var mSegmentHeadlineTextView: TextView? =
            transmittedGivenView.findViewById(R.id.segment_headline_text)

    override fun fillWithContent(dataObject: DataObjectRefactored?) {}

    override fun fillWithContent(dataObjectList: ArrayList<DataObjectRefactored>?) {}

    override fun fillWithContentForSettings(settingsItem: SettingsItem?) {
        if (settingsItem != null) {
            mSegmentHeadlineTextView?.text = settingsItem.headline
            if (settingsItem.textColor != "") {

                // A color without a leading hash gets one, so "333333" is parsed as "#333333"; an
                // empty value keeps the current color.
                val editedTextColor = if (!settingsItem.textColor.startsWith("#")) "#"+settingsItem.textColor else settingsItem.textColor

                mSegmentHeadlineTextView?.setTextColor(Color.parseColor(editedTextColor))
            }
        }

        // Applied outside the null check, so even an unbound header uses settingsSegmentFont.
        mSegmentHeadlineTextView?.typeface = FontManager.getInstance(itemView.context).settingsSegmentFont

        super.fillWithContentForSettings(settingsItem)
    }

}
