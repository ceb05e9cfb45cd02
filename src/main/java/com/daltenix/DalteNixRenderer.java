package com.daltenix;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.Pair;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * A singleton class that acts as a consumer for the video capture frames
 * and calls the native JNI code to draw on every frame.
 */
class DalteNixRenderer implements 	VideoCaptureConsumerHub.RGBAVideoCaptureConsumer,
									AppEventListener{

	/** Used for debugging purposes. */
	private static final String TAG = "ContentRenderer";
	
	/** Touch event code. */
    private static final int TOUCH_NONE = 0;
    
    /** Touch event code. */
    private static final int TOUCH_UP = 1;
    
    /** Touch event code. */
    private static final int TOUCH_DOWN = 2;
    
    /** Touch event code. */
    private static final int TOUCH_MOVE = 3;
    
    /** Keeps track if the device in naturally held in portrait mode. */
    private static boolean isNaturalOrientationPortrait = false;
	
    /** Singleton instance. */
	private static DalteNixRenderer self = null;
	
	private int mDefaultVideoFrameRotation = -1;
	
	long framesLastSec = 0;
	long lastComputedTimestamp = 0;
	
	/** The last content ID that has received a touch event message. */
	private int lastContentID = 0;

	/**
	 * Retrieve the DalteNixRenderer instance.
	 * @return The DalteNixRenderer instance
	 */
	static DalteNixRenderer Instance(){
		// Not synchronized; two threads calling this at once could each build an instance, and
		// each registers itself for frames.
		if(self == null){
			self = new DalteNixRenderer();
		}
		return self;
	}
	
    /**
     * Constructor
     */
    private DalteNixRenderer() {
    	// Registers for RGBA frames as soon as the instance exists; onAppFinish undoes this.
    	VideoCaptureConsumerHub.Instance().requestRGBAFrames(this, true);
    }

	@Override
	public void onPreviewRGBAFrame(byte[] rgbaImage) {
		newFrame(rgbaImage);
	}

	@Override
	public void onPreviewStarted(int cam_id, int width, int height) {
		
		try{
			Camera.CameraInfo info = new Camera.CameraInfo();
			// Camera 0 is queried regardless of cam_id. If the query fails, the rotation stays at
			// its last value, -1 on the first start, and that value is still passed to native
			// code.
			Camera.getCameraInfo(0, info);
			mDefaultVideoFrameRotation = info.orientation;
		} catch(Exception ex) {
			CLog.e("Error retrieving camera default video frame rotation");
		}
		
		onPreviewStartedNative(width, height, mDefaultVideoFrameRotation);
	}

	@Override
	public void onProcessingDone() {
		// Each processed frame triggers one render request.
		CraftARSDK.Instance().requestRender();
	}

	/** 
	 * Iterates through the visible items in the Tracking instance and
	 * draws their loaded contents.<br>
	 * Also passes on the touch information to all content objects to
	 * handle touch events.
	 * @param touchEvent Touch event code, one of the static values defined in this class
	 */
	private void drawTrackingResults(int touchEvent) {
		
		if(DalteNixTracking.Instance() == null){
			return;
		}
		// Videos with a transparency mask are gathered here and drawn after every opaque content,
		// so they blend over what is already drawn.
		ArrayList<Pair<DalteNixContent, DalteNixItemAR>> transparencyContents = new ArrayList<Pair<DalteNixContent, DalteNixItemAR>>();
		// Render tracked items
		CSparseArray<DalteNixItemAR> items = DalteNixTracking.Instance().allItems();
		for(int i = 0; i < items.size(); i++){
			DalteNixItemAR item = items.valueAt(i);
			// Only draw items that are visible
			PatternInfo patternInfo = item.getPatternInfo();
			// Items that are neither tracked nor detected are drawn only if they ask to be drawn
			// off tracking.
			boolean patternIsValid = patternInfo.getPatternStatus() == PatternInfo.PATTERN_STATUS.TRACKED
					|| patternInfo.getPatternStatus() == PatternInfo.PATTERN_STATUS.DETECTED;
			if(patternIsValid || item.drawsOffTracking()){
				// Drawing is wrapped so a list changed mid-iteration only skips the rest of this
				// item's contents, not the frame.
				try{
					List<DalteNixContentBase> contents = item.getContents();
					if(contents != null){
						// Iterate through all content of the item
						for(DalteNixContentBase c : contents){
							DalteNixContent content = (DalteNixContent)c;
							
							if(content instanceof DalteNixContentVideo && ((DalteNixContentVideo)content).hasTransparencyMask())
								transparencyContents.add(new Pair<DalteNixContent, DalteNixItemAR>(content, item));
							else
								drawContent(content, item, touchEvent);
						}
					}
				} catch(ConcurrentModificationException e){
					e.printStackTrace();
				}
			}
		}
		// Draw transparent contents last
		for(Pair<DalteNixContent, DalteNixItemAR> trContent : transparencyContents){
			drawContent(trContent.first, trContent.second, touchEvent);
		}
	}
	
	private void drawContent(DalteNixContent content, DalteNixItemAR item, int touchEvent){
		// Status 3: content is loaded
		if(content.getStatus() == 3){
			// The pose is read from the item on each draw, so every content of one item shares
			// that item's current pose.
			float[] itemPosition = item.getItemTranslation().toFloatArray();
			float[] itemRotation = item.getItemRotation().toRotationMatrixFloat();
			
			content.drawWithItemPose(itemPosition, itemRotation, touchEvent);
		}
	}

	/**
	 * Ensures that the correct touch event message is passed to the
	 * correct content item.<br>
	 * @param touchEvent touch event message
	 * @param contentID The content ID the touch event refers to
	 */
	private void testReferences(int touchEvent, int contentID) {
		CLog.d("TestReferences touchEvent:" + touchEvent + " contentID:" + contentID);
		
		// Repeated move events on the same content are dropped, so only the first move after a
		// change of content reaches the items.
		if(contentID == lastContentID && touchEvent == TOUCH_MOVE)
			return;
		if(DalteNixTracking.Instance() == null){
			return;
		}
		CSparseArray<DalteNixItemAR> items = DalteNixTracking.Instance().allItems();
		try{
			for(int i = 0; i < items.size(); i++){
				DalteNixItemAR item = items.valueAt(i);
				if(!item.isTracked() && !item.drawsOffTracking()){
					continue;
				}
				List<DalteNixContentBase> contents = item.getContents();
					// Unlike the other loops, a null content list is not checked here; it throws
					// and is caught below, ending the pass.
					for(DalteNixContentBase ct : contents){
						DalteNixContent content = (DalteNixContent)ct;
						
						if(content.getStatus() == 3){
							// Each incoming code is stored one step back: down becomes UP, up
							// becomes NONE, move becomes DOWN.
							if(contentID == content.mContentID){
								if(touchEvent == TOUCH_DOWN){
									content.setTouchEvent(TOUCH_UP);
								} else if(touchEvent == TOUCH_UP){
									content.setTouchEvent(TOUCH_NONE);
								} else if(touchEvent == TOUCH_MOVE){
									content.setTouchEvent(TOUCH_DOWN);
								}
							} else if(lastContentID == content.mContentID && (touchEvent == TOUCH_MOVE || touchEvent == TOUCH_UP)){
								content.setTouchEvent(TOUCH_MOVE);
							}
						}
					}
				
			}
		} catch(RuntimeException e){
			e.printStackTrace();
		}
		// Updated even when no content matched, so the next call compares against this ID.
		lastContentID = contentID;
	}

	/** 
	 * Iterates through all items in the Tracking instance and updates
	 * the content for all items.<br>
	 */
	private void updateTrackedContents(){
		if(DalteNixTracking.Instance() == null){
			return;
		}
		// Tracking results are refreshed before the item list is read, so load and update act on
		// the current poses and statuses.
		DalteNixTracking.Instance().updateTrackingResults();
		
		CSparseArray<DalteNixItemAR> items = DalteNixTracking.Instance().allItems();
		if(items == null){
			return;
		}
		
		for(int i = 0; i < items.size(); i++){
			DalteNixItemAR item = items.valueAt(i);
			
			if(item.getContents() == null){
				continue;
			}
			
			PatternInfo patternInfo = item.getPatternInfo();
			
			for(DalteNixContentBase c : item.getContents()){
				
				DalteNixContent content = (DalteNixContent) c;
				
				float frameWidth = patternInfo.getPatternWidth();
				float frameHeight = patternInfo.getPatternHeight();

				// Status 1: not loaded, status 3: loaded
				if(content instanceof DalteNixContentVideo && content.mContentID == 0 && content.getStatus() == 3){
					content.mContentID = generateContentID();
					content.loadContentNative(frameWidth, frameHeight, content.mContentID);
				}
				else if(content.getStatus() == 1){
					content.load(frameWidth, frameHeight, generateContentID());
				} else if(content.getStatus() == 3){
					content.update();
				}
			}
		}
	}

	void onActivityDestroyedForOrientationChange() {
		
		if(DalteNixTracking.Instance() == null){
			return;
		}
		
		CSparseArray<DalteNixItemAR> items = DalteNixTracking.Instance().allItems();
		for(int i = 0; i < items.size(); i++){
			DalteNixItemAR item = items.valueAt(i);
			// Every item's contents are told about the teardown before the native side is, and no
			// null check is made on the content list.
			for(DalteNixContentBase c : item.getContents()){
				DalteNixContent content = (DalteNixContent) c;
				content.onDestroyedForOrientationChange();
			}
		}
		
		onActivityDestroyedForOrientationChangeNative();
	}

	/**
	 * Maps the current configuration orientation and display rotation to an orientation code.
	 * @return 0 or 3 in portrait, 1 or 2 in landscape, -1 otherwise
	 */
	private static int getRequestedOrientation() {

		int orientation = CraftARSDK.Instance().getActivity().getResources().getConfiguration().orientation;
		int rotation = ((WindowManager)CraftARSDK.Instance().getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
		
		switch(orientation){
		case Configuration.ORIENTATION_PORTRAIT:
			// Portrait maps to 0 for rotation 0 or 270 and to 3 otherwise; landscape maps to 1 for
			// rotation 0 or 90 and to 2 otherwise.
			return (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) ? 0 : 3;
		case Configuration.ORIENTATION_LANDSCAPE:
			return (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) ? 1 : 2;
		default:
			return -1;
		}
		
	}
	
	@Override
	public void onAppFinish() {
		VideoCaptureConsumerHub.Instance().requestRGBAFrames(this, false);
		AppEventForwarder.removeAppEventListener(this);
		// Clearing the instance lets the next Instance() call build a new renderer that registers
		// again.
		self = null;
	}

	@Override
	public void onReadyToSetPreviewDisplay(int width, int height) {
		WindowManager windowManager = (WindowManager) CraftARSDK.context.getSystemService(Context.WINDOW_SERVICE);
		Configuration config = CraftARSDK.context.getResources().getConfiguration();
	
		int rotation = windowManager.getDefaultDisplay().getRotation();
		
		// unrotated (or upside down) and in landscape: natural orientation is landscape
		if ((rotation == Surface.ROTATION_0
				|| rotation == Surface.ROTATION_180)
				&& config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isNaturalOrientationPortrait = false;
		}
		// rotated by 90 degrees and in portrait: natural orientation is landscape
		else if ((rotation == Surface.ROTATION_90
					|| rotation == Surface.ROTATION_270)
					&& config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			isNaturalOrientationPortrait = false;
		}
		else {
			isNaturalOrientationPortrait = true;
		}
	}

	@Override
	public void onAppPause() {

	}

	@Override
	public void onAppResume() {
	
	}

	@Override
	public void onCameraOpenFailed() {
		
	}

	private static boolean isNaturalOrientationPortrait() {
		return isNaturalOrientationPortrait;
	}
	
	public void orientationChanged(){
		nativeOrientationChanged();
	}
	
	// Native functions
	private native int newFrame(byte[] rgbaImage);
	private native int notifyNewFrame();
	
	private native void onPreviewStartedNative(int width, int height, int defaultFrameRotation);
	
	/**
	 * Generates a unique content ID.
	 * @return A unique ID for a content
	 */
	private native int generateContentID();
	
	/**
	 * Notifies the native SDK that the orientation has changed. 
	 */
	private native void nativeOrientationChanged();
	private native void takeScreenshot();
	private native void onActivityDestroyedForOrientationChangeNative();
	private native void setFrameRotationNative(int degrees);

}
