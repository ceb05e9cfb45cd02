/*
 * While blockScrolling is in effect, both the intercept and the touch handler return false. The
 * pager then neither takes a gesture from its page nor drags itself. enableScrolling restores
 * ViewPager's own handling.
 */
package elnevo.interred.de.apppublishing.utils.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose paging by swipe can be switched off, e.g. while a page is zoomed.
 */
public class ScrollableViewPager extends ViewPager {

    private boolean scrollingEnabled = true;

    public ScrollableViewPager(Context context) {
        super(context);
    }

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void blockScrolling() {
        scrollingEnabled = false;
    }

    public void enableScrolling() {
        scrollingEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The flag is checked first, so ViewPager's intercept logic does not run at all while
        // scrolling is blocked.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onTouchEvent(ev);
    }
}
