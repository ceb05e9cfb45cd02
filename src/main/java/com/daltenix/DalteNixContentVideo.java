/*
 * Plays a video as tracked content. A VideoPlayer built with this object loads the URI during
 * construction, while drawing, updates and touch events go to native methods on the object from
 * createNativeVideoContent. Playback reacts to tracking start and loss, app pause and resume, and
 * load completion. These events are combined with the autoplay, looping and muted flags and with
 * mPlayBackStatus, which records whether playback was last requested. The volume level is kept
 * apart from the muted flag, so unmuting restores the earlier level. Public methods let the host
 * play, pause, seek, change the volume or open the video in a full-screen activity.
 */
package com.daltenix;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import org.json.JSONObject;

public class DalteNixContentVideo extends DalteNixContent {

	public String mVideoUri;
	public boolean mAutoPlay;
	protected boolean mMuted;
	public boolean mLooping;
	protected String mPosterUrl;
	
	private float mVolume;
	private VideoPlayer mVideoPlayer;
	/**
	 * True between trackingStarted and trackingLost; load completion uses it to decide whether
	 * autoplay may start at once.
	 */
	private boolean mIsTracking;
	/**
	 * Held as 0 or 1; hasTransparencyMask compares it with 1.
	 */
	private int mHasTransparencyMask;
	
	enum PlayBackStatus {
		PLAYING, NOT_PLAYING
	};
	
	/**
	 * play() and an autoplay tracking start set PLAYING. pause() and an autoplay tracking loss set
	 * NOT_PLAYING. onAppResume reads it to decide whether to restart playback.
	 */
	PlayBackStatus mPlayBackStatus; 

	/**
	 * Defaults: no transparency mask, no looping, unmuted, autoplay on.
	 */
	public DalteNixContentVideo(String videoUri){
		this(videoUri, false, false, false, true);
	}

	public DalteNixContentVideo(String videoUri, boolean hasTrasparencyMask, boolean looping, boolean muted, boolean autoplay){
		super();
		mType = 1;
		mVolume = 1.0f;
		mPlayBackStatus = PlayBackStatus.NOT_PLAYING;
		
		mVideoUri = videoUri;
		mAutoPlay = autoplay;
		mLooping = looping;
		mMuted = muted;
		mPosterUrl = null;
		mIsTracking = false;
		mHasTransparencyMask = hasTrasparencyMask?1:0;

		mNativeContentPtr = createNativeVideoContent();

		mVideoPlayer = new VideoPlayer(this);
		// Loading starts as soon as the object is built.
		mVideoPlayer.loadMovie(videoUri);
	}


	public DalteNixContentVideo(JSONObject initObj) throws CraftARSDKException{
		super(initObj);	
		mVolume = 1.0f;
		mPlayBackStatus = PlayBackStatus.NOT_PLAYING;
		mVideoUri = initObj.optString("video_url");
		if( mVideoUri.length()<=0 )
			throw (new CraftARSDKException(0, "Video content has no video_url field"));
		if(mVideoUri.startsWith("media"))
			mVideoUri = DalteNixOnDeviceCollectionManager.Instance().collectionsRoot+"/"+mVideoUri;
		// Missing JSON keys fall back to autoplay on, looping off, unmuted, no poster (null) and
		// no transparency mask.
		mAutoPlay = initObj.optBoolean("autoplay", true);
		mLooping = initObj.optBoolean("loop", false);
		mMuted = initObj.optBoolean("muted", false);
		mPosterUrl = initObj.optString("poster", null);
		mHasTransparencyMask = initObj.optBoolean("transparency_mask", false)?1:0;
		CLog.v("mHasTransparencyMask: "+mHasTransparencyMask);
		
		mNativeContentPtr = createNativeVideoContent();
		mIsTracking = false;

		mVideoPlayer = new VideoPlayer(this);
		mVideoPlayer.loadMovie(mVideoUri);
	}
	

	@Override
	protected void finalize()
	{
		// The base finalize runs first; the pointer is then zeroed so the native destroy cannot
		// run twice.
		super.finalize();
		if (mNativeContentPtr!=0) {
			destroyNativeVideoContent();
			mNativeContentPtr =0;
		}
	}
	
	@Override
	protected void clearContentResources() {
		mVideoPlayer.appStop();
	}
	
	@Override
	protected void drawWithItemPose(float[] mvMatrix, float[] projMatrix, int collectionID) {
		drawNativeVideoContentWithItemPose(mvMatrix, projMatrix, collectionID);
	}
	
	protected void onVideoLoaded(int videoWidth, int videoHeight) {
		CLog.d("OnVideoLoaded "+this);
		// The decoded frame size is passed to native code together with this content's mContentID.
		onVideoLoadedNative(mContentID, videoWidth, videoHeight);
	}
	
	@Override
	protected void contentLoadFinalized(boolean success) {
		CLog.d(this+"ContentLoadFinalized: "+success);
		mStatus = success ? ContentStatus.STATUS_READY : ContentStatus.STATUS_ERROR;
		if (success) {
			CLog.d(this+" mAutoPlay: "+mAutoPlay+
					", mIsTracking"+mIsTracking+
					", isAppInBg"+isAppInBg);
			// Autoplay at load time needs autoplay on, tracking already active and the app in the
			// foreground; otherwise playback waits for trackingStarted or onAppResume.
			if(mAutoPlay && mIsTracking && !isAppInBg)
				mVideoPlayer.playVideo();
			// Runs on every successful load, whether or not playback started, so the player's
			// volume matches mMuted.
			setMuted(mMuted);
		}
	}
	
	@Override
	protected void cancelContentLoad() {
		mVideoPlayer.cancelContentLoad();
	}
	
	@Override
	protected void updateContentAttributes() {
		updateNativeContentVideoAttribs();
	}
	
	@Override
	public void update() {
		// The player is updated before the native content on each update call.
		mVideoPlayer.update();
		updateNativeVideoContent();
	};
	
	private void setTexture(int textureId) {
		mVideoPlayer.setTexture(textureId);
	}
	
	private void getTextureMatrix(float[] mtx) {
		mVideoPlayer.getTextureMatrix(mtx);
	}

	@Override
	public void onAppResume() {
		super.onAppResume();
		// Example: status READY, not tracking but drawing off tracking, NOT_PLAYING and autoplay
		// off gives no play call. appResume still runs in every case.
		if(mStatus==ContentStatus.STATUS_READY && (mIsTracking || mDrawsOffTracking) && (mPlayBackStatus==PlayBackStatus.PLAYING || mAutoPlay))
			mVideoPlayer.playVideo();
		mVideoPlayer.appResume();
	}

	@Override
	public void onAppPause() {
		super.onAppPause();
		mVideoPlayer.pauseVideo(true);
		mVideoPlayer.appPause();
	}
	
	@Override
	public void onAppFinish() {
		super.onAppPause();
		mVideoPlayer.appStop();
	}

	@Override
	protected void trackingStarted() {
		mIsTracking = true;
		// Only autoplay content starts here; any other content waits for play().
		if(mAutoPlay) {
			mPlayBackStatus = PlayBackStatus.PLAYING;
			mVideoPlayer.playVideo();
			// Volume is reapplied on each autoplay start; a muted content stays at volume 0.
			mVideoPlayer.setVolume(mMuted ? 0 : mVolume);
		}
	}

	@Override
	protected void trackingLost() {		
		mIsTracking = false;
		// Content that draws off tracking keeps playing after tracking is lost, and its status
		// stays PLAYING.
		if(mAutoPlay && !mDrawsOffTracking){
			mVideoPlayer.pauseVideo(true);
			mPlayBackStatus = PlayBackStatus.NOT_PLAYING;
		}
	}
	
	protected void playbackFinished() {
		CLog.d("Playback finished for content "+this);
		// Looping restarts playback through playVideo; without looping, mPlayBackStatus is left as
		// it was.
		if(mLooping) {
			CLog.d("Playing video content in loop");
			mVideoPlayer.playVideo();
		}
	}

	@Override
	void setTouchEvent(int event) {
		setNativeTouchEvent(event);
		super.setTouchEvent(event);
	}
	
	/**
	 * Starts playback of the video
	 */
	public void play(){
		mPlayBackStatus=PlayBackStatus.PLAYING;
		mVideoPlayer.setVolume(mVolume);
		mVideoPlayer.playVideo();
	}

	/**
	 * Pauses a video that is playing
	 */
	public void pause(){
		mPlayBackStatus=PlayBackStatus.NOT_PLAYING;
		mVideoPlayer.pauseVideo(true);
	}

	/**
	 * Stops playback of the video
	 */
	public void stop(){
		// Stops both the player and the native side; mPlayBackStatus is not changed.
		mVideoPlayer.stopVideo();
		stopVideoNative();
	}
	
	/**
	 * Mutes or unmutes video playback audio
	 * @param mute Mutes the video if true
	 */
	public void setMuted(boolean mute){
		// The flag is stored so that later autoplay starts and load completion reapply it.
		// Unmuting restores mVolume, so volume 0.5, muted and then unmuted, plays at 0.5 again.
		mMuted = mute;
		if(mute)
			mVideoPlayer.setVolume(0);
		else
			mVideoPlayer.setVolume(mVolume);
	}

	/**
	 * Changes the playback audio volume
	 * @param vol audio volume between 0 and 1
	 */
	public void setVolume(float vol){
		mVolume = vol;
		mVideoPlayer.setVolume(vol);
	}

	/**
	 * Sets whether the video starts playing automatically when tracking starts
	 * @param autoPlay playback starts automatically if true
	 */
	public void setAutoPlay(boolean autoPlay){
		mAutoPlay = autoPlay;
	}

	/**
	 * Repositions current playback time to the specified relative time
	 * @param relativePos relative position between 0 and 1
	 */
	public void seekTo(float relativePos){
		// Overload resolution picks the meaning: seekTo(0.5f) comes here and means halfway, while
		// seekTo(500) picks the int overload below and means 500 ms.
		mVideoPlayer.setPosition(relativePos);
	}

	/**
	 * Repositions current playback time to the specified position in milliseconds
	 * @param msPos playback position time in milliseconds
	 */
	public void seekTo(int msPos){
		mVideoPlayer.setPosition(msPos);
	}

	/**
	 * Sets the playback of the video to loop or not
	 * @param looping playback loops if true
	 */
	public void setLooping(boolean looping){
		mLooping = looping;
	}

	public boolean isLooping() {
		return mLooping;
	}

	/**
	 * @return  The current playback time in milliseconds
	 */
	public int getPositionMS(){
		return mVideoPlayer.getPositionMS();
	}
	
	//Called from native code
	@SuppressWarnings("unused")
	private boolean movieHasValidFrame() {
		return mVideoPlayer.hasValidFrame();
	}

	/**
	 * Show the full screen media controller video view
	 */
	public void toogleFullScreen(){
		// Built and started on the UI thread. The current position goes in as the start time, and
		// the result comes back under REQUEST_CODE_VIDEO_FULLSCREEN.
		CraftARSDK.Instance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent videoEnlargedIntent = new Intent().setClass(CraftARSDK.Instance().getActivity().getApplicationContext(),
						DalteNixFullScreenVideoActivity.class);	
				videoEnlargedIntent.putExtra(DalteNixFullScreenVideoActivity.EXTRA_URI, mVideoUri);
				videoEnlargedIntent.putExtra(DalteNixFullScreenVideoActivity.EXTRA_RESUME_TIME,mVideoPlayer.getPositionMS());
				try {
					// The full-screen activity returns its final position under
					// EXTRA_RESUME_TIME.
					CraftARSDK.Instance().getActivity().startActivityForResult(videoEnlargedIntent, DalteNixActivityCompat.REQUEST_CODE_VIDEO_FULLSCREEN);
				} catch (ActivityNotFoundException e) {
					// If the activity is not declared in the manifest, the failure is logged and
					// the app carries on.
					CLog.e("To use fullscreen videos you must declare DalteNix's full-screen video activity in your " +
								"AndroidManifest.xml as follows:\n" +
								"\t<activity\n" +
								"\t\tandroid:name=\"com.daltenix.DalteNixFullScreenVideoActivity\"\n" +
								"\t\tandroid:screenOrientation=\"landscape\"\n" +
								"\t\tandroid:label=\"@string/app_name\" >\n" +
								"\t</activity>");
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * @return true if video content is transparent
	 */
	protected boolean hasTransparencyMask() { return mHasTransparencyMask==1; }
	
	private native long createNativeVideoContent();
	private native void destroyNativeVideoContent();
	private native void updateNativeVideoContent();
	private native void updateNativeContentVideoAttribs();
	private native void drawNativeVideoContentWithItemPose(float[] mvMatrix, float[] projMatrix, int collectionID);
	private native void setNativeTouchEvent(int event);
	private native void onVideoLoadedNative(int contentID, int videoWidth, int videoHeight);
	private native void stopVideoNative();
}
