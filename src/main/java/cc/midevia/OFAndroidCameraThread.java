/*
 * Runs every android.hardware.Camera operation on one dedicated looper thread: public methods only
 * post Runnables to a Handler bound to that thread's Looper, and the private *Internal methods do
 * the work there, in posting order. start() must run before any other call because it creates the
 * Handler. startCaptureInternal opens the camera, negotiates preview size, NV21 format and frame
 * rate, allocates one reusable callback buffer, attaches a SurfaceTexture and reports buffer size
 * and frame geometry to the CameraEventHandler. onPreviewFrame then hands each filled buffer to
 * that handler and re-queues it. mCapturing gates focus, texture and parameter calls, while
 * mIsStopping with wait/notify lets startCapturing block until a pending stop has released the
 * camera.
 */
package cc.midevia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.OrientationEventListener;

import java.io.IOException;
import java.util.List;

/**
 * Manages a camera thread. Does the camera open, start etc. always from the same
 * thread.
 * */
public class OFAndroidCameraThread extends HandlerThread implements Camera.PreviewCallback {
	
	/**
	 * Bound to this thread's Looper and null until start() runs, so calling any posting method
	 * before start() throws NullPointerException.
	 */
	Handler mHandler = null;
	
	/**
	 * Counts failed one-shot autofocus attempts in setAutofocusInternal; reset to 0 at each
	 * capture start, and retries stop after the third failure.
	 */
	private int countFocusing;

	/**
	 * Maps device orientation to the camera's picture rotation parameter; the sensor callback only
	 * records the angle and posts the update, so the Camera is touched on the camera thread.
	 */
	private class OrientationListener extends OrientationEventListener {
		private int mOrientation = -1;
		
		public OrientationListener(Context context) {
      super(context, SensorManager.SENSOR_DELAY_NORMAL);
    }
		
		@Override
    public void onOrientationChanged(int orientation) {
			// ORIENTATION_UNKNOWN, reported when the device lies flat, keeps the last rotation.
			if (orientation == ORIENTATION_UNKNOWN)
				return;
			
      // Any exception here, such as mHandler still being null before start(), is swallowed.
      try {
          Log.v("OFCameraThread", "Setting orientation! orientation: "
                  + orientation);
          mOrientation = orientation;
          mHandler.post(mOrientationListenerTask);
      } catch (Exception e) {}
    }
		
		private Runnable mOrientationListenerTask = new Runnable() {
      @Override
      public void run() {
          // Worked rounding example for the line below: 130 gives (175/90)*90 = 90, and 350 gives
          // 395/90*90 = 360, which % 360 wraps to 0.
          Camera.Parameters params = mCamera.getParameters();
          
          // round to the closest right angle (0, 90, 180, 270) so it just swaps
          // from portrait to landscape, no in bitween
          params.setRotation(((mOrientation + 45) / 90 * 90) % 360);
          mCamera.setParameters(params);
      }
		};
	};

	/**
	 * Requested preview size, taken only while both are still 0, so later startCapturing calls
	 * with other sizes don't change it; restartCapture reuses it.
	 */
	private int mLastWidth = 0;
	private int mLastHeight = 0;
	/**
	 * Last id given to setTextureInternal, reused by restartCapture.
	 */
	private int mTexID;
	/**
	 * True from the end of a successful startCaptureInternal until stopCaptureInternal; a failed
	 * open leaves it false.
	 */
	private boolean mCapturing;
	/**
	 * Mounting angle in degrees of camera id 0, read at each capture start and passed to
	 * onPreviewStarted.
	 */
	private int defaultFrameOrientation = 0;

	/**
	 * Wraps the GL texture the preview renders into; null whenever the texture id is 0.
	 */
	private SurfaceTexture mSurfaceTexture;

	private Camera mCamera;
	
	/**
	 * Set on the caller's thread by stopCapturing and cleared on the camera thread after release;
	 * startCapturing waits on this object's monitor while it is true.
	 */
	private boolean mIsStopping;


  // Frame size, color format and frame orientation presets are determined by
	// the device, so we let the user define a callback to be able to set these
	// parameters
	public interface CameraParamsTask {
		public void updateCameraParams(Camera.Parameters mCameraParameters);
	}
	
	/**
	 * Kept so the same parameter edits are reapplied after every capture start, for example after
	 * a stop and start.
	 */
	private CameraParamsTask mUserPresetParamsTask;
	
	/**
	 * onPreviewStarted is called on the camera thread once per successful capture start;
	 * onPreviewFrame receives the shared callback buffer for each delivered frame.
	 */
	public interface CameraEventHandler{
		public void onPreviewStarted(int previewBufferSize, int width, int height, int defaultFrameOrientation);
		
		public void onPreviewFrame(byte[] previewBuffer);
	};
	
	private CameraEventHandler mEventsHandler;

  /**
   * Reallocated only when the computed frame size changes; the camera fills it, the handler reads
   * it, then it is queued again.
   */
  private byte[] buffer;

  /**
   * Does not start the thread; callers must call start() before posting anything.
   */
  OFAndroidCameraThread(CameraEventHandler mEventHandler) {
    super("OFAndroidCameraThread");
    mEventsHandler = mEventHandler;
  	mCapturing = false;
  }
  
  @Override
  public void start() {
  	// getLooper() blocks until the new thread has prepared its Looper, so super.start() must come
  	// before creating the Handler.
  	super.start();
  	setPriority(Thread.MAX_PRIORITY);
  	mHandler = new Handler(this.getLooper());
  }
  
  /* Asynchronous interface to control camera */ 
	public void startCapturing(final int width, final int height, final int texID) {
    // Wait if we were stopping
    try {
      // Blocks the calling thread, not the camera thread, until stopCapturing's Runnable has
      // released the camera and called notify.
      synchronized (this) {
        while (mIsStopping) {
          wait();
        }
      } 
    } catch (InterruptedException e) { 
      // An interrupt ends the wait early and the start request is still posted.
      e.printStackTrace(); 
    }
    // Ignored by startCaptureInternal if capture is already running.
    mHandler.post(new Runnable() {
       @Override
       public void run() {
    	   startCaptureInternal(width, height, texID);
       }
    });
	}
	
	/**
	 * Returns at once; the release happens later on the camera thread.
	 */
	public void stopCapturing() {
		// Set the stopping flag, which is gonna be read by startCapturing callers.
		// To assure the camera is actually stopped after the stopCapturing call.
		mIsStopping = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				stopCaptureInternal();
				// Clear stopping flag and notify waiting threads after capture has stopped
				mIsStopping = false;
        // notify wakes one waiter, which rechecks mIsStopping in its loop before posting its
        // start.
        synchronized (OFAndroidCameraThread.this) {
					OFAndroidCameraThread.this.notify();
				}
			}
		});
	}
	
	/**
	 * Stop and reopen run in one message, so no other posted task runs between release and reopen;
	 * the saved size and texture id are reused.
	 */
	public void restartCapture() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				stopCaptureInternal();
				startCaptureInternal(mLastWidth, mLastHeight, mTexID);
			}
		});
	}
	
	/**
	 * A nonzero id is ignored while capture isn't running; 0 detaches the preview texture.
	 */
	public void setTexture(final int texID) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setTextureInternal(texID);
			}
		});
	}
	
	/**
	 * The capture is stopped and the camera released before the callback fires, so capture must be
	 * started again afterwards.
	 */
	public void takePicture(final CameraPictureCallback callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				takePictureInternal(callback);
			}
		});
	}
	
	public interface CameraPictureCallback {
	    void onPictureTaken(byte[] data, int width, int height, int format);
	}
	
	public void setAutoFocus(final boolean autofocus, final int focusPeriodMS) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setAutofocusInternal(autofocus, focusPeriodMS);
			}
		});
	}
	
	public void triggerFocus() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				triggerFocusInternal();
			}
		});
	}
	
	/**
	 * Stored before posting, so the task is reapplied at every later capture start even if this
	 * call is rejected because capture isn't running.
	 */
	public void updateCameraParams(final CameraParamsTask updateCameraParams) {
		mUserPresetParamsTask = updateCameraParams;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				updateCameraParamsInternal(updateCameraParams);
			}
		});
	}
	
	@SuppressLint("NewApi") private void startCaptureInternal(int width, int height, int texId) {

		// A second start while running is a no-op, and its size and texture arguments are dropped.
		if (mCapturing) {
			return;
		}
		
		Log.i("OFCameraThread", "camera.open()");
		
		try {
		  // Any exception from opening, such as the camera being in use, is treated like a null
		  // result.
		  mCamera = Camera.open();
		} catch (Exception e) {
		  mCamera = null;
		  e.printStackTrace();
		}
		
		if (mCamera == null) {
			// On failure only the activity is told, on the UI thread; mCapturing stays false so
			// later focus and parameter calls are rejected.
			final Activity activity = OFAndroid.getActivity();
			if (activity == null) {
				return; 
			}
			activity.runOnUiThread(new Runnable(){
				public void run() {
					if (activity instanceof OFCameraActivity) {
						((OFCameraActivity)activity).onCameraOpenFailed();
					} else {
						Log.e("OFCameraThread","camera.open() failed!");
					}
				}
			});
			return;
		}
		
		// Id 0 passes the mCapturing check, clearing any old SurfaceTexture before the new camera
		// is configured.
		setTextureInternal(0);
		
		// save default camera capture frame rotation
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		defaultFrameOrientation  = info.orientation;

		Camera.Parameters params = mCamera.getParameters();

		// Check supported configurations
		List<Camera.Size> supported_sizes = params.getSupportedPreviewSizes();

		Log.i("OFCameraThread","Grabber supported sizes");
		for (Camera.Size s : supported_sizes) {
			Log.i("OFCameraThread",""+s.width+" "+s.height);
		}

		List<Integer> supported_formats = params.getSupportedPreviewFormats();
		Log.i("OFCameraThread","Grabber supported formats");
		for (Integer format : supported_formats) {
			Log.i("OFCameraThread",""+format.toString());
		}

		// Only do this once
		if (mLastWidth == 0 && mLastHeight == 0) {
					mLastWidth = width;
					mLastHeight = height;
				}

    Log.i("OFCameraThread","Grabber default format: " + params.getPreviewFormat());
    Camera.Size s = params.getPreviewSize();
    Log.i("OFCameraThread","Grabber default preview size: " + s.width + "," + s.height);

    // The size may be unsupported; a rejected setParameters is only logged, so the size really in
    // effect is read back below.
    params.setPreviewSize(mLastWidth, mLastHeight);
    params.setPreviewFormat(ImageFormat.NV21);

    try {
        mCamera.setParameters(params);
    } catch (Exception e) {
        Log.e("OFCameraThread", "couldn init camera", e);
    }
    
    // frameWidth and frameHeight, not the request, drive the buffer size and onPreviewStarted.
    params = mCamera.getParameters();
    
    int frameWidth = params.getPreviewSize().width;
    int frameHeight = params.getPreviewSize().height;

    if (frameWidth != mLastWidth || frameHeight != mLastHeight) {
        Log.w("OFCameraThread","camera size different than asked for, resizing (this can slow the app)");
    }

    //Check FPS
    if(!android.os.Build.MODEL.equals("SM-G350")){
	    params = mCamera.getParameters();
	    
	    List<int[]> range = params.getSupportedPreviewFpsRange();
	    int maxfps = 0;
	    int minfps = 0;
	    int maxMinfps = 0;
	    // Example with ranges {15000,15000}, {15000,30000}, {24000,30000}: minfps climbs to 24000
	    // at index 2, so maxMinfps is 2, and maxfps is 30000; the first attempt is 30000-30000 and
	    // the fallback 24000-30000.
	    for (int i = 0; i < range.size(); i ++){
	    	Log.i("OFCameraThread","fps range: " + range.get(i)[0] + " - " + range.get(i)[1]);
	    	if(minfps < range.get(i)[0]){
	    		minfps = range.get(i)[0];
	    		maxMinfps = i;
	    	}
	    	if(minfps == range.get(i)[0] && range.get(i)[1] > range.get(maxMinfps)[1]){
	    		maxMinfps = i;
	    	}
	    	if(maxfps < range.get(i)[1]){
	    		maxfps = range.get(i)[1];
	    	}
		}
	    Log.i("OFCameraThread","Chose highest  fps: " + maxfps + " - " + maxfps);
	    // A fixed rate at the highest maximum is tried first; if setParameters throws, the range
	    // with the highest minimum is used instead.
	    params.setPreviewFpsRange(maxfps, maxfps);
		
	    try {
			mCamera.setParameters(params);
		} catch (Exception e){
			Log.w("OFCameraThread","Failed trying to enforce max, nice try. Trying with actual range");
	        Log.i("OFCameraThread","Chose highest min fps range: " + range.get(maxMinfps)[0] + " - " +range.get(maxMinfps)[1]);
		    params.setPreviewFpsRange(range.get(maxMinfps)[0], range.get(maxMinfps)[1]);
		    
		    try {
				mCamera.setParameters(params);
			} catch (Exception e1){
				Log.e("OFCameraThread","couldn init camera", e1);
			}
		}
    }

    params = mCamera.getParameters();
		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// Available from API 14; a failure is logged and capture continues.
				params.setRecordingHint(true);
				mCamera.setParameters(params);
			}
		}
		catch (Exception e){
			Log.e("OFCameraThread","couldn init camera", e);
		}

    Log.i("OFCameraThread",
            "camera settings: " + frameWidth + "x" + frameHeight);


    // NV21 has 12 bits per pixel, so 640x480 gives 640*480*12/8 = 460800 bytes; the format read
    // back from the camera is used here.
    int bufSize = frameWidth * frameHeight * ImageFormat.getBitsPerPixel(params.getPreviewFormat())/8;

    if(buffer == null || bufSize != buffer.length) {
      buffer = new byte[bufSize];
    }

    try{
    	mCamera.startPreview();
    }catch(Exception e){
        Log.e("OFCameraThread","error starting preview",e);
    }
    
    try{
    	Log.i("OFCameraThread","setting camera callback with buffer");
        // With buffered callbacks, frames arrive only while a buffer is queued; with this single
        // buffer, frames arriving while the handler holds it are dropped.
        mCamera.addCallbackBuffer(buffer);
        mCamera.setPreviewCallbackWithBuffer(this);
    }catch(SecurityException e) {
        Log.e("OFCameraThread","security exception, check permissions in your AndroidManifest to acces to the camera",e);
    } catch(Exception e){
        Log.e("OFCameraThread","error adding callback",e);
    }
    // Must be set before setTextureInternal(texId), which ignores nonzero ids while mCapturing is
    // false.
    mCapturing = true;
    countFocusing = 0;
    
    setTextureInternal(texId);
    
    // Coming back from pause?
    if (mUserPresetParamsTask != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					updateCameraParamsInternal(mUserPresetParamsTask);
				}
			});
    }
    
    Log.v("OFCameraThread","Recover autofocus task: " + mAutoFocusPeriodicTask);
    // stopCaptureInternal removes only pending posts, not this field, so periodic focusing resumes
    // after a restart.
    if (mAutoFocusPeriodicTask != null) {
    	mHandler.post(mAutoFocusPeriodicTask);
    }
    
    mEventsHandler.onPreviewStarted(bufSize, frameWidth, frameHeight, defaultFrameOrientation);
    Log.i("OFCameraThread","init finalized!");
    // Posted, so the focus runs after this method and the parameter task above have finished.
    triggerFocus();
  }
	
	@SuppressLint("NewApi")
  private void stopCaptureInternal(){
		if(!mCapturing) {
			return;
		}
		
    // Preview and callbacks are detached before release, and mCapturing only turns false at the
    // end.
    mCamera.stopPreview();
    
    try {
      mCamera.cancelAutoFocus(); 
    } catch(Exception ex) {
      Log.w("OFCameraThread","Autofocus could not be cancelled");
    }
    mCamera.setPreviewCallbackWithBuffer(null);
    try {
      if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        mCamera.setPreviewTexture(null);
      }
    } catch (IOException e) {
      e.printStackTrace(); 
    }
    mCamera.release();
    
    // From this point, no more callbacks will be called and it's safe to access resource
    // belonging to this thread context, like mSurfaceTexture, or mCamera
    
    // Remove any pending post of the periodic focus task that is in the message queue.
    mHandler.removeCallbacks(mAutoFocusPeriodicTask); 
    
    mCamera = null;
    mCapturing = false;
		Log.i("OFCameraThread", "Camera Stopped");
  }

  @SuppressLint("NewApi")
  private void setTextureInternal(int texId){
	// Id 0 is always accepted, which startCaptureInternal relies on before mCapturing is set.
	if(!mCapturing && texId != 0) {
		Log.w("OFCameraThread", "Setting texture without capture running, ignored.");
		return;
	}
  	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	  try{
        Log.w("OFCameraThread","setText: " + texId);
	    mTexID = texId;
	    mSurfaceTexture = null;
	    if (texId != 0) {
    		mSurfaceTexture = new SurfaceTexture(texId);
	    }
        mCamera.setPreviewTexture(mSurfaceTexture);
	  } catch (Exception e) {
          Log.e("OFCameraThread", "Error initializing gl surface", e);
      }
    } else {
      Log.w("OFCameraThread", "Camera only supported starting on HONEYCOMB (Android 3.0) API level 11");
    }
  }

  @Override
  @SuppressLint("NewApi")
	public void onPreviewFrame(byte[] cdata, Camera camera) {
    // Notify the camera grabber
	  mEventsHandler.onPreviewFrame(cdata);
    	// Re-queues the same array for the next frame, so the handler must be done with the bytes
    	// before it returns.
    	mCamera.addCallbackBuffer(cdata);
	}
  
  protected void takePictureInternal(final CameraPictureCallback callback) {
	// Only the JPEG callback is given; shutter and raw callbacks are null.
	mCamera.takePicture(
        null, 
        null,
        new Camera.PictureCallback() {
          @Override
          public void onPictureTaken(byte[] data, Camera camera) {
            Log.e("OFCameraThread", "Picture taken callback!");
            // need this prior to stopCaptureInternal
            Camera.Size s = camera.getParameters().getPictureSize();
            int format = camera.getParameters().getPictureFormat();
            // Releases the camera before the callback, so the caller can react with a fresh start.
            stopCaptureInternal();
            callback.onPictureTaken(data, s.width, s.height, format);
          }
        });
	}
  
  private void updateCameraParamsInternal(CameraParamsTask cameraParamsUpdate) {
		// Rejected while not capturing; updateCameraParams still remembers the task for the next
		// start.
		if (!mCapturing){
			Log.e("OFCameraThread", "Camera params can only be set when capture is running.");
			return;
		}
	    Camera.Parameters cameraParameters = mCamera.getParameters();
		// The task edits the Parameters object in place; if setParameters throws, the error is
		// logged and the camera keeps its previous settings.
		cameraParamsUpdate.updateCameraParams(cameraParameters);
	    try {
			mCamera.setParameters(cameraParameters);
		} catch (Exception e) {
			Log.e("OFCameraThread","Could not set params: " + e);
			e.printStackTrace();
		}
	}

	private AutoFocusCB autoFocusCB = new AutoFocusCB();

	private class AutoFocusCB implements Camera.AutoFocusCallback  {
		@Override
		@SuppressLint("NewApi")
		public void onAutoFocus(boolean success, Camera camera) {
			// After each focus the exposure lock is set and then cleared; below API 14 or without
			// lock support it only logs.
			Camera.Parameters params = camera.getParameters();

			// ensure focus area won't jump (needs API v14)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && params.isAutoExposureLockSupported()) {
					params.setAutoExposureLock(true);
					camera.setParameters(params);
					params = camera.getParameters();

					params.setAutoExposureLock(false);
					camera.setParameters(params);
			}
			Log.v("OFCameraThread","focused!");
		}
	};
	
	protected void triggerFocusInternal(){
		if (!mCapturing) {
			Log.w("OFCameraThread", "Camera focus can only be triggered when capture is running.");
			return;
		}
		
		// Checks the device feature before touching the camera at all.
		if(!OFAndroid.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)){
			Log.e("OFCameraThread", "Error triggering focus, feature not supported on this device");
			return;
		}
		
		try {
			Camera.Parameters params = mCamera.getParameters();

			String focusMode = params.getFocusMode();

			// When another mode is active it is switched to auto for the autoFocus call and
			// restored straight after, without waiting for the focus callback.
			if( focusMode != Camera.Parameters.FOCUS_MODE_AUTO ){
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					mCamera.setParameters(params);
					mCamera.autoFocus(autoFocusCB);
					params.setFocusMode(focusMode);
					mCamera.setParameters(params);
			}else{
					mCamera.autoFocus(autoFocusCB);
			}
		} catch(Exception e) {
			Log.e("OFCameraThread", "Error triggering focus" + e.getLocalizedMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Reposts itself every mFocusPeriodMS while capture runs, and stops rescheduling once
	 * mCapturing is false.
	 */
	private class AutoFocusPeriodicTask implements Runnable {
		private long mFocusPeriodMS;

	    public AutoFocusPeriodicTask(int periodMS) { 
	    	mFocusPeriodMS = periodMS;
	    }
	    
	    public void run() {
	        if (mCapturing) {
	            Log.v("OFCameraThread", "AutoFocusPeriodicTask(): focus!");
	        	mCamera.autoFocus(autoFocusCB);
	        	mHandler.postDelayed(this, mFocusPeriodMS);
	        } else {
	        	Log.i("OFCameraThread", "Capture finished, not focusing anymore");
	        }
	    }
	};
	
	/**
	 * Non-null means periodic focus was requested; kept across stop and start so
	 * startCaptureInternal can post it again.
	 */
	private AutoFocusPeriodicTask mAutoFocusPeriodicTask;
	
	private void setAutofocusInternal(final boolean finalAutofocus, final int finalFocusPeriodMS){
		
		Log.v("OFCameraThread", "setAutofocusInternal(): autofocus:" + finalAutofocus + " period: " + finalFocusPeriodMS);
    // When not capturing the request is dropped and not remembered.
    if(mCapturing) {
			try {
					String focusMode;
					if(finalAutofocus){
					    focusMode = mCamera.getParameters().getFocusMode();
					    Log.v("OFCameraThread", "setAutofocusInternal(): current Mode:" + focusMode);
					    // Example: period 0 gives one-shot focus; period 2000 in a mode other than
					    // auto or macro also gives one-shot; period 2000 in auto mode focuses
					    // every 2000 ms.
					    if (finalFocusPeriodMS == 0 || (!focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO) && !focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO))){
					    	try {
					    		mCamera.autoFocus(autoFocusCB);
					    	}catch(Exception e) {
					    		// Each retry goes back through setAutoFocus, which posts again;
					    		// countFocusing caps them at three and is reset only at capture
					    		// start.
					    		countFocusing++;
						    	if(countFocusing <= 3) {
						    		Log.i("OFCameraThread", "couldn't activate autofocus, retry in 1 second");
						    		mHandler.postDelayed(new Runnable() {
										
										public void run() {
											OFAndroidCameraThread.this.setAutoFocus(finalAutofocus, finalFocusPeriodMS);
										}
									}, 1000);
						    	}
					    	}
    					}else{
			    			// Kill previous task, if any...
    						if (mAutoFocusPeriodicTask != null) {
    							// Removing the old task's pending posts prevents two periodic
    							// tasks from running at once.
    							mHandler.removeCallbacks(mAutoFocusPeriodicTask);
    						}
    						
			    			mAutoFocusPeriodicTask = new AutoFocusPeriodicTask(finalFocusPeriodMS);
			    			mHandler.post(mAutoFocusPeriodicTask);
					    }
					}else{
					    Log.v("OFCameraThread", "setAutofocusInternal(): have task:" + mAutoFocusPeriodicTask);
						// If we autofocused oneshot, we don't need to cancel
			    		if(mAutoFocusPeriodicTask == null) {
			    			mCamera.cancelAutoFocus();
			    		} else {
			    			// Stops future periodic runs; a focus already in progress isn't
			    			// cancelled.
			    			mHandler.removeCallbacks(mAutoFocusPeriodicTask);
			    			mAutoFocusPeriodicTask = null;
		    			}
					}
				} catch(Exception e) {
						Log.e("OFCameraThread", "couldn't (de)activate autofocus", e);
				}
    }
	}
}
