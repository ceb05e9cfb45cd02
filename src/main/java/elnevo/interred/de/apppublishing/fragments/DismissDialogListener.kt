/*
 * A single shared listener that dismisses its dialog, whichever button was pressed.
 */
package elnevo.interred.de.apppublishing.fragments

import android.content.DialogInterface

object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
