// Stand-in for the Radaee PDF SDK (not served here): the reader view; it shows the first page's outline (no renderer), zooms and pans it, and reports its gestures.
package com.radaee.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.view.ILayoutView;

/**
 * The page is fitted into the view at zoom 1; PDFGetScale() is view pixels per PDF point (fit
 * scale times zoom). When the document gives no page size, the page is the view's own size.
 */
public class PDFLayoutView extends View implements ILayoutView {

    /** A point on a page, in PDF points from the page's top left. */
    public static class PDFPos {
        public final int pageno;
        public final float x;
        public final float y;

        public PDFPos(int pageno, float x, float y) {
            this.pageno = pageno;
            this.x = x;
            this.y = y;
        }
    }

    /**
     * The library renders page content with its native renderer; this stub only draws a white page
     * with a grey border and a label.
     */
    private final Paint pagePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private Document document;
    private PDFLayoutListener listener;
    private boolean readOnly;
    private float zoom = 1f;
    /** How far the zoomed page is scrolled, in view pixels. */
    private float offsetX;
    private float offsetY;
    private boolean renderedReported;

    public PDFLayoutView(Context context) {
        this(context, null);
    }

    public PDFLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        pagePaint.setColor(Color.WHITE);
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        labelPaint.setColor(Color.LTGRAY);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(24f * density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                offsetX += distanceX;
                offsetY += distanceY;
                clampOffsets();
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This stub reports every single tap as a blank tap, where the library reports a
                // tap on an annotation through OnPDFAnnotTapped.
                if (listener != null) {
                    listener.OnPDFBlankTapped();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener == null || !listener.OnPDFDoubleTapped(e.getX(), e.getY())) {
                    int x = Math.round(e.getX());
                    int y = Math.round(e.getY());
                    PDFSetZoom(x, y, PDFGetPos(x, y), zoom > 1f ? 1f : Global.zoomLevel);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    listener.OnPDFLongPressed(e.getX(), e.getY());
                }
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (listener != null) {
                    listener.OnPDFZoomStart();
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                int x = Math.round(detector.getFocusX());
                int y = Math.round(detector.getFocusY());
                PDFSetZoom(x, y, PDFGetPos(x, y), zoom * detector.getScaleFactor());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (listener != null) {
                    listener.OnPDFZoomEnd();
                }
            }
        });
    }

    public boolean getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** Shows the document from its first page at zoom 1 and reports page 0 to the listener. */
    public void PDFOpen(Document document, PDFLayoutListener listener) {
        this.document = document;
        this.listener = listener;
        zoom = 1f;
        offsetX = 0f;
        offsetY = 0f;
        renderedReported = false;
        invalidate();
        if (document != null && listener != null) {
            listener.OnPDFPageChanged(0);
        }
    }

    /** Lets go of the document and the listener; the view shows nothing until the next open. */
    public void PDFClose() {
        document = null;
        listener = null;
        invalidate();
    }

    public float PDFGetZoom() {
        return zoom;
    }

    public float PDFGetScale() {
        return fitScale() * zoom;
    }

    /** The page point under the view point (x, y). */
    public PDFPos PDFGetPos(int x, int y) {
        // This stub always answers page 0, where the library finds the page under the point among
        // all laid-out pages.
        float scale = PDFGetScale();
        return new PDFPos(0, (x - pageLeft()) / scale, (y - pageTop()) / scale);
    }

    /** Zooms to the given zoom (1 up to Global.zoomLevel) keeping the page point pos under the view point (x, y). */
    public void PDFSetZoom(int x, int y, PDFPos pos, float newZoom) {
        zoom = Math.max(1f, Math.min(Math.max(1f, Global.zoomLevel), newZoom));
        if (pos != null) {
            float scale = PDFGetScale();
            offsetX = pos.x * scale - x;
            offsetY = pos.y * scale - y;
        }
        clampOffsets();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (document == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clampOffsets();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (document == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float left = pageLeft();
        float top = pageTop();
        float right = left + pageWidth() * PDFGetScale();
        float bottom = top + pageHeight() * PDFGetScale();
        canvas.drawRect(left, top, right, bottom, pagePaint);
        canvas.drawRect(left, top, right, bottom, borderPaint);
        canvas.drawText("PDF", (left + right) / 2f, (top + bottom) / 2f, labelPaint);
        if (listener != null) {
            // The library passes the displayed page here; this stub always passes null, as it does
            // to OnPDFPageRendered.
            listener.OnPDFPageDisplayed(canvas, null);
            if (!renderedReported) {
                renderedReported = true;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.OnPDFPageRendered(null);
                        }
                    }
                });
            }
        }
    }

    private float[] pageSize() {
        return document != null ? document.GetPagesMaxSize() : null;
    }

    private float pageWidth() {
        float[] size = pageSize();
        return size != null ? size[0] : getWidth();
    }

    private float pageHeight() {
        float[] size = pageSize();
        return size != null ? size[1] : getHeight();
    }

    private float fitScale() {
        float width = pageWidth();
        float height = pageHeight();
        if (width <= 0f || height <= 0f || getWidth() == 0 || getHeight() == 0) {
            return 1f;
        }
        return Math.min(getWidth() / width, getHeight() / height);
    }

    /** Centred where the page is smaller than the view, else scrolled by the offset. */
    private float pageLeft() {
        float scaled = pageWidth() * PDFGetScale();
        return scaled <= getWidth() ? (getWidth() - scaled) / 2f : -offsetX;
    }

    private float pageTop() {
        float scaled = pageHeight() * PDFGetScale();
        return scaled <= getHeight() ? (getHeight() - scaled) / 2f : -offsetY;
    }

    private void clampOffsets() {
        float scale = PDFGetScale();
        offsetX = Math.max(0f, Math.min(offsetX, pageWidth() * scale - getWidth()));
        offsetY = Math.max(0f, Math.min(offsetY, pageHeight() * scale - getHeight()));
    }
}
