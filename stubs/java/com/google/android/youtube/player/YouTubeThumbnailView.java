// Stand-in for the YouTube Android Player API (not served here): a thumbnail ImageView whose service is absent.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }

    public YouTubeThumbnailView(Context context) {
        super(context);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The YouTube service is not present here, so initialization fails; the answer comes
     * asynchronously on the main thread, as a service's answer would.
     */
    public void initialize(String developerKey, final OnInitializedListener listener) {
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationFailure(YouTubeThumbnailView.this, YouTubeInitializationResult.SERVICE_MISSING);
            }
        });
    }
}
