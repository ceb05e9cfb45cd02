/*
 * Lets a caller freeze vertical scrolling of a RecyclerView through setScrollingEnabled while
 * keeping LinearLayoutManager's layout.
 */
package elnevo.interred.de.apppublishing.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager whose scrolling can be switched off.
 */
public class CustomLayoutManager extends LinearLayoutManager {

    private boolean isScrollEnabled = true;

    public CustomLayoutManager(Context context) {
        super(context);
    }

    public void setScrollingEnabled(boolean enabled) {
        isScrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        // Both conditions must hold. A cleared flag stops scrolling even in a vertical layout, and
        // setting the flag never makes a horizontal layout scroll vertically.
        return isScrollEnabled && super.canScrollVertically();
    }
}
