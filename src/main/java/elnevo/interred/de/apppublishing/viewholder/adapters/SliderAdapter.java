/*
 * Pages through data objects as full-screen fragments, choosing a teaser or an image fragment by
 * the index the base class resolves from each object's meta. When that lookup finds nothing, the
 * object's own numeric type is used instead.
 */
package elnevo.interred.de.apppublishing.viewholder.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.fragments.FullImageFragment;
import elnevo.interred.de.apppublishing.fragments.FullTeaserFragment;

import java.util.ArrayList;

public class SliderAdapter extends BaseFragmentStatePagerAdapter {

    private ArrayList<DataObjectRefactored> data;

    public SliderAdapter(@NonNull FragmentManager fm, ArrayList<DataObjectRefactored> data) {
        super(fm);
        this.data = data;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        int index =  getTypeOfFragment(data.get(position).getMeta());
        // No listTypes match, so the object's type number is used directly as the index.
        if(index == -1) {
            index = data.get(position).getType();
        }
        if (index == 4) {
            return FullTeaserFragment.newInstance(data.get(position));
        } else if (index == 11) {
            return FullImageFragment.newInstance(data.get(position));
        }
        // Any other index still gets a blank Fragment, so every position has a page.
        return new Fragment();
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return data != null ? data.size() : 0;
    }

}
