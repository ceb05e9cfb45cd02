/*
 * Draws a filled circle, then an optional stroked ring, underneath the normal text, and measures
 * itself square so the circle fills the view. The fill starts transparent and the ring has no
 * width, so nothing shows until setSolidColor or setStrokeWidth is called.
 */
package elnevo.interred.de.apppublishing.utils.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView drawn on a filled circle, with an optional ring around it.
 */
public class CircularTextView extends AppCompatTextView {

    private final Paint solidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int strokeWidth = 0;

    public CircularTextView(Context context) {
        super(context);
        init();
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        solidPaint.setStyle(Paint.Style.FILL);
        solidPaint.setColor(Color.TRANSPARENT);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.BLACK);
        setGravity(Gravity.CENTER);
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        strokePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setSolidColor(int color) {
        solidPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the larger side so the text still fits. A measured 80 by 40 becomes 80 by 80.
        int size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    @Override
    public void draw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // The fill is shrunk by the whole stroke width, and the ring is drawn on its centre line
        // half a width in. The ring's inner edge thus meets the fill and its outer edge touches
        // the view. For example, width 80 with stroke 4 gives a fill radius of 36 and a ring
        // radius of 38.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - strokeWidth, solidPaint);
        if (strokeWidth > 0) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - strokeWidth / 2f, strokePaint);
        }
        // Called last so the text is drawn over the circle.
        super.draw(canvas);
    }
}
