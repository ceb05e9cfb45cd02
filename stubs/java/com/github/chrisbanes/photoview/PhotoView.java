// Stand-in for the PhotoView library (not served here): an ImageView that zooms and pans its image.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Zoom and pan are done by its PhotoViewAttacher; an attacher created later for this view takes
 * over from the one it made itself.
 */
public class PhotoView extends AppCompatImageView {

    PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new PhotoViewAttacher(this);
    }

    public float getMaximumScale() {
        return attacher.getMaximumScale();
    }

    public void setMaximumScale(float maximumScale) {
        attacher.setMaximumScale(maximumScale);
    }

    public float getMinimumScale() {
        return attacher.getMinimumScale();
    }

    public void setMinimumScale(float minimumScale) {
        attacher.setMinimumScale(minimumScale);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called by the super constructor too, before the attacher exists.
        if (attacher != null) {
            attacher.update();
        }
    }
}
