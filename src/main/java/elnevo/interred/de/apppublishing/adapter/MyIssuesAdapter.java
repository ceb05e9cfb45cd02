/*
 * Feeds a RecyclerView with a list of downloaded issues, shown under a single headline row that
 * always sits at position 0. Each issue is bound at its list index plus one, so adapter positions
 * and data indexes differ by one throughout. A deletion mode and a list of checked adapter
 * positions are shared by the binding code and the selection methods; each change to either
 * triggers a rebind so the rows show the current mode and check marks.
 */
package elnevo.interred.de.apppublishing.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.utils.AppUtils;
import elnevo.interred.de.apppublishing.utils.PdfWrapperRefactored;
import elnevo.interred.de.apppublishing.viewholder.BaseViewHolder;
import elnevo.interred.de.apppublishing.viewholder.DownloadedIssueHeadViewViewHolder;
import elnevo.interred.de.apppublishing.viewholder.DownloadedIssueViewHolder;

import java.util.ArrayList;

public class MyIssuesAdapter extends RecyclerView.Adapter<BaseViewHolder>
{
    private                     ArrayList<PdfWrapperRefactored>             dataToShow  = new ArrayList<>();
    /**
     * Holds adapter positions, not data indexes, so the first issue is stored as 1.
     */
    private                     ArrayList<Integer>                          checkedItems = new ArrayList<>();
    private static              int                                         TYPE_ISSUE  = 1;       // type 0 ist TYPE_HEADLINE
    /**
     * Passed to every issue row through setReadMode when it is bound.
     */
    private                     boolean                                     isInDeletionMode;


    /**
     *
     * Lays down the correct view for the headline and every single issue item
     *
     */
    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        BaseViewHolder viewHolder   = null;
        boolean        aTablet      = AppUtils.isTablet(parent.getContext());
        LayoutInflater inflater     = LayoutInflater.from(parent.getContext());

        // Any other view type, in practice 0 for position 0 from getItemViewType, gets the
        // headline holder; phone and tablet each have their own layout.
        if (viewType == TYPE_ISSUE)
        {
            viewHolder              = new DownloadedIssueViewHolder(inflater.inflate(aTablet ? R.layout.my_downloads_epaper_detail_tablet : R.layout.my_downloads_epaper_detail, parent, false));
        }
        else
        {
            viewHolder              = new DownloadedIssueHeadViewViewHolder(inflater.inflate(aTablet ? R.layout.downloaded_issue_headline_tablet_viewholder : R.layout.downloaded_issue_headline_viewholder, parent, false));
        }
        return viewHolder;
    }


    /**
     *
     * Populate every issue item with needed data
     *
     */
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder baseViewHolder, int adapterPosition)
    {
        // With 3 issues the positions run from 0 to 3, all below 3+1, so every row passes and
        // issue rows read data indexes 0 to 2.
        if (dataToShow.size() + 1> adapterPosition) // position 0 is saved for the headline
        {
            if (baseViewHolder instanceof DownloadedIssueViewHolder)
            {
                DownloadedIssueViewHolder tocItemViewHolder = (DownloadedIssueViewHolder)baseViewHolder;
                tocItemViewHolder.fillWithData(this.dataToShow.get(adapterPosition - 1));
                tocItemViewHolder.setReadMode(this.isInDeletionMode);
                if (this.checkedItems != null)
                {
                    // Both true and false are set because RecyclerView reuses holders, and a
                    // reused row would otherwise keep the check mark of the row it showed before.
                    if (this.checkedItems.contains(adapterPosition))
                    {
                        tocItemViewHolder.setChecked(true);
                    }
                    else
                    {
                        tocItemViewHolder.setChecked(false);
                    }
                }
            }
            else if (baseViewHolder instanceof DownloadedIssueHeadViewViewHolder)
            {
                DownloadedIssueHeadViewViewHolder viewViewHolder = (DownloadedIssueHeadViewViewHolder)baseViewHolder;
                // The headline shows the number of issues, not the row count, which is one higher.
                viewViewHolder.setHeadlineCount(this.dataToShow.size());
            }
        }
    }


    /**
     *
     * Insert the needed data and notify the adapter to populate the different rows
     * @param data The downloaded issues to show
     *
     **/
    public void setData(@NonNull ArrayList<PdfWrapperRefactored> data)
    {
        // checkedItems is left untouched, so checked positions from the previous list carry over
        // to the new one.
        this.dataToShow = data;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount()
    {
        // The extra row is the headline, so even with no data there is one row.
        return this.dataToShow != null ? dataToShow.size() + 1 : 1;
    }


    /**
     *
     * Returns the type of View needed for a specific row with the given position
     *
     * Headlines have the type 0. Every other vertical view has the type 1
     * @param position The position in the list
     *
     **/
    @Override
    public int getItemViewType(int position)
    {
        int resultType = TYPE_ISSUE;

        if (position == 0)
        {
            resultType = 0;   // position 0 is the headlineView
        }
        return resultType;
    }


    public void setViewMode(boolean readMode)
    {
        // Leaving deletion mode (false) clears every check mark first; both paths end in a full
        // rebind.
        if (!readMode)
        {
            clearAllChecked();
        }
        this.isInDeletionMode = readMode;
        notifyDataSetChanged();
    }

    public void setAllChecked()
    {
        // Starts at 1 to skip the headline; with 3 issues it adds 1, 2 and 3, and the contains
        // check keeps existing entries from being added twice.
        for (int i = 1; i < getItemCount(); i++)
        {
            if (!this.checkedItems.contains(i))
            {
                this.checkedItems.add(i);
            }
        }
        notifyDataSetChanged();
    }

    public void toggleChecked(int position)
    {
        if (this.checkedItems.contains(position))
        {
            // Removing by the index of the value matters here, because remove(int) called with the
            // position itself would remove whatever entry sits at that index.
            this.checkedItems.remove(this.checkedItems.indexOf(position));
        }
        else
        {
            this.checkedItems.add(position);
        }
        // Only the toggled row is rebound.
        notifyItemChanged(position);
    }


    public void clearAllChecked()
    {
        this.checkedItems.clear();
        notifyDataSetChanged();
    }
}
