/*
 * Turns a server response tree into a flat list of settings rows and shows each row in a
 * RecyclerView, with a holder chosen by the row's type string. setData hands the response's root
 * object to buildRowsToShow, which walks the tree recursively and builds SettingsItem rows. Three
 * helpers pick direct children either by numeric type or by layout name. getItemViewType maps each
 * row's type string to an int, onCreateViewHolder maps that int to a holder layout, and
 * onBindViewHolder passes the row to the holder's fillWithContentForSettings.
 */
package elnevo.interred.de.apppublishing.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored
import elnevo.interred.de.apppublishing.data.DataObjectRefactored
import elnevo.interred.de.apppublishing.data.ResponseObject
import elnevo.interred.de.apppublishing.data.SettingsItem
import elnevo.interred.de.apppublishing.viewholder.BaseViewHolder
import elnevo.interred.de.apppublishing.viewholder.EmptyViewHolder
import elnevo.interred.de.apppublishing.viewholder.PassViewHolder
import elnevo.interred.de.apppublishing.viewholder.PopupViewHolder
import elnevo.interred.de.apppublishing.viewholder.SegmentViewHolder
import elnevo.interred.de.apppublishing.viewholder.SwitchSettingsViewHolder

class SettingsAdapter(): RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; "button"
     * rows reuse the pass holder and its layout.
     */
    private val TYPE_SWITCH = 1
    private val TYPE_PASS = 2
    private val TYPE_POPUP = 3
    private val TYPE_BUTTON = 4
    /**
     * Segment id is 0, the same value the base getItemViewType returns, so a row with an unlisted
     * type string also gets a segment holder; EmptyViewHolder is created only for ids outside
     * these five.
     */
    private var TYPE_SEGMENT = 0
    /**
     * Meta types listed here become a header row followed by the rows of their children.
     */
    private val containerTypes = arrayOf("segment")

    /**
     * Flat rows in display order; each setData call replaces the whole list rather than appending
     * to it.
     */
    private var dataToShow: ArrayList<SettingsItem> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_SEGMENT -> SegmentViewHolder(inflater.inflate(R.layout.settings_segment_view_holder, parent, false))
            TYPE_SWITCH -> SwitchSettingsViewHolder(inflater.inflate(R.layout.settings_switch_view_holder, parent, false))
            TYPE_PASS -> PassViewHolder(inflater.inflate(R.layout.settings_pass_view_holder, parent, false))
            TYPE_POPUP -> PopupViewHolder(inflater.inflate(R.layout.settings_popup_view_holder, parent, false))
            TYPE_BUTTON -> PassViewHolder(inflater.inflate(R.layout.settings_pass_view_holder, parent, false))
            else -> EmptyViewHolder(inflater.inflate(R.layout.empty, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return dataToShow.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.fillWithContentForSettings(dataToShow[position])
    }

    override fun getItemViewType(position: Int): Int {
        return when (dataToShow[position].type) {
            "switch" -> TYPE_SWITCH
            "pass" -> TYPE_PASS
            "popup" -> TYPE_POPUP
            "button" -> TYPE_BUTTON
            "segment" -> TYPE_SEGMENT
            else -> super.getItemViewType(position)
        }
    }

    /**
     * When the response has no data object, the old rows stay and no change is notified.
     */
    fun setData(data: ResponseObject) {
        var dataObject: DataObjectRefactored? = null
        if(data.dataObject != null) {
            dataObject = data.dataObject
            dataToShow = buildRowsToShow(dataObject!!)
            notifyDataSetChanged()
        }
    }

    /**
     * Recursive walk producing rows in depth-first order. For a root without meta holding a
     * segment S whose children are a switch W and a popup P, the result is [S, W, P]. An object
     * with meta that is not a container gives one row, and its children are not walked further,
     * except for the option texts gathered from the layout-31 child.
     */
    private fun buildRowsToShow(data: DataObjectRefactored): ArrayList<SettingsItem> {
        var settingsList: ArrayList<SettingsItem> = ArrayList()
        if(data.meta == null) {
            // A meta-less object is only a grouping level and adds no row of its own.
            if (data.children != null && (data.children?.size ?: 0) > 0) {
                data.children?.forEach { child ->
                    settingsList.addAll(buildRowsToShow(child))
                }
            }
        } else if(this.containerTypes.contains(data.meta?.type)) {
            var itemType = data.meta?.type ?: ""
            var itemTitle = data.content?.text ?:""
            // An empty content text falls back to the header text from meta.
            if (itemTitle == "") {
                itemTitle = data.meta?.header_text ?:""
            }
            var item = SettingsItem(
                type = itemType,
                headline = itemTitle,
                description = findContentObjectInDataObject(data, 9)?.text ?:"",
                url = findContentObjectInDataObject(data, 30)?.meta?.url ?:"",
                sourceType = findContentObjectInDataObject(data, 30)?.meta?.source_type ?:"",
                defaultValue = findDataObjectInDataObject(data, 30)?.meta?.get_default() ?:"",
                configConstant = findDataObjectInDataObject(data, 30)?.meta?.id ?:"",
                action = findDataObjectInDataObject(data, 30)?.meta?.action ?:"",
                textColor = data.meta?.text_color ?: ""
            )
            settingsList.add(item)
            // Children are added after the header row so they appear beneath it.
            if (data.children != null) {
                data.children?.forEach { child ->
                    settingsList.addAll(buildRowsToShow(child))
                }
            }
        }else {
            val itemType = data.meta?.type ?:"";
            val itemTextColor = data.meta?.text_color ?:""

            val itemTitle = findContentObjectInDataObject(data, 6)?.text?:""

            val extraDataObject = findDataObjectInDataObjectByLayout(data, 31)

            // The local names are crossed here and again in the constructor call below, so url
            // ends up holding meta.url and sourceType holds meta.source_type.
            val itemSourceType = findDataObjectInDataObject(data, 30)?.meta?.url ?:""
            val itemURL = findDataObjectInDataObject(data, 30)?.meta?.source_type ?:""
            // a default value of "0" is shown as "Immer"
            val itemValue: String = if (findDataObjectInDataObject(data, 30)?.meta?.get_default() == "0") { "Immer" } else { findDataObjectInDataObject(data, 30)?.meta?.get_default() ?:"" }
            // configConstant receives the id, and action receives the action, of the same type-30
            // child.
            val itemAction: String = findDataObjectInDataObject(data, 30)?.meta?.id ?:""
            val itemSubTitle = findContentObjectInDataObject(data, 9)?.text ?: ""
            val itemActionURL = findDataObjectInDataObject(data, 30)?.meta?.action ?:""

            var item = SettingsItem(
                type = itemType,
                headline = itemTitle,
                description = itemSubTitle,
                defaultValue = itemValue,
                configConstant = itemAction,
                url = itemSourceType,
                sourceType = itemURL,
                textColor = itemTextColor,
                action = itemActionURL
            )

            // Each child of the layout-31 object adds its text, or "" when absent, as one extra
            // entry in child order.
            if(extraDataObject != null && extraDataObject.children != null) {
                extraDataObject.children?.forEach { child ->
                    val extraItem = child.content?.text ?: ""
                    item.addExtraData(extraItem)
                }
            }
            settingsList.add(item)
        }
        return settingsList
    }

    /**
     * Looks only at direct children, not deeper levels. Returns the content of the first child
     * whose numeric type equals layoutId, or null when none matches or there are no children. The
     * return inside forEach leaves the whole function, since forEach is inline.
     */
    private fun findContentObjectInDataObject(dataObject: DataObjectRefactored?, layoutId: Int): DataObjectContentRefactored? {
        var dataToReturn: DataObjectContentRefactored? = null
        if(dataObject != null && dataObject.children != null && (dataObject.children?.size ?: 0) > 0) {
            dataObject.children?.forEach { child ->
                if (child.type == layoutId) {
                    dataToReturn = child.content
                    return dataToReturn
                }
            }
        }
        return dataToReturn
    }

    /**
     * Same search as above but returns the child object itself, so callers can read its meta.
     */
    private fun findDataObjectInDataObject(dataObject: DataObjectRefactored?, layoutId: Int): DataObjectRefactored? {
        var dataToReturn: DataObjectRefactored? = null
        if(dataObject != null && dataObject.children != null && (dataObject.children?.size ?: 0) > 0) {
            dataObject.children?.forEach {
                    child ->
                if (child.type == layoutId) {
                    dataToReturn = child
                    return dataToReturn
                }
            }
        }
        return dataToReturn
    }

    /**
     * Matches the child's meta.layout against the entry of DataObjectRefactored.types at index
     * layoutId, instead of the numeric type; the first match wins, and null is returned otherwise.
     */
    private fun findDataObjectInDataObjectByLayout(dataObject: DataObjectRefactored?, layoutId: Int): DataObjectRefactored? {
        var dataToReturn: DataObjectRefactored? = null
        if(dataObject != null && dataObject.children != null && (dataObject.children?.size ?: 0) > 0) {
            dataObject.children?.forEach {
                    child ->

                if (child.meta?.layout == DataObjectRefactored.types[layoutId]) {
                    dataToReturn = child
                    return dataToReturn
                }

            }
        }
        return dataToReturn
    }


}
