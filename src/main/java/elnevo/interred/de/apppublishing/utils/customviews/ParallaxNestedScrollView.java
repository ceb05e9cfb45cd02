package elnevo.interred.de.apppublishing.utils.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * The scroll view behind a parallax image; the view holders move it themselves.
 */
public class ParallaxNestedScrollView extends NestedScrollView {

    public ParallaxNestedScrollView(Context context) {
        super(context);
    }

    public ParallaxNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The three constructors mirror NestedScrollView's, so the view can be inflated from XML with
     * or without a style attribute.
     */
    public ParallaxNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
