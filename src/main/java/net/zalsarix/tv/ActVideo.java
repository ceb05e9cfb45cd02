/*
 * Plays the intent's "uri" video full screen with media controls, resolving a relative path
 * against the API host. It closes when playback ends or when no uri was given.
 */
package net.zalsarix.tv;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video at extra "uri" full screen, with the system's media controls.
 */
public class ActVideo extends Activity {

	protected VideoView video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		video = new VideoView(this);
		setContentView(video);
		String uri = getIntent().getStringExtra("uri");
		if (uri == null) {
			finish();
			return;
		}
		video.setMediaController(new MediaController(this));
		video.setVideoURI(Uri.parse(App.buildUri(uri)));
		// Finishing on completion returns to the calling screen without a user action.
		video.setOnCompletionListener(mp -> finish());
		video.start();
	}
}
