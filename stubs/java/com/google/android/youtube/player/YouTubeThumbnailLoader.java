// Stand-in for the YouTube Android Player API (not served here): the loader a thumbnail view hands out once initialized.
package com.google.android.youtube.player;

/**
 * Only a working player service hands out a loader; without that service none is ever created.
 */
public interface YouTubeThumbnailLoader {

    enum ErrorReason {
        NETWORK_ERROR
    }

    interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason errorReason);
    }

    void setVideo(String videoId);

    void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener);
}
