/*
 * Feeds a pager with one FullImageFragment per child of a gallery node, each built on demand from
 * the child at the requested position. getCount returns 0 for a null node or null children.
 */
package elnevo.interred.de.apppublishing.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.fragments.FullImageFragment;
import elnevo.interred.de.apppublishing.viewholder.adapters.BaseFragmentStatePagerAdapter;

/**
 * The pages of a gallery slot: one full image for each child of the slot.
 */
public class GalleryAdapter extends BaseFragmentStatePagerAdapter {

    private DataObjectRefactored data;

    public GalleryAdapter(DataObjectRefactored data, @NonNull FragmentManager fm) {
        super(fm);
        this.data = data;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Positions run from 0 to getCount() - 1, so the index stays within the child list.
        return FullImageFragment.newInstance(data.getChildren().get(position));
    }

    @Override
    public int getCount() {
        return data != null && data.getChildren() != null ? data.getChildren().size() : 0;
    }
}
