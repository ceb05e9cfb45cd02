/*
 * Feeds a RecyclerView in which each row shows up to four issues, plus one extra row at the end
 * with an empty layout. The item count rounds the number of issues up to whole rows of four and
 * adds that final row. getItemViewType returns 1 only for the last position, which
 * onCreateViewHolder turns into an EmptyViewHolder; every other position gets a
 * KioskIssueTabletViewHolder. onBindViewHolder hands each holder the slice of data for its row.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;

import java.util.ArrayList;

public class KioskIssueTabletAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private ArrayList<DataObjectRefactored> data;


    public KioskIssueTabletAdapter(ArrayList<DataObjectRefactored> data){
        this.data = data;
    }


    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            return new KioskIssueTabletViewHolder(inflater.inflate(R.layout.tablet_kiosk_items_row, parent, false));
        } else {
            return new EmptyViewHolder(inflater.inflate(R.layout.kiosk_empty, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Row n takes whichever of data indices 4n to 4n+3 exist. With 6 items, row 1 gets indices
        // 4 and 5, and the final empty row gets an empty list.
        ArrayList<DataObjectRefactored> fourItems = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            if (data.size() > ((position * 4) + i)) {
                fourItems.add(data.get((position * 4) + i));
            }
        }
       holder.fillWithContent(fourItems);
    }

    @Override
    public int getItemCount() {
        int numberOfRows = 0;
        if (data != null) {
            // Math.round plus the extra row for remainder 1 rounds up to whole rows. For 5 items,
            // 1.25 rounds to 1 and remainder 1 adds one, giving 2. For 6 items, 1.5 rounds to 2.
            numberOfRows = Math.round(data.size() / 4.0f);
            if (data.size() % 4 == 1) {
               numberOfRows ++;
            }
        }
        // The empty last row is added only when there is data, so a null or empty list shows no
        // rows.
        return numberOfRows > 0 ? (numberOfRows + 1) : numberOfRows;
    }

    @Override
    public int getItemViewType(int position) {
        int typeToReturn = 0;
        if (position < getItemCount() -1) {

        } else {
            typeToReturn = 1;
        }
        return typeToReturn;
    }

    /**
     * Holder for the final row. Both fill methods do nothing.
     */
    private static class EmptyViewHolder extends BaseViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void fillWithContent(DataObjectRefactored contentObject) {
            // Es gibt nichts zu laden
        }

        @Override
        public void fillWithContent(ArrayList<DataObjectRefactored> contentObject) {
            // Es gibt nichts zu laden
        }
    }
}
