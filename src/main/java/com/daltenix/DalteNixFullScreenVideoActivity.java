/*
 * Plays a video full screen in landscape with a media controller. It starts from a position given
 * by the launching intent and returns the last position as its result. onCreate builds the layout
 * and VideoView, reads the URI and start time, and shows a non-cancellable progress dialog.
 * onPrepared dismisses the dialog, then seeks and starts. resumeTimeMS is the shared position:
 * onPause saves into it, onResume seeks back to it, and finish reports either the live position or
 * this saved value.
 */
package com.daltenix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.VideoView;

public class DalteNixFullScreenVideoActivity extends Activity implements OnPreparedListener, SurfaceHolder.Callback {

	VideoView videoview;//Video view where the video is displayed
	MediaPlayer mMediaPlayer;
	int resumeTimeMS = 0;
	//Initial time (ms) to start playing the video from. Video starts from the beginning if 0.
	
	//Intent extras
	public static final String EXTRA_URI = "videoUri";//The first string given to the activity is the url of the video
	public static final String EXTRA_RESUME_TIME = "resumeTimeMs";//and the second the time (msec) at which the video has to be played

	ProgressDialog pDialog;
	int mVideoWidth = 0;
	int mVideoHeight = 0;
	/**
	 * Width divided by height, set in onPrepared; a 1920x1080 video gives about 1.78.
	 */
	float mVideoAspect = 0.0f;
	int mViewWidth = 0;
	int mViewHeight = 0;
	float mViewAspect = 0.0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		//Initial layout
		RelativeLayout layout = new RelativeLayout(getApplicationContext());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);
		setContentView(layout);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		//Set video view
		if(videoview == null){
			videoview = new VideoView(getApplicationContext());
			params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			videoview.setLayoutParams(params);
			videoview.layout(10, 10, 10, 10);
			layout.addView(videoview);
			videoview.getHolder().addCallback(this);

			Bundle extras = getIntent().getExtras();
			String url = extras.getString(EXTRA_URI);
			// Bundle.getInt returns 0 when the extra is absent, so the video then starts from the
			// beginning.
			resumeTimeMS = extras.getInt(EXTRA_RESUME_TIME);
			
			//Create loading progress dialog
			pDialog = new ProgressDialog(this);
			pDialog.setMessage("Loading video...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			try {
				MediaController mediaController = new MediaController(this);
				mediaController.setAnchorView(videoview);
				Uri video = Uri.parse(url);
				videoview.setMediaController(mediaController);
				videoview.setVideoURI(video);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}

			videoview.requestFocus();
			videoview.setOnPreparedListener(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		videoview.pause();
		int currentTime = videoview.getCurrentPosition();
		// A position of 0 does not overwrite the saved time, so pausing before any playback keeps
		// the launch position.
		if (currentTime > 0) {
			resumeTimeMS = currentTime;
		}
		CLog.d("resumeTimeMS:  "+resumeTimeMS);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume; onPrepared also seeks and starts once preparation completes.
		videoview.seekTo(resumeTimeMS);
		videoview.start();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void finish() {
		Intent returnIntent = new Intent();
		// Same rule as onPause: a positive live position is returned, otherwise the saved time. A
		// video left at 0 returns the start time it was launched with.
		if(videoview != null) {
			int currentTime = videoview.getCurrentPosition();
			if (currentTime > 0){
				returnIntent.putExtra(DalteNixFullScreenVideoActivity.EXTRA_RESUME_TIME,currentTime);
			} else {
				returnIntent.putExtra(DalteNixFullScreenVideoActivity.EXTRA_RESUME_TIME,resumeTimeMS);
			}
		} else {
			returnIntent.putExtra(DalteNixFullScreenVideoActivity.EXTRA_RESUME_TIME,resumeTimeMS);
		}
		// RESULT_OK is set on every exit, including the back key, because the default back
		// handling ends in finish.
		setResult(Activity.RESULT_OK,returnIntent);
		super.finish();
	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		mMediaPlayer = mediaplayer;
		mVideoWidth = mMediaPlayer.getVideoWidth();
		mVideoHeight = mMediaPlayer.getVideoHeight();
		mVideoAspect = mVideoWidth/(float)mVideoHeight;
		pDialog.dismiss();
		videoview.seekTo(resumeTimeMS);
		videoview.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		CLog.d("Surface width = "+width+", height="+height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
