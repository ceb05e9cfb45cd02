/*
 * Hands the intent's video id to the platform's standalone player activity and finishes at once,
 * whether or not a player could be started, so this activity never stays on screen.
 */
package net.zalsarix.tv;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.youtube.player.YouTubeStandalonePlayer;

/**
 * Plays the video with extra "id" in the video platform's player, then closes.
 */
public class ActYouTube extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String id = getIntent().getStringExtra("id");
		if (id != null) {
			// The arguments start at 0 ms with autoplay on and lightbox mode off, so the player
			// opens full screen.
			Intent intent = YouTubeStandalonePlayer.createVideoIntent(this, getString(R.string.zx_video_key), id, 0, true, false);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// A missing player app is only logged.
				net.zalsarix.util.Log.e("ActYouTube", "no player: " + e.getMessage());
			}
		}
		finish();
	}
}
