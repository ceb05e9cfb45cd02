/*
 * With MEASURE_TALLEST_CHILD and a height the parent does not fix, onMeasure measures every
 * visible child at the pager's inner width with no height limit and takes the tallest. Any other
 * type, or an EXACTLY height, falls back to ViewPager's own measuring. setMeasureType requests a
 * new layout so that a change applies.
 */
package elnevo.interred.de.apppublishing.utils.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that can take its height from its pages: with MEASURE_TALLEST_CHILD (2) it is as
 * high as its tallest page, with MEASURE_DEFAULT (0) it measures like a ViewPager.
 */
public class MeasuredViewPager extends ViewPager {

    public static final int MEASURE_DEFAULT = 0;
    public static final int MEASURE_TALLEST_CHILD = 2;

    private int measureType = MEASURE_DEFAULT;

    public MeasuredViewPager(Context context) {
        super(context);
    }

    public MeasuredViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMeasureType(int measureType) {
        this.measureType = measureType;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measureType != MEASURE_TALLEST_CHILD || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // A first pass with an unspecified height sets the measured width from which the
        // children's width spec is derived.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = 0;
        int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // Padding is added after taking the maximum, and an AT_MOST parent caps the result. For
        // example, children 300 high with 10 padding on each side give 320, or 250 under AT_MOST
        // 250.
        height += getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        // The final pass hands ViewPager an EXACTLY height, so it lays out its pages at that
        // height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
