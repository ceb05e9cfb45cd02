// Stand-in for the YouTube Android Player API (not served here): the video intent, which views the video's web page.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {

    private YouTubeStandalonePlayer() {
    }

    /**
     * Opens https://www.youtube.com/watch?v=videoId in whatever app views it (browser or YouTube
     * app); a start time of at least one second is passed on as "t". The key, autoplay and
     * lightbox flags belong to the embedded player and have no meaning for this intent.
     */
    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
                                           int timeMillis, boolean autoplay, boolean lightboxMode) {
        Uri.Builder builder = Uri.parse("https://www.youtube.com/watch").buildUpon()
                .appendQueryParameter("v", videoId == null ? "" : videoId);
        if (timeMillis >= 1000) {
            builder.appendQueryParameter("t", (timeMillis / 1000) + "s");
        }
        return new Intent(Intent.ACTION_VIEW, builder.build());
    }
}
