/*
 * Builds a dialog that shows a title, a message and up to four buttons, and reports which button
 * was pressed. One of two factory methods packs the button ids and captions into the arguments
 * bundle. setArguments unpacks that bundle into fields as soon as it is set. onCreateDialog then
 * shows each button slot that has both an id and a caption. A click sends the chosen id, the data
 * position and the data object to the target fragment through onActivityResult, and then dismisses
 * the dialog.
 */
package elnevo.interred.de.apppublishing.fragments

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.data.DataObjectRefactored

class SimpleCustomDialogFragment : DialogFragment() {
    companion object {
        /**
         * This is the only result code sent to the target fragment, and every button click sends
         * it.
         */
        const val DIALOG_OK: Int = 200
        const val ARGUMENT_BUTTON_ID_KEY = "button_ids"
        const val ARGUMENT_BUTTON_CAPTION_KEY = "button_captions"
        const val ARGUMENT_DATA_POSITION = "data_pos"

        /**
         * Ids below 0 and empty captions are dropped separately, so the two lists are paired by
         * index after filtering. For example, ids (1, -1, 3, -1) with captions ("A", "B", "", "")
         * give ids [1, 3] and captions [A, B], so the second button shows B and reports id 3.
         */
        fun newInstance(
            dialogTitle: String,
            dialogMessage: String,
            buttonOneId: Int, buttonOneText: String,
            buttonTwoId: Int, buttonTwoText: String,
            buttonThreeId: Int, buttonThreeText: String,
            buttonFourId: Int, buttonFourText: String,
            requestCode: Int,
            dataPosition: Int
        ): SimpleCustomDialogFragment {
            val frag = SimpleCustomDialogFragment()
            val args = Bundle()
            val allButtonIds: ArrayList<Int> = ArrayList()
            val allButtonCaptions: ArrayList<String> = ArrayList()
            // Id 0 is accepted here; only a negative first id makes the factory throw.
            if(buttonOneId > -1 ) {
                allButtonIds.add(buttonOneId)
            } else throw IllegalArgumentException("SimpleCustomDialog needs at least one button")
            if(buttonTwoId > -1 ) {
                allButtonIds.add(buttonTwoId)
            }
            if(buttonThreeId > -1) {
                allButtonIds.add(buttonThreeId)
            }
            if(buttonFourId > -1) {
                allButtonIds.add(buttonFourId)
            }
            if(buttonOneText != "" ) {
                allButtonCaptions.add(buttonOneText)
            }
            if(buttonTwoText != "" ) {
                allButtonCaptions.add(buttonTwoText)
            }
            if(buttonThreeText != "") {
                allButtonCaptions.add(buttonThreeText)
            }
            if(buttonFourText != "") {
                allButtonCaptions.add(buttonFourText)
            }
            // Both lists are stored under the keys that setArguments reads back.
            args.putSerializable(ARGUMENT_BUTTON_ID_KEY, allButtonIds)
            args.putSerializable(ARGUMENT_BUTTON_CAPTION_KEY, allButtonCaptions)
            args.putString("title", dialogTitle)
            args.putString("message", dialogMessage)
            args.putInt("dialog_fragment_request_code_key", requestCode)
            // Only this factory stores a position and only the other stores a data object, so each
            // leaves the other field at its default: -1 or null.
            args.putInt(ARGUMENT_DATA_POSITION, dataPosition)
            frag.arguments = args
            return frag
        }

        /**
         * At most three ids are added here, so the fourth button slot is always hidden for dialogs
         * built this way.
         */
        fun newInstance(
            dialogTitle: String,
            dialogMessage: String,
            buttonOneId: Int, buttonOneText: String,
            buttonTwoId: Int, buttonTwoText: String,
            buttonThreeId: Int, buttonThreeText: String,
            requestCode: Int,
            data: DataObjectRefactored
        ): SimpleCustomDialogFragment {
            val frag = SimpleCustomDialogFragment()
            val args = Bundle()
            val allButtonIds: ArrayList<Int> = ArrayList()
            val allButtonCaptions: ArrayList<String> = ArrayList()
            if(buttonOneId > -1 ) {
                allButtonIds.add(buttonOneId)
            } else throw IllegalArgumentException("SimpleCustomDialog needs at least one button")
            if(buttonTwoId > -1 ) {
                allButtonIds.add(buttonTwoId)
            }
            if(buttonThreeId > -1) {
                allButtonIds.add(buttonThreeId)
            }
            if(buttonOneText != "" ) {
                allButtonCaptions.add(buttonOneText)
            }
            if(buttonTwoText != "" ) {
                allButtonCaptions.add(buttonTwoText)
            }
            if(buttonThreeText != "") {
                allButtonCaptions.add(buttonThreeText)
            }
            args.putSerializable(ARGUMENT_BUTTON_ID_KEY, allButtonIds)
            args.putSerializable(ARGUMENT_BUTTON_CAPTION_KEY, allButtonCaptions)
            args.putString("title", dialogTitle)
            args.putString("message", dialogMessage)
            args.putInt("dialog_fragment_request_code_key", requestCode)
            // putSerializable only compiles because DataObjectRefactored is Serializable.
            args.putSerializable("data", data)
            frag.arguments = args
            return frag
        }

    }
    /**
     * Both lists are filled in setArguments and read by slot index in onCreateDialog and
     * buttonClicked.
     */
    private val buttonIds: ArrayList<Int> = ArrayList()
    private val buttonTexts: ArrayList<String> = ArrayList()
    private var title: String = ""
    private var message: String = ""
    private var requestCode: Int = -1
    private var dataPosition: Int = -1
    private var dataToShow: DataObjectRefactored? = null

    override fun setArguments(args: Bundle?) {
        args?.let {
            // Both button lists must be in the bundle; a missing key makes this non-null cast
            // throw.
            val tempButtonIds = it.getSerializable(ARGUMENT_BUTTON_ID_KEY) as ArrayList<*>
            // The stored list is untyped, so only elements that really are Int are kept.
            tempButtonIds.forEach { buttonI -> if (buttonI is Int) buttonIds.add(buttonI) }
            val tempButtonTexts = it.getSerializable(ARGUMENT_BUTTON_CAPTION_KEY) as ArrayList<*>
            tempButtonTexts.forEach { buttonT -> if (buttonT is String) buttonTexts.add(buttonT) }
            title = it.getString("title", "")
            message = it.getString("message", "")
            requestCode = it.getInt("dialog_fragment_request_code_key", -1)
            dataPosition = it.getInt(ARGUMENT_DATA_POSITION, -1)
            // The safe cast yields null when the key is absent, as it is for dialogs built by the
            // position-based factory.
            dataToShow = args.getSerializable("data") as? DataObjectRefactored
        }
        super.setArguments(args)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setContentView(R.layout.simple_dialog_fragment)
        val buttonOne = dialog.findViewById<Button>(R.id.dialog_button_one)
        val buttonTwo = dialog.findViewById<Button>(R.id.dialog_button_two)
        val buttonThree = dialog.findViewById<Button>(R.id.dialog_button_three)
        val buttonFour = dialog.findViewById<Button>(R.id.dialog_button_four)
        val allButtons = ArrayList<Button?>()
        allButtons.add(buttonOne)
        allButtons.add(buttonTwo)
        allButtons.add(buttonThree)
        allButtons.add(buttonFour)

        // Slot i is shown only when both lists have an entry at i. With 2 ids and 3 captions,
        // slots 1 and 2 are shown and slots 3 and 4 are hidden.
        for (index in 0 until allButtons.size) {
            if(buttonIds.size > index && buttonTexts.size > index) {
                allButtons[index]?.setOnClickListener { buttonClicked(index) }
                allButtons[index]?.visibility = View.VISIBLE
                allButtons[index]?.text = buttonTexts[index]
                if (buttonIds[index] == 4) { // id 4 is the delete button
					// The colour is resolved against the current context's theme; context!! throws
					// if the fragment is not attached.
					allButtons[index]?.setTextColor(
						ResourcesCompat.getColor(
							context!!.resources,
							R.color.delete_button_text_color,
							context?.theme
						)
					)
                } else {
                    allButtons[index]?.setTextColor(ResourcesCompat.getColor(context!!.resources, R.color.black, context?.theme))
                }
            } else {
                // GONE also removes the unused slot from the layout, so it takes up no space.
                allButtons[index]?.visibility = View.GONE
            }
        }
        val dialogTitle = dialog.findViewById<TextView>(R.id.dialog_title)
        val dialogMessage = dialog.findViewById<TextView>(R.id.dialog_message)
        // The safe calls skip setting the text if the layout lacks these views.
        dialogTitle?.text = title
        dialogMessage?.text = message
        return dialog
    }
    /**
     * The position is the slot index, which is also the index into buttonIds, so the reported
     * value is the caller's id, not the slot.
     */
    private fun buttonClicked(position: Int) {
        val intent = Intent()
        val args = Bundle()
        args.putInt("view_id", buttonIds[position])
        args.putInt(ARGUMENT_DATA_POSITION, dataPosition)
        // This is null for dialogs built with a data position instead of a data object.
        args.putSerializable("data", dataToShow)
        intent.putExtras(args)
        // Without a target fragment no result is delivered, but the dialog is still dismissed.
        targetFragment?.onActivityResult(requestCode, DIALOG_OK, intent)
        dismiss()
    }
}
