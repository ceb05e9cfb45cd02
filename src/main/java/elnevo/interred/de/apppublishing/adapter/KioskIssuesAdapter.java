/*
 * Adapter whose item count is always zero and whose holder factory returns null, so a RecyclerView
 * attached to it shows no rows; setData ignores the list it receives and only asks the view for a
 * full refresh.
 */
package elnevo.interred.de.apppublishing.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import elnevo.interred.de.apppublishing.data.DataObjectRefactored;

import java.util.ArrayList;

public class KioskIssuesAdapter extends RecyclerView.Adapter {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public void setData(ArrayList<DataObjectRefactored> dataToShow){


        notifyDataSetChanged();
    }
}
