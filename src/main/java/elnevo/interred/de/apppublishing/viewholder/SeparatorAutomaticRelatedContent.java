/*
 * Shows the headline of the related content section, taken from the first data object's type-6
 * child and set only when the data changes.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.view.View;
import android.widget.TextView;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;

import java.util.ArrayList;

/**
 * ViewHolder showing the headline of the automatically related content section.
 */
public class SeparatorAutomaticRelatedContent extends BaseViewHolder{

    public TextView relatedContentHeadline;

    public SeparatorAutomaticRelatedContent(View itemView) {
        super(itemView);
        relatedContentHeadline= (TextView) itemView.findViewById(R.id.related_content_headline);
    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> dataObjects) {

        if(dataObjects != null && dataObjects.size() > 0){

            // -1 means never bound; an equal hash code skips the update.
            if(getHashCodeOfData() == -1 ||  dataObjects.get(0).hashCode() != getHashCodeOfData()){

                setHashCodeOfData(dataObjects.get(0).hashCode());
                // The headline text comes from that child's content; the lookup result is used
                // without a null check.
                DataObjectRefactored separatorContentText = findDataObjectByType(dataObjects.get(0), 6);
                relatedContentHeadline.setText(separatorContentText.getContent().getText());


            }

        }
    }

    @Override
    public void fillWithContent(DataObjectRefactored dataObject) {

    }
}
