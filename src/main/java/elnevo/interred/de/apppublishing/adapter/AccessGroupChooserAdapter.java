/*
 * Backs a RecyclerView of access group names using the platform's activated single-line row, and
 * marks the row at the selected index as activated. The array and the index are fixed at
 * construction. A null array gives zero rows, so no row is ever bound.
 */
package elnevo.interred.de.apppublishing.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lists access group names, the selected one shown activated. A null list shows nothing.
 */
public class AccessGroupChooserAdapter extends RecyclerView.Adapter<AccessGroupChooserAdapter.NameViewHolder>
{
    private String[] data;
    private int selected;

    public AccessGroupChooserAdapter(String[] data, int selected)
    {
        this.data = data;
        this.selected = selected;
    }

    @NonNull
    @Override
    public NameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_activated_1, parent, false);
        return new NameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NameViewHolder holder, int position)
    {
        holder.name.setText(data[position]);
        // Only the row whose position equals selected is activated; an index outside the array
        // activates none.
        holder.itemView.setActivated(position == selected);
    }

    @Override
    public int getItemCount()
    {
        return data != null ? data.length : 0;
    }

    static class NameViewHolder extends RecyclerView.ViewHolder
    {
        final TextView name;

        NameViewHolder(View itemView)
        {
            super(itemView);
            // text1 is the TextView of the platform layout inflated in onCreateViewHolder.
            name = itemView.findViewById(android.R.id.text1);
        }
    }
}
