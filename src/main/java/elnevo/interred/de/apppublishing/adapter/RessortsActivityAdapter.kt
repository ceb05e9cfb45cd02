/*
 * Lists section switches in a RecyclerView, with row 0 as a headline and rows 1 to n mapped to
 * dataToShow[position - 1]. getItemCount adds one for the headline. When the list is empty it
 * turns on showHint, so the headline row shows a no-data hint instead of the description. Both
 * view types use SwitchViewHolder, inflated from different layouts.
 */
package elnevo.interred.de.apppublishing.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.data.RessortEntity
import elnevo.interred.de.apppublishing.viewholder.SwitchViewHolder

class RessortsActivityAdapter(
    private val dataToShow: List<RessortEntity>,
    private val context: Context
) : RecyclerView.Adapter<SwitchViewHolder>() {

  /**
   * Set from getItemCount and read when binding row 0.
   */
  private var showHint = false

  override fun onCreateViewHolder(
      parent: ViewGroup,
      viewType: Int
  ): SwitchViewHolder {
    return if (viewType == 0) {
      SwitchViewHolder(
          LayoutInflater.from(parent.context)
              .inflate(
                  R.layout.topics_recycler_headline_cell, parent,
                  false
              ),
          true
      )
    } else SwitchViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(
                R.layout.topics_recycler_content_cell, parent,
                false
            ),
        true
    )
  }

  override fun onViewRecycled(holder: SwitchViewHolder) {
    super.onViewRecycled(holder)
    // Holder data is cleared through removeAllData before the row is reused for another section.
    holder.removeAllData()
  }

  override fun getItemCount(): Int {
    // Three sections give four rows; an empty list gives one row, which switches on the hint.
    val count = dataToShow.size + 1
    if (count == 1) {
      showHint = true
    }
    return count
  }

  // 0 = headline row, 1 = content row
  override fun getItemViewType(position: Int): Int {
    return if (position != 0) {
      1
    } else {
      0
    }
  }

  override fun onBindViewHolder(
      holder: SwitchViewHolder,
      position: Int
  ) {
    if (showHint && position == 0) {
      holder.setText(
          context.resources.getString(R.string.topics_no_remoteconfig_data)
      )
      holder.styleAsHint()
    } else {
      if (position != 0) {
        // Offset by one for the headline, so position 1 shows dataToShow[0].
        holder.setId(dataToShow[position - 1].ressortId)
        holder.setText(dataToShow[position - 1].label)
        holder.setSwitchState(dataToShow[position - 1].active)
        holder.setTextColor(context.resources.getColor(R.color.black))
      } else {
        // The description comes from the item view's context; if the context or string is missing,
        // the text is left as it was.
        holder.itemView.context?.resources?.getString(R.string.ressorts_description)?.let {
          holder.setText(it)
        }
        holder.styleBackground(
            context.resources.getColor(R.color.list_content_default_background)
        )
      }
    }
  }
}
