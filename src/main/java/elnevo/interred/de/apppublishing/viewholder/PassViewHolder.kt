/*
 * Binds a settings row that shows a caption and, on tap, either runs a button action or opens
 * another screen. fillWithContentForSettings stores the bound SettingsItem in theSettingsItem, and
 * the click handler reads that field at tap time, so the row acts on whichever item was bound
 * last. A "button" item with action "copy_firebase_token" fetches the Firebase instance ID
 * asynchronously and copies its token to the clipboard. Any other item type resolves its url to a
 * local screen or to ContentActivity, and shows an error dialog when neither applies.
 */
package elnevo.interred.de.apppublishing.viewholder

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import elnevo.interred.de.apppublishing.ContentActivity
import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.WelcomeScreenActivity
import elnevo.interred.de.apppublishing.data.DataObjectRefactored
import elnevo.interred.de.apppublishing.data.SettingsItem
import elnevo.interred.de.apppublishing.utils.FontManager

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId

class PassViewHolder(transmittedGivenView: View): BaseViewHolder(transmittedGivenView) {
    override fun fillWithContent(dataObject: DataObjectRefactored?) {}

    override fun fillWithContent(dataObjectList: ArrayList<DataObjectRefactored>?) {}

    private var caption: TextView? = transmittedGivenView.findViewById(R.id.pass_text_view)
    private var theSettingsItem: SettingsItem? = null

    /**
     * Maps url values to local activity classes; a url found here opens that class directly, and
     * the item's sourceType is then not passed on.
     */
    private val actionHashMap: HashMap<String, Class<*>> = hashMapOf(
            "res://onboarding_tour" to WelcomeScreenActivity::class.java
    )

    override fun fillWithContentForSettings(data: SettingsItem?) {
        theSettingsItem = data
        // A null item or a null headline leaves the caption empty rather than keeping the text
        // from an earlier bind.
        caption?.text = data?.headline ?: ""

        // An empty color keeps the layout's color; a value without a leading hash gets one, so
        // "FF0000" is parsed as "#FF0000".
        if (data != null && data.textColor != "") {

            val editedTextColor = if (!data.textColor.startsWith("#")) "#"+data.textColor else data.textColor

            caption?.setTextColor(Color.parseColor(editedTextColor))
        }

        // The listener is replaced on every bind, and it resolves the item only when tapped.
        itemView.setOnClickListener {
            chooseActionToTake()
        }

        caption?.typeface = FontManager.getInstance(itemView.context).settingsFont

        super.fillWithContentForSettings(data)
    }

    private fun chooseActionToTake(){
        // A null item falls to the else branch with an empty url and sourceType, which ends in the
        // error dialog.
        when(theSettingsItem?.type){
            "button" -> {buttonAction()}
            else -> {
                chooseStartingView(theSettingsItem?.url ?: "", theSettingsItem?.sourceType ?: "")
            }
        }
    }

    private fun buttonAction(){
        // Only this action is recognised; a button item with any other action gives no response to
        // the tap.
        when(theSettingsItem?.action){
            "copy_firebase_token" -> {
                copyFirebaseTokenToClipboard()
            }
        }
    }

    private fun copyFirebaseTokenToClipboard(){
        val firebaseInstanceId = FirebaseInstanceId.getInstance()
        firebaseInstanceId.instanceId
                .addOnCompleteListener(OnCompleteListener { task ->
                    val result = if (task.isSuccessful) task.result else null
                    // Either a failed task or a null result shows the error dialog, and nothing is
                    // copied.
                    if (result == null) {
                        showErrorAlert()
                        return@OnCompleteListener
                    }

                    // Get new Instance ID token
                    val token = result.token
                    val clipboard = itemView.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val textToCopy = ClipData.newPlainText("Firebase Instance Token", token)
                    clipboard.setPrimaryClip(textToCopy)
                    Toast.makeText(itemView.context, itemView.context.resources.getString(R.string.firebase_token_copied_toast_message),
                            Toast.LENGTH_SHORT).show()
                })
    }

    private fun showErrorAlert(){
        val alertBuilder = AlertDialog.Builder(itemView.context)
                alertBuilder.setTitle(R.string.settings_error_no_activity_title)
                .setMessage(R.string.settings_error_no_activity_message)
                .setPositiveButton(R.string.ok){ dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                }.show()
    }

    private fun chooseStartingView(postedUrl: String,
                                   postedSourceType: String
    ) {

        // The map lookup takes precedence: an empty url is checked only after it misses, so ""
        // yields no intent and the error dialog.
        val theName = actionHashMap[postedUrl]

        var theIntent: Intent? = null

        if (theName != null) {
            theIntent = Intent(itemView.context, theName)
        } else if (postedUrl != "") {
            theIntent = Intent(itemView.context, ContentActivity::class.java)

            val theBundle = Bundle()
            theBundle.putString("URL", postedUrl)
            theBundle.putString("SOURCE_TYPE", postedSourceType)
            theIntent.putExtras(theBundle)
        }

        // Reached with a null intent only when the url was not in the map and was empty.
        if (theIntent == null){
            showErrorAlert()
        } else {
            startActivity(theIntent)
        }



    }

}
