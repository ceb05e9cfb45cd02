package elnevo.interred.de.apppublishing.viewholder;

import android.view.View;
import android.widget.TextView;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.FontManager;

import java.util.ArrayList;

/**
 * This class represents an automatic separator with a headline
 */
public class SeparatorAutomaticViewHolder extends BaseViewHolder {

    /**
     * Filled only from the first element of the list passed to fillWithContent.
     */
    public TextView headlineTextView;

    /**
     * Constructor right inflating
     *
     * @param itemView pass the item view for inflation
     */
    public SeparatorAutomaticViewHolder(View itemView) {
        super(itemView);

        // The headline view is looked up once here and reused on every rebind of this holder.
        headlineTextView = (TextView) itemView.findViewById(R.id.ressort_separator_name);

        headlineTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSlotSeparatorManualFont());
    }

    /**
     * Method that deals with the content
     *
     * @param content pass the list of content data objects
     */
    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> content) {
        // A null or empty list leaves the previous headline in place.
        if (content != null && content.size() > 0) {
            DataObjectRefactored currentContent = content.get(0);
            // A stored hash of -1 means nothing is bound yet; an equal hash skips the rebind so
            // the same item is not set twice.
            if(getHashCodeOfData() == -1 ||
                    (content.get(0).hashCode() != getHashCodeOfData())) {
                setHashCodeOfData(content.get(0).hashCode());
                headlineTextView.setText(currentContent.getContent().getText());
            }
        }
    }

    /**
     * Method that deals with the content
     *
     * @param content pass the data object
     */
    @Override
    public void fillWithContent(DataObjectRefactored content) {

    }
}
