/*
 * Feeds every touch event to a GestureDetector before ViewPager's own dispatch. A single tap calls
 * performClick, which runs the OnClickListener set on the pager.
 */
package elnevo.interred.de.apppublishing.utils.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that passes a tap on its pages to its OnClickListener; swipes still page.
 */
public class ViewPagerWithClick extends ViewPager {

    private GestureDetector tapDetector;

    public ViewPagerWithClick(Context context) {
        super(context);
        init(context);
    }

    public ViewPagerWithClick(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector only watches and its result is ignored. The event therefore still reaches
        // the pages and the paging logic unchanged.
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
