// Stand-in for the PhotoView library (not served here): told of each zoom step before it is applied.
package com.github.chrisbanes.photoview;

public interface OnScaleChangedListener {
    /** scaleFactor multiplies the current scale; focusX/focusY is the zoom centre in view pixels. */
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
