// Stand-in for the YouTube Android Player API (not served here): the player type, which the app only declares.
package com.google.android.youtube.player;

public interface YouTubePlayer {
}
