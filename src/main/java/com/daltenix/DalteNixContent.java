package com.daltenix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.opengl.Matrix;
import android.os.AsyncTask;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

/**
 * Abstract Content class, defining the common behaviour for any content type.
 * 
 */
public abstract class DalteNixContent extends DalteNixContentBase implements AppEventListener{

    ////////////////
    // INTERFACES //
    ////////////////
    
    /**
     * List of possible touch events.
     */
    public class ContentTouchEvent {
        public static final int TOUCH_UP = 0;
        public static final int TOUCH_DOWN = 1;
        public static final int TOUCH_IN = 2;
        public static final int TOUCH_OUT = 3;
    }
    
    public class ContentStatus {
        public static final int STATUS_INIT = 0;
        public static final int STATUS_NOT_READY = 1;
        public static final int STATUS_LOADING = 2;
        public static final int STATUS_READY = 3;
        public static final int STATUS_ERROR = 4;

    }
    
    /**
     * Contains the possible values for Content wrap mode.
     */
    public class ContentWrapMode{
        /** The content is displayed 1:1 without any scaling*/
        public static final int WRAP_MODE_NONE = 0; 
        /** The content is scaled to fit the entirety of the original media wrapped. */
        public static final int WRAP_MODE_SCALE_FILL = 1;    
        /** The content is scaled unevenly to fill the wrapped media entirely while respecting the aspect ratio. */
        public static final int WRAP_MODE_ASPECT_FILL = 3; 
        /** The content is scaled so that it fits in the wrapped media entirely while respecting the aspect ratio. */
        public static final int WRAP_MODE_ASPECT_FIT = 2;
        /** The content is scaled up or down to match the wrapped media reference width. */
        public static final int WRAP_MODE_REF_WIDTH = 4;
        /** The content is scaled so that a predefined content width matches the wrapped media width.*/
        public static final int WRAP_MODE_REF_WIDTH_FIXED = 5;
        
        /**
         * These are the string keys for wrap modes; no key is defined for NONE or the
         * reference-width modes.
         */
        public static final String WRAP_KEY_SCALE_FILL = "scale_fill";
        public static final String WRAP_KEY_ASPECT_FILL = "aspect_fill";
        public static final String WRAP_KEY_ASPECT_FIT = "aspect_fit";
    }
    
    ////////////
    // FIELDS //
    ////////////    
    
    protected long mNativeContentPtr = 0;

    /**
     * Whether the content is drawn while off tracking.
     * */
    boolean mDrawsOffTracking;
  
    /**
     * The content is placed relative to the reference image space. 
     * The array should be 3 floats wide for [x,y,z] coordinates    
     */
    protected float[] mTranslation;
    
    /**
     * The content is placed relative to the reference image space. 
     * By default, the content is in the same plane as the reference image.
     * The array should be a 4x4 matrix.
     */
    protected float[] mRotationMatrix;
    
    
    /**
     * The content is scaled relative to the reference image space. 
     * By default the scale is 1.0.
     */
    protected float[] mScale;
    
    
    /**
     * Define how the content is wrapped around the image.
     * WRAP_MODE_NONE draws the content in its native scale and aspect ratio.
     * WRAP_MODE_SCALE_FILL scale the content so it fits the entire image extent.
     * WRAP_MODE_ASPECT_FILL scale the content so it fits the entire image extent without 
     * changing its aspect ratio. Content is cropped if too big.
     * WRAP_MODE_ASPECT_FIT scale the content so it fits the image extent without 
     * changing its aspect ratio.
     * WRAP_MODE_REF_WIDTH scale up or down the content so that it matches the reference image width, no matter 
     * what the native width of the content was.
     * 
     */
    protected int mWrapMode;
    
    /**
     * The content transparency. Value can be between 0.0 (completely transparent) and 1.0 (completely opaque)
     * The content must support transparency for this to have any effect.
     */
    protected float mAlpha;
     
     /** state of the content */
    protected int mStatus;    

    protected boolean isAppInBg;
    
    protected String mUUID;

    public String mId;
    
    /** 
     * Type of content. Could be one from the enums above such as: 
     * CONTENT_TYPE_IMAGE, 
     * CONTENT_TYPE_HIGHRES_IMAGE, 
     * CONTENT_TYPE_MODEL_3D, 
     * CONTENT_TYPE_VIDEO_ON_PLANE,
     * CONTENT_TYPE_VIDEO_ON_SPHERE 
     */
    public int mType;
    
    public String mHyperlinkUrl;
    
    protected int mContentID;
    private float mReferenceWidth;
    private float mReferenceHeigth;
    
    /**
     * The no-op defaults let the touch runnables call the listeners without a null check while
     * nothing has been registered.
     */
    protected DalteNixTouchEventInterface.OnTouchEventListener mTouchEventListener = new DalteNixTouchEventInterface.OnTouchEventListener(){
        public void onTouchDown(DalteNixContent content) {}
        public void onTouchUp(DalteNixContent content) {}
        public void onTouchIn(DalteNixContent content) {}
        public void onTouchOut(DalteNixContent content) {}
    };
    
    protected DalteNixTouchEventInterface.OnContentClickListener mClickListener = new DalteNixTouchEventInterface.OnContentClickListener() {
        public void onClick(DalteNixContent content) {}
    };
	
    ////////////////////
    // JNI INTERFACE  //
    ////////////////////        


    /**
     * Inform the JNI part of an App Resume event.
     */
    native void onAppResumeNative();
    
    
    /**
     * Notifies the JNI part of the SDK to load the content.
     */
    native void loadContentNative(float mReferenceWidth, float mReferenceHeight, int contentID);
    
    private native void cancelContentLoadNative();
    
    
    ///////////////////////////
    // GENERATED JNI CALLBACK//
    ///////////////////////////        

    /**
     * JNI callback called when the content loading has finished.
     */
    protected abstract void contentLoadFinalized(boolean success);
    
    ///////////////////////    
    // Protected METHODS //
    //////////////////////  
	/**
	 * Abstract method to update the content with its current attribute values:
	 * 
     * mTranslation
     * mRotationMatrix
     * mScale
     * mHyperlinkUrl
     * mWrapMode
	 */
    protected abstract void updateContentAttributes();
    
    /**
     * this is the draw callback that is invoked to render the content on 
     * top of the current frame. This gives the Model Pose and the OpenGL Projection
     * Matrix to renderer.
     * @param modelMatrix the Model Matrix for the item 
     * @param projectionMatrix the current Projection Matrix
     * @param index  the index of the texture color id to use.
     */
    protected abstract void drawWithItemPose(float[] modelMatrix, float[] projectionMatrix, int index);
    
    /**
     * The default does nothing; subclasses can override it to stop their own loading before the
     * task is cancelled.
     */
    protected void cancelContentLoad(){
    	return;
    }
    
    ////////////////////
    // ASYNC INTERFACE//
    ////////////////////    

    protected class LoadContentInBackground extends AsyncTask<DalteNixContent, Void, Boolean> { //Void is for ProgressBar
    	
        private DalteNixContent mDalteNixContent;
        
    	/**
         * Do the long-running work in here
         */
        @Override
        protected Boolean doInBackground(DalteNixContent... mDalteNixContent){

        	// Only the first argument is used; load() always passes exactly one content.
        	this.mDalteNixContent = mDalteNixContent[0]; 
        	try {
        		CLog.d("java loadContentNative refWidth:" + mReferenceWidth + ", refHeight = " + mReferenceHeigth + ", for content " + this.mDalteNixContent);
        		// The native load runs on the background thread. Any exception is logged and
        		// swallowed, so the caller is not told about a failure here.
        		this.mDalteNixContent.loadContentNative(mReferenceWidth, mReferenceHeigth, this.mDalteNixContent.mContentID);
        	} catch (Exception e){
        		CLog.e("Could not load content: " + e);
        	}
            // The result is always null and onPostExecute does nothing, so completion has to be
            // reported some other way, through the contentLoadFinalized callback.
            return null;
        }

        /**
         * This is called when doInBackground() is finished
         */
        @Override
        protected void onPostExecute(Boolean result) {}
    }
    
    ///////////////////
    // CONSTRUCTORS  //
    ///////////////////    
	
    public DalteNixContent(){
    	// The content registers itself for app events as soon as it is built. It stays registered
    	// until onAppFinish removes it.
    	AppEventForwarder.addAppEventListener(this);
    	mWrapMode = ContentWrapMode.WRAP_MODE_NONE;
        mStatus = ContentStatus.STATUS_NOT_READY;
        // Initialize all items to default values
        mRotationMatrix = new float[16];
        // The defaults give the identity pose: no rotation, unit scale, and the origin of the
        // reference image.
        Matrix.setIdentityM(mRotationMatrix, 0);
        mScale = new float[3];
        mScale[0] = mScale[1] = mScale[2] = 1.0f;
        mTranslation = new float[3];
        mTranslation[0] = mTranslation[1] = mTranslation[2] = 0;
        mAlpha = 1.0f;
        
        isAppInBg = false;
        // Each content created without JSON gets a fresh random UUID.
        mUUID = UUID.randomUUID().toString();
    }
    
    /**
     * Creates the content from its JSON description.
     * @param jo the JSON description of the content.
     * @throws CraftARSDKException 
     */
    public DalteNixContent(JSONObject jo) throws CraftARSDKException{
        AppEventForwarder.addAppEventListener(this);
        try {
            this.mId = jo.optString("id");
            this.mType = DalteNixContentBase.contentTypeFromJSON(jo);
            this.mHyperlinkUrl = jo.optString("hyperlink_url");
            this.mUUID = jo.optString("uuid");
            // An empty or missing "uuid" in the JSON falls back to a fresh random UUID, so every
            // content ends up with a non-empty identifier.
            mUUID = (mUUID != null && !mUUID.isEmpty()) ? mUUID : UUID.randomUUID().toString();
            mTranslation = UtilsTrackingContent.translationFromJSON(jo);
            float[] rotEuler = UtilsTrackingContent.rotationEulerFromJSON(jo);
            // When the JSON holds a rotation matrix it takes precedence over the Euler angles,
            // which are used only when no matrix is present.
            mRotationMatrix = UtilsTrackingContent.rotationMatrixFromJSON(jo);
            // Rotation matrix (4x4) is needed by our Native library, so if it is present , we use it.
            if (mRotationMatrix == null){
                mRotationMatrix = UtilsTrackingContent.rotationMatrixFromRotationEuler(rotEuler);
            }
            mScale = UtilsTrackingContent.scaleFromJSON(jo);
            mWrapMode = UtilsTrackingContent.wrapModeFromJSON(jo);
            // A missing "alpha" field defaults to 1.0, fully opaque.
            mAlpha = (float) jo.optDouble("alpha", 1.0);
        } catch (CraftARSDKException e1) {
            // forward Exception
            throw e1;
        } catch (Exception e) {
            CLog.e("Error parsing content from JSON object");
            e.printStackTrace();
        }
        mStatus = ContentStatus.STATUS_NOT_READY;
        isAppInBg = false;
    }
	
    //////////////////////    
	// GETTERS + SETTERS //
	//////////////////////    
    /**
    * Get the type of content.
    * This will return one of the content type
    * CONTENT_TYPE_IMAGE
    * or
    * CONTENT_TYPE_HIGHRES_IMAGE
    * or
    * CONTENT_TYPE_MODEL_3D
    * or 
    * CONTENT_TYPE_VIDEO_ON_PLANE
    * or 
    * CONTENT_TYPE_VIDEO_ON_SPHERE
    * @return the type of content.
    */
   public int getContentType(){
       return this.mType;
   }
    
   /**
    * Set the translation vector on this content.  This bypasses any translation information 
    * set in the remote server.
    * @param translation An array of floats (size 3) corresponding to the [x,y,z] coordinate.
    */
   public void setTranslation(float[] translation) {
       // The arrays are stored by reference, not copied. Later changes to the caller's array
       // affect this content, but they reach the native side only on the next
       // updateContentAttributes call.
       this.mTranslation = translation;
       updateContentAttributes();
   }
   /**
    * Get the translation vector for this content.
    * @return An array of floats (size 3) corresponding to the [x,y,z] coordinate.
    */
   public float[] getTranslation() {
       // The internal array itself is returned, so callers that modify it change the content state
       // without triggering an update.
       return this.mTranslation;
   }
   
   /**
    * Set the Rotation Matrix for this content.  This bypasses any rotation information 
    * set in the remote server.
    * @param rotationMatrix  an array of floats (size 16) corresponding to the rotation matrix.
    */
   public void setRotationMatrix(float[] rotationMatrix) {
       this.mRotationMatrix = rotationMatrix;
       updateContentAttributes();
   }
   
   /**
    * Get the RotationMatrix for this content.
    * @return  an array of floats (size 16) corresponding to the rotation matrix.
    */
   public float[] getRotationMatrix() {
       return this.mRotationMatrix;
   }
   
   /**
    * Set the scale vector for this content.  This bypasses any scaling information 
    * set in the remote server.
    * @param scaleVector An array of floats (size 3) corresponding to the the [x,y,z] scale. 
    */
   public void setScale(float[] scaleVector) {
       this.mScale = scaleVector;
       updateContentAttributes();
   }
   /**
    * Get the scale vector for this content.
    * @return An array of floats (size 3) corresponding to the current the [x,y,z] scale. 
    */
   public float[] getScale() {
       return this.mScale;
   }
   
   /**
    * Set the WrapMode for this content.  This bypasses any wrapping information 
    * set in the remote server.
    * @param wrapMode  can be any of the following <p>WRAP_MODE_NONE, 
    * <p>WRAP_MODE_SCALE_FILL,
    * <p>WRAP_MODE_ASPECT_FILL or 
    * <p>WRAP_MODE_ASPECT_FIT
    */
   public void setWrapMode(int wrapMode) {
       this.mWrapMode= wrapMode;
       updateContentAttributes();
   }
   
   /**
    * Gets the WrapMode for this content.
    * @return  can be any of the following <p>WRAP_MODE_NONE, 
    * <p>WRAP_MODE_SCALE_FILL,
    * <p>WRAP_MODE_ASPECT_FILL or 
    * <p>WRAP_MODE_ASPECT_FIT
    */
   public int getWrapMode() {
       return this.mWrapMode;
   }
   
   /**
    * Set the 'alpha opacity' value for this content.  This bypasses any alpha 
    * information set in the remote server.
    * @param alpha The alpha opacity value.
    * the value must be between 0.0f and 1.0f
    */
   public void setAlpha(float alpha) {
       this.mAlpha = alpha;
       updateContentAttributes();
   }
   
   /**
    * Get the current 'alpha opacity' value for this content.
    * @return The alpha opacity 
    * the value could be between 0.0f and 1.0f
    */
   public float getAlpha() {
       return this.mAlpha;
   }
   
   /**
    * Internal UUID corresponding to this content.
    */
   public String getUUID() {
       return mUUID;
   }
    
    ///////////////////    
    // PUBLIC METHODS //
    ///////////////////
   
   @Override
   void setDrawsOffTracking(boolean bShouldDraw) {
       mDrawsOffTracking = bShouldDraw;
   }
  
   private LoadContentInBackground mContentLoad;
   
    @SuppressLint("NewApi")
    void load(float referenceWidth, float referenceHeight, int contentID){
    	CLog.d("DalteNixContent " + this + " .load()");
        // The status is set to loading before the task starts. finalize() relies on this value to
        // decide whether a load may still be running and has to be cancelled.
        this.mStatus = ContentStatus.STATUS_LOADING;
    	this.mContentID = contentID;
    	
        // The reference size is kept in fields because LoadContentInBackground reads
        // mReferenceWidth and mReferenceHeigth from this outer instance, not from its parameters.
        this.mReferenceWidth = referenceWidth;
        this.mReferenceHeigth = referenceHeight;

        // API 10 and below take this branch; there plain execute() is used, and the task is
        // created and started on the UI thread through runOnUiThread.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1){
            final DalteNixContent self = this;
            CraftARSDK.Instance().getActivity().runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    mContentLoad = new LoadContentInBackground();
                    mContentLoad.execute(self);
                }
            });
        } else if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
            final DalteNixContent self = this;
            CraftARSDK.Instance().getActivity().runOnUiThread(new Runnable() {
                
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    mContentLoad = new LoadContentInBackground();
                    mContentLoad.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, self);
                }
            });
 
        } else {
            mContentLoad = new LoadContentInBackground();
            mContentLoad.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }
	}
    
    protected int getStatus() {
    	return mStatus;
    }
    
    public void update(){

    }
    
    @Override
    protected void finalize(){
    	// A running load is cancelled only while the status is still loading. cancel(true)
    	// interrupts the task, and get() blocks until it ends. mContentLoad is assigned on the UI
    	// thread on older APIs, so it can still be null if finalize runs before that Runnable has
    	// executed.
    	if (mStatus == ContentStatus.STATUS_LOADING){
    		cancelContentLoad();
    		mContentLoad.cancel(true);
    		try {
				// A cancelled task makes get() throw CancellationException, which neither catch
				// clause handles.
				mContentLoad.get();
			} catch (InterruptedException e) {
				CLog.e("Interrupted while waiting for load cancellation: " + e.getStackTrace());
			} catch (ExecutionException e) {
				CLog.d("Exception captured during content load cancellation" + e.getStackTrace());
			}
    	}
    }

    public void onDestroyedForOrientationChange() {
    }

    
    /**
     * Passing null replaces the no-op default, so later callbacks would receive a null listener.
     */
    public void setContentClickListener(DalteNixTouchEventInterface.OnContentClickListener listener){
        this.mClickListener = listener;
    }
    
    public void setContentTouchEventListener(DalteNixTouchEventInterface.OnTouchEventListener listener){
       	this.mTouchEventListener = listener;
    }
    
    
    /**
     * One runnable per event type is created with the instance and reused for every event instead
     * of being allocated on each touch.
     */
    TouchEventRunnables.TouchDownRunnable mTouchDownRunnable = new TouchEventRunnables.TouchDownRunnable(this);
    TouchEventRunnables.TouchUpRunnable mTouchUpRunnable = new TouchEventRunnables.TouchUpRunnable(this);
    TouchEventRunnables.TouchInRunnable mTouchInRunnable = new TouchEventRunnables.TouchInRunnable(this);
    TouchEventRunnables.TouchOutRunnable mTouchOutRunnable = new TouchEventRunnables.TouchOutRunnable(this);
    TouchEventRunnables.ClickRunnable mClickRunnable = new TouchEventRunnables.ClickRunnable(this);

    
    /**
     * Every listener callback is posted to the UI thread. A touch up posts the touch-up runnable
     * first and then the click runnable, so a click always follows its touch up. Unknown event
     * codes are ignored.
     */
    void setTouchEvent(int touchEvent) {
    	Activity a = CraftARSDK.Instance().getActivity();
    	switch (touchEvent){
    	case ContentTouchEvent.TOUCH_UP:
    		a.runOnUiThread(mTouchUpRunnable);
    		a.runOnUiThread(mClickRunnable);
    		break;
    	case ContentTouchEvent.TOUCH_DOWN:
    		a.runOnUiThread(mTouchDownRunnable);
    		break;
    	case ContentTouchEvent.TOUCH_IN:
    		a.runOnUiThread(mTouchInRunnable);
    		break;
    	case ContentTouchEvent.TOUCH_OUT:
    		a.runOnUiThread(mTouchOutRunnable);
    		break;
    	}
    }

	@Override
	public void setContentVersion(int ver) {
		// The version is applied only while the wrap mode is still none, so an explicit mode from
		// JSON or setWrapMode is never overwritten. Version 1 maps to REF_WIDTH and version 2 to
		// REF_WIDTH_FIXED; any other version leaves the mode unchanged but still pushes the
		// attributes.
		if(mWrapMode == DalteNixContent.ContentWrapMode.WRAP_MODE_NONE) {
			switch(ver) {
			case 1:
				mWrapMode = DalteNixContent.ContentWrapMode.WRAP_MODE_REF_WIDTH;
				break;
			case 2:
				mWrapMode = DalteNixContent.ContentWrapMode.WRAP_MODE_REF_WIDTH_FIXED;
				break;
			}
			updateContentAttributes();
		}
	}
	
	@Override
	public void onAppResume() {
		CLog.d("Content " + this + " onAppResume!");
		// The background flag is cleared before the native side is told about the resume.
		isAppInBg = false;
		onAppResumeNative();
	}
	
	@Override
	public void onAppPause() {
		isAppInBg = true;		
	}
	@Override
	public void onAppFinish() {
		// After this call the content no longer gets pause or resume events.
		AppEventForwarder.removeAppEventListener(this);
	}
    

}
