/*
 * Holds the data objects of one list row and works out the row's view holder index from the first
 * object. It uses the meta layout and type, or else the name for the object's own type, looked up
 * in Constants.listTypes.
 */
package elnevo.interred.de.apppublishing.viewholder.adapters.util;

import elnevo.interred.de.apppublishing.Constants;
import elnevo.interred.de.apppublishing.data.DataObjectMetaRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;

import java.util.ArrayList;

public class ListContentRow {
    private ArrayList<DataObjectRefactored> dataToShow;
    public ListContentRow(ArrayList<DataObjectRefactored> dataToShow) {
        this.dataToShow = dataToShow;
    }

    public ArrayList<DataObjectRefactored> getDataToShow() {
        return dataToShow;
    }

    /**
     *
     * @return viewHolder ID
     */
    public int getTypeOfViewHolder() {
        // Return type from meta if set, else the type of the data object
        int index = -1;
        // A null or empty list leaves the index at -1.
        if(dataToShow != null && dataToShow.size() > 0) {
            String viewHolder;
            DataObjectMetaRefactored meta = dataToShow.get(0).getMeta();
            if(meta != null && meta.getLayout() != null) {
                viewHolder = meta.getLayout();
                if(meta.getType() != null && !meta.getType().equals("")) {
                    viewHolder += "_" + meta.getType();
                }
            } else {
                // Without a meta layout, the first object's numeric type indexes
                // DataObjectRefactored.types to get the name.
                viewHolder = DataObjectRefactored.types[dataToShow.get(0).getType()];
            }
            if(viewHolder != null) {
                for (int i = 0; i < Constants.listTypes.length; i++) {
                    if (Constants.listTypes[i].equals(viewHolder)) {
                        index = i;
                        break;
                    }
                }
            }
        }
        // For index 29, each child with meta tries the current name plus "_" and its meta type.
        // Once one matches, later children extend that refined name, and the last match wins.
        if(index == 29) {
            // Refine the type by the meta type of the children
            for (DataObjectRefactored data: dataToShow.get(0).getChildren()) {
                if(data.getMeta() != null) {
                    String layout = Constants.listTypes[index] + "_" + data.getMeta().getType();

                    for (int i = 0; i < Constants.listTypes.length; i++) {
                        if (layout.equals(Constants.listTypes[i])) {
                            index = i;
                            break;
                        }
                    }
                }
            }
        }
        return index;
    }

    @Override
    public int hashCode() {
        // Sums the items' hash codes starting from -1, so the order of items doesn't change the
        // result; overflow wraps around.
        int i = -1;
        for (DataObjectRefactored data : dataToShow) {
            i += data.hashCode();
        }
        return i;
    }
}
