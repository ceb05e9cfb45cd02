package elnevo.interred.de.apppublishing.viewholder

import android.view.View

import androidx.appcompat.widget.SwitchCompat

import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.data.DataObjectRefactored
import elnevo.interred.de.apppublishing.data.SettingsItem
import elnevo.interred.de.apppublishing.utils.FontManager
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager

/**
 * Settings row that stores a boolean flag for configConstant as the string "true" or "false".
 */
class SwitchSettingsViewHolder(transmittedGivenView: View) : BaseViewHolder(transmittedGivenView) {

    override fun fillWithContent(dataObject: DataObjectRefactored?) {}

    override fun fillWithContent(dataObjectList: ArrayList<DataObjectRefactored>?) {}

    var switch: SwitchCompat? = transmittedGivenView.findViewById(R.id.settings_id_switch)

    override fun fillWithContentForSettings(data: SettingsItem?) {
        data?.let {
            // Any stored value other than exactly "true" shows as off.
            val value = UserConfigurationManager.getProperty(itemView.context, data.configConstant, data.defaultValue) == "true"

            // The listener left from an earlier bind is cleared before the initial check state is
            // set, so setting it saves nothing.
            switch?.setOnCheckedChangeListener(null)
            switch?.isChecked = value
            switch?.text = data.headline

                itemView.setOnClickListener {
                    // The cast needs the row's root view to be the SwitchCompat itself, which the
                    // tap has already toggled; the new state is its current one.
                    val switchState = (it as SwitchCompat).isChecked
                    switch?.isChecked = switchState
                }
                // Every check change is saved at once, whether it comes from a tap on the row or
                // on the switch.
                switch?.setOnCheckedChangeListener { buttonView, isChecked ->
                    UserConfigurationManager.setProperty(itemView.context, data.configConstant, (isChecked).toString())
                }

                switch?.typeface = FontManager.getInstance(itemView.context).settingsFont

        }
    }

}
