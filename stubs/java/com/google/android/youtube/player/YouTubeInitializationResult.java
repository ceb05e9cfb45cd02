// Stand-in for the YouTube Android Player API (not served here): why the player service could not be reached.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    /** No YouTube player service is present on this device. */
    SERVICE_MISSING
}
