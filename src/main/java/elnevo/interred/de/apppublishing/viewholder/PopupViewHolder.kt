/*
 * Binds a settings row that shows a caption next to the currently stored value of a user setting.
 * The stored value is read through UserConfigurationManager with the item's configConstant and
 * defaultValue, once for display and again at tap time for the extras. A tap on the row whose
 * headline is exactly "App bewerten" shows a rating dialog that opens the app's store page. Any
 * other tap opens PopupWindowActivity with the options, the key to save under and the current
 * selection.
 */
package elnevo.interred.de.apppublishing.viewholder

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import elnevo.interred.de.apppublishing.PopupWindowActivity
import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.data.DataObjectRefactored
import elnevo.interred.de.apppublishing.data.SettingsItem
import elnevo.interred.de.apppublishing.utils.FontManager
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager

class PopupViewHolder(theGivenView: View): BaseViewHolder(theGivenView) {

    companion object {
        const val popupWindowActivityRequestCode = 12452226
    }

    override fun fillWithContent(dataObject: DataObjectRefactored?) {

    }

    override fun fillWithContent(dataObjectList: ArrayList<DataObjectRefactored>?) {

    }

    override fun fillWithContentForSettings(data: SettingsItem?) {
        val caption = itemView.findViewById<TextView>(R.id.popup_view_caption)
        val chosenItem = itemView.findViewById<TextView>(R.id.popup_view_chosen_item)

        // Falls back to defaultValue when nothing is stored under configConstant; a null item
        // passes nulls for both.
        chosenItem?.text = UserConfigurationManager.getProperty(itemView.context, data?.configConstant, data?.defaultValue)

        caption?.typeface = FontManager.getInstance(itemView.context).settingsFont
        chosenItem?.typeface = FontManager.getInstance(itemView.context).settingsFont
        // This must follow the line above: it derives a bold variant from settingsFont, and
        // setting the typeface again afterwards would drop the bold style.
        chosenItem?.setTypeface(chosenItem.typeface, Typeface.BOLD)
        caption?.text = data?.headline

        itemView.setOnClickListener {
            // The match is exact and case-sensitive, so any other headline, including null, opens
            // the popup instead.
            if (data?.headline == "App bewerten"){
                openPlayStore()
            } else {

                val dataBundle = Bundle()
                // A null item or null extraData puts a null array under "popup_data".
                dataBundle.putStringArray("popup_data", data?.extraData?.toTypedArray())
                dataBundle.putString("popup_save_key", data?.configConstant)
                // Read again here instead of reusing the bound text, so a value changed since
                // binding is passed as the current selection.
                dataBundle.putString("selected_item", UserConfigurationManager.getProperty(itemView.context, data?.configConstant, data?.defaultValue))

                val startActivityIntent = Intent(itemView.context, PopupWindowActivity::class.java)
                startActivityIntent.putExtras(dataBundle)

                startActivityForResult(itemView, startActivityIntent, 101)
            }

        }

        super.fillWithContentForSettings(data)
    }

    private fun openPlayStore() {
        val alertBuilder = AlertDialog.Builder(itemView.context)
        alertBuilder.setPositiveButton(itemView.resources.getString(R.string.positive_rating_to_store),
                DialogInterface.OnClickListener { dialogInterface: DialogInterface?, i: Int ->
                    dialogInterface?.let {
                        it.dismiss()
                        val packageName = itemView.context.packageName

                        try {
                            // The market URI is tried first; if no installed activity handles it,
                            // ActivityNotFoundException switches to the web store URL for the same
                            // package name.
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                        } catch (anfe: ActivityNotFoundException) {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                        }
                    }
                }).setNegativeButton(itemView.resources.getString(R.string.positive_rating_no))
        { dialogInterface, int ->
            dialogInterface.dismiss()
        }.setMessage(R.string.positive_feedback_rating).show()
    }

}
