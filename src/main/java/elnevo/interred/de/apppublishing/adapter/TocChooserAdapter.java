/*
 * Shows a list of table-of-contents entries in a RecyclerView, with a single row type. Each row is
 * bound to the entry at the same index, and a null list yields no rows.
 */
package elnevo.interred.de.apppublishing.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.OutlineData;
import elnevo.interred.de.apppublishing.viewholder.BaseViewHolder;
import elnevo.interred.de.apppublishing.viewholder.TocViewHolder;

import java.util.ArrayList;

public class TocChooserAdapter extends RecyclerView.Adapter<BaseViewHolder>
{

    private         ArrayList<OutlineData>  data;


    public TocChooserAdapter(ArrayList<OutlineData> data)
    {
        this.data = data;
    }


    /**
     *
     * Lays down the correct view for every single TOC item
     *
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        BaseViewHolder viewHolder   = null;
        LayoutInflater inflater     = LayoutInflater.from(parent.getContext());
        // Every row uses the same layout, so viewType is not consulted.
        viewHolder                  = new TocViewHolder(inflater.inflate(R.layout.toc_viewholder, parent, false));
        return viewHolder;
    }


    /**
     *
     * Populate every TOC item with needed data
     *
     */
    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int adapterPosition)
    {
        if (baseViewHolder instanceof TocViewHolder)
        {
            TocViewHolder tocItemViewHolder = (TocViewHolder)baseViewHolder;
            // Adapter positions map directly to list indexes, with no headline offset.
            tocItemViewHolder.setData(this.data.get(adapterPosition));
        }
    }


    @Override
    public int getItemCount()
    {
        // Returning 0 for a null list keeps onBindViewHolder from ever indexing into it.
        return this.data != null ? this.data.size() : 0;
    }
}
