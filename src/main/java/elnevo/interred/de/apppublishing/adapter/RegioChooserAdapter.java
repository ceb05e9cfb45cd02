/*
 * Lists regions in a RecyclerView and marks one of them as active. The active region is either the
 * one handed to the constructor or, if none is given, the first entry of the list. During binding,
 * a row is marked active when its position equals the active region's destination value, and every
 * row receives the stored context.
 */
package elnevo.interred.de.apppublishing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.OutlineData;
import elnevo.interred.de.apppublishing.viewholder.BaseViewHolder;
import elnevo.interred.de.apppublishing.viewholder.RegioViewHolder;

import java.util.ArrayList;

public class RegioChooserAdapter extends RecyclerView.Adapter<BaseViewHolder>
{
    private ArrayList<OutlineData>      data;
    private OutlineData                 activeRegio;
    private Context                     context;


    public RegioChooserAdapter(ArrayList<OutlineData> data, OutlineData activeRegioDestination, Context context)
    {
        this.data         = data;
        this.activeRegio  = activeRegioDestination;

        if (this.activeRegio == null)
        {
            // The list must then hold at least one entry, since get(0) throws on an empty list.
            this.activeRegio    = this.data.get(0);
        }
        this.context      = context;
    }


    /**
     *
     * Lays down the correct view for every single region item
     *
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        BaseViewHolder viewHolder   = null;
        LayoutInflater inflater     = LayoutInflater.from(parent.getContext());
        viewHolder                  = new RegioViewHolder(inflater.inflate(R.layout.regio_viewholder, parent, false));
        return viewHolder;
    }


    /**
     *
     * Populate every region item with needed data
     *
     */
    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int adapterPosition)
    {
        if (baseViewHolder instanceof RegioViewHolder)
        {
            RegioViewHolder tocItemViewHolder = (RegioViewHolder)baseViewHolder;
            // The active row is matched by position against getDestination(); for example, a
            // destination of 2 marks the third row as active and passes false to every other row.
            if (adapterPosition == this.activeRegio.getDestination())
            {
                tocItemViewHolder.setData(this.data.get(adapterPosition), true, this.context);
            }
            else
            {
                tocItemViewHolder.setData(this.data.get(adapterPosition), false, this.context);
            }

        }
    }


    @Override
    public int getItemCount()
    {
        // A null list shows no rows, so onBindViewHolder is never called on it.
        return this.data != null ? this.data.size() : 0;
    }
}
