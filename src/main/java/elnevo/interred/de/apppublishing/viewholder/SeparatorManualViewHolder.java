package elnevo.interred.de.apppublishing.viewholder;

import android.view.View;
import android.widget.TextView;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;

import java.util.ArrayList;

/**
 * This class represents the header section
 */
public class SeparatorManualViewHolder extends BaseViewHolder {


    private TextView headlineTextView;

    /**
     * Constructor right inflating
     *
     * @param itemView pass the item view for inflation
     */
    public SeparatorManualViewHolder(View itemView) {
        super(itemView);
        // Uses the same view id as the related content separator, so both layouts must define it.
        headlineTextView = (TextView) itemView.findViewById(R.id.related_content_headline);

    }

    /**
     * Method that deals with the content
     *
     * @param content pass the list of dataobjects
     */
    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> content) {
        // One combined check: a non-empty list and either no stored hash (-1) or a different first
        // item.
        if(content != null && content.size() > 0 && (getHashCodeOfData() == -1 ||
                (content.get(0).hashCode() != getHashCodeOfData()))) {
            setHashCodeOfData(content.get(0).hashCode());
            // The first element itself carries the text, unlike the related content separator
            // which searches by type.
            headlineTextView.setText(content.get(0).getContent().getText());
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
