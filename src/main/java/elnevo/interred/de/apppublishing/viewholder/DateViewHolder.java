/*
 * Shows the text of the first list element's content entry in a date view, whose typeface is set
 * once in the constructor. Rebinds are skipped when the element's hash code matches the stored
 * one, and a null or empty list or a missing content entry leaves the view unchanged.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.view.View;
import android.widget.TextView;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.FontManager;

import java.util.ArrayList;

public class DateViewHolder extends BaseViewHolder {

    public TextView dateTextView;

    public DateViewHolder(View itemView) {
        super(itemView);

        dateTextView = itemView.findViewById(R.id.date_time);
        // The typeface does not depend on the bound item, so it is set once when the holder is
        // created rather than on every bind.
        dateTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getDetailArticleDateFont());
    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> data) {

        if(data != null && data.size() > 0) {

            // The base holder's -1 marks a holder that has never been bound; an equal hash code
            // skips rebinding the same data.
            if (getHashCodeOfData() == -1 || data.get(0).hashCode() != getHashCodeOfData()) {

                setHashCodeOfData(data.get(0).hashCode());

                DataObjectContentRefactored dateContent = data.get(0).getContent();

                if (dateContent != null)
                    dateTextView.setText(dateContent.getText());
            }
        }
    }

    @Override
    public void fillWithContent(DataObjectRefactored data) {

    }

}
