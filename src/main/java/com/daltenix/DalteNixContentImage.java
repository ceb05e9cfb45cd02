package com.daltenix;

import org.json.JSONObject;

/**
* Class used to handle constructs of the type DalteNixContentImage.
*
*/
public class DalteNixContentImage extends DalteNixContent{

	//Native calls
	private native long createNativeImageContent();
	private native void destroyNativeImageContent();
	private native void drawNativeImageContentWithItemPose(float[] gl_matrix, float[] projection_matrix, int width);
	private native void updateNativeImageContent();
	private native void setNativeTouchEvent(int tpe);
	private native void updateNativeContentImageAttribs();
	
    protected String mImageUri;
       

	/***
	 * Create a DalteNixContentImage using an url to an image.
	 */
	public DalteNixContentImage(String url) {
		mImageUri = url;
		mType = ContentType.CONTENT_TYPE_IMAGE;
		mNativeContentPtr = createNativeImageContent();
	}
	
	/***
	 * Create a DalteNixContentImage using a JSONObject describing the image.
	 */
	public DalteNixContentImage(JSONObject serialisedContent) throws CraftARSDKException{
		super(serialisedContent);
		mImageUri = serialisedContent.optString("image_url");
		// A missing image_url reads as the empty string and is rejected.
		if (mImageUri.length() <= 0) {
			throw new CraftARSDKException(0, "Image content has no image_url field");
		}
		
		// Collection-relative paths are resolved under the collection root, as for 3D models.
		if (mImageUri.startsWith("media")) {
			mImageUri = DalteNixOnDeviceCollectionManager.Instance().collectionsRoot + "/" + mImageUri;
		}
		
		mNativeContentPtr = createNativeImageContent();
	}
	
	/**
	 * Draws the image content.
	 * @param  gl_matrix a 4x4 matrix describing the pose of the image
	 *         in homogeneous coordinates (in the reference frame of the image pattern)
	 */
	@Override
	protected void drawWithItemPose(float[] gl_matrix, float[] projection_matrix, int width) {
		drawNativeImageContentWithItemPose(gl_matrix, projection_matrix, width);
	}
	
	@Override
	public void update() {
		updateNativeImageContent();
	}

	@Override
	protected void finalize() {
		if (mNativeContentPtr != 0){
			destroyNativeImageContent();
			mNativeContentPtr = 0;
		}
	}
    
	@Override
	void setTouchEvent(int value){
		setNativeTouchEvent(value);
		super.setTouchEvent(value);
	}

	@Override
	protected void contentLoadFinalized(boolean succesful) {
		// STATUS_READY means loaded and STATUS_ERROR means failed. Unlike the 3D model, no handler is notified.
		mStatus = succesful ? ContentStatus.STATUS_READY : ContentStatus.STATUS_ERROR;
	}

	@Override
	protected void updateContentAttributes(){
		updateNativeContentImageAttribs();
	}

	
}
