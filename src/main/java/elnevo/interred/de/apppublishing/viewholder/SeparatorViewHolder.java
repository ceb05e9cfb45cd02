package elnevo.interred.de.apppublishing.viewholder;

import android.view.View;

import elnevo.interred.de.apppublishing.data.DataObjectRefactored;

import java.util.ArrayList;

/**
 * A plain separator without content
 */
public class SeparatorViewHolder extends BaseViewHolder {
    /**
     * Constructor initializing the views
     *
     * @param itemView the view
     */
    public SeparatorViewHolder(View itemView) {
        // Both fillWithContent overloads are empty, so binding never changes this view.
        super(itemView);
    }

    /**
     * Method that deals with the content
     *
     * @param content pass the data object
     */
    @Override
    public void fillWithContent(DataObjectRefactored content) {

    }

    /**
     * Method that deals with the content
     *
     * @param content pass the list of content data objects
     */
    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> content) {

    }
}
