/*
 * A RecyclerView adapter whose inner ItemViewHolder extends BaseViewHolder. The holder overrides
 * both fillWithContent forms, one taking a list of DataObjectRefactored and one taking a single
 * nullable item. Its setData takes a list of strings.
 */
package elnevo.interred.de.apppublishing.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import elnevo.interred.de.apppublishing.data.DataObjectRefactored
import elnevo.interred.de.apppublishing.viewholder.BaseViewHolder

class DownloadsRefactoredAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        TODO("not implemented")
    }

    override fun getItemCount(): Int {
        TODO("not implemented")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        TODO("not implemented")
    }


    fun setData(data: ArrayList<String>) {

    }

    inner class ItemViewHolder(itemView: View) : BaseViewHolder(itemView) {

        override fun fillWithContent(data: ArrayList<DataObjectRefactored>?) {
            TODO("not implemented")
        }

        override fun fillWithContent(data: DataObjectRefactored?) {
            TODO("not implemented")
        }
    }
}
