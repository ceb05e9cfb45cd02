/*
 * Gives fragment pager adapters a shared lookup that turns an item's meta data into an index in
 * Constants.listTypes, which subclasses use to pick the fragment for a page.
 */
package elnevo.interred.de.apppublishing.viewholder.adapters;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import elnevo.interred.de.apppublishing.Constants;
import elnevo.interred.de.apppublishing.data.DataObjectMetaRefactored;

public abstract class BaseFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    public BaseFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Builds the key from the layout, adding "_" and the type when the type is non-empty, and
     * returns the first matching index, or -1 for null meta or no match; a null layout with a type
     * becomes "null_" plus the type through string concatenation.
     */
    protected int getTypeOfFragment(DataObjectMetaRefactored meta) {
        int index = -1;
        if (meta != null) {
            String viewHolder = meta.getLayout();
            if (meta.getType() != null && !meta.getType().equals("")) {
                viewHolder += "_" + meta.getType();
            }
            if (viewHolder != null) {
                for (int i = 0; i < Constants.listTypes.length; i++) {
                    if (Constants.listTypes[i].equals(viewHolder)) {
                        index = i;
                        break;
                    }
                }
            }
        }
        return index;
    }
}
