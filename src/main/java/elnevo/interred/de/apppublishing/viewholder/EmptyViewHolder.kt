package elnevo.interred.de.apppublishing.viewholder

import android.view.View

import elnevo.interred.de.apppublishing.data.DataObjectRefactored

/**
 * Holder for rows with no content; both bind calls leave the view as inflated.
 */
class EmptyViewHolder(itemView: View) : BaseViewHolder(itemView) {

    override fun fillWithContent(data: ArrayList<DataObjectRefactored>?) {
        // to fullfill base class requirements -> not needed here
    }

    override fun fillWithContent(data: DataObjectRefactored?) {
        // to fullfill base class requirements -> not needed here
    }
}
