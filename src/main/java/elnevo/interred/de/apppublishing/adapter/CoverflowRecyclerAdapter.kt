/*
 * A RecyclerView adapter that shows a list of DataObjectRefactored items, one row each. Every row
 * is inflated from the kiosk_cover_flow_item_fragment layout and wrapped in a CoverflowViewHolder,
 * and binding hands the item at that position to the holder's fillWithContent. Callers swap the
 * whole list through setData, which copies the items into the adapter's own list.
 */
package elnevo.interred.de.apppublishing.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.data.DataObjectRefactored
import elnevo.interred.de.apppublishing.viewholder.BaseViewHolder
import elnevo.interred.de.apppublishing.viewholder.CoverflowViewHolder

class CoverflowRecyclerAdapter: RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * The adapter owns this list, and only setData changes it. Its size is the row count, and its
     * indices are the bound positions.
     */
    private val dataToShow = ArrayList<DataObjectRefactored>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // The attachToRoot argument is false because RecyclerView attaches the row view itself.
        var myView = LayoutInflater.from(parent.context).inflate(R.layout.kiosk_cover_flow_item_fragment, parent, false)

        var viewHolderCoverflow = CoverflowViewHolder(myView)
        return viewHolderCoverflow
    }

    override fun getItemCount(): Int {
        return dataToShow.count()
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.fillWithContent(dataToShow[position])
    }


    fun setData(mData: ArrayList<DataObjectRefactored>) {
        // Clearing first makes setData replace the list rather than append to it. Passing an empty
        // list leaves no rows.
        dataToShow.clear()
        dataToShow.addAll(mData)
        // Every row may have changed, so the RecyclerView is told to rebind everything it shows.
        notifyDataSetChanged()
    }

}
