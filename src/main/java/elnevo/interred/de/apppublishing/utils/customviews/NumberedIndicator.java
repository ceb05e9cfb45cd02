/*
 * Listens to one ViewPager at a time and rewrites its text on each page selection as the 1-based
 * page number over the adapter's count. setViewPager moves the listener from the old pager to the
 * new one. It shows the current page at once, because attaching a listener does not fire a
 * selection event.
 */
package elnevo.interred.de.apppublishing.utils.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A page indicator that shows "page / pages" of its ViewPager.
 */
public class NumberedIndicator extends AppCompatTextView implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;

    public NumberedIndicator(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public NumberedIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
            showPage(viewPager.getCurrentItem());
        }
    }

    private void showPage(int position) {
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        int count = adapter != null ? adapter.getCount() : 0;
        // Counts from one: position 0 of 5 shows "1 / 5". A missing or empty adapter shows empty
        // text.
        setText(count > 0 ? (position + 1) + " / " + count : "");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        showPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
