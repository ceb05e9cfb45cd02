package elnevo.interred.de.apppublishing.viewholder;

import android.view.View;
import android.widget.TextView;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;

import java.util.ArrayList;

/**
 * This class represents the related content separator
 */
public class SeparatorManualRelatedContent extends BaseViewHolder {

    private TextView relatedContentHeadline;

    /**
     * Constructor right inflating
     *
     * @param itemView pass the item view for inflation
     */
    public SeparatorManualRelatedContent(View itemView) {
        super(itemView);
        // This holder does not set a typeface, so the headline keeps the font from its layout.
        relatedContentHeadline = (TextView) itemView.findViewById(R.id.related_content_headline);

    }

    /**
     * Method that deals with the content
     *
     * @param content pass the list of dataobjects
     */
    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> content) {

        // Only the first element is read; a null or empty list changes nothing.
        if(content != null && content.size() > 0) {
            //PLACEHOLDER IS STRUCTURE ITEM
            if(getHashCodeOfData() == -1 ||
                    (content.get(0).hashCode() != getHashCodeOfData())) {
                // The hash is stored before the lookup, so a failed lookup still marks this item
                // as bound.
                setHashCodeOfData(content.get(0).hashCode());
                // 6 is the headline type
                DataObjectRefactored headline = findDataObjectByType(content.get(0), 6);
                // The headline is searched from the first element; its content text becomes the
                // separator title.
                relatedContentHeadline.setText(headline.getContent().getText());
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
