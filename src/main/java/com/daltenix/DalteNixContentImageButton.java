/*
 * Wraps a native image-button content that has a normal and a pressed image path. Java keeps the
 * two paths, while drawing, updates, attribute changes and touch events are passed to native
 * methods that work on the object whose pointer createNativeButtonContent returns. Both
 * constructors assign the paths before that native call. The JSON constructor also resolves
 * relative media paths and installs a click listener that opens the content's hyperlink. finalize
 * releases the native object.
 */
package com.daltenix;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

public class DalteNixContentImageButton extends DalteNixContent {

	protected String mButtonUri;
	protected String mButtonPressedUri;

	/**
	 * Unlike the JSON constructor, this one neither validates the paths nor resolves
	 * media-relative paths against the collections root.
	 */
	public DalteNixContentImageButton(String buttonUri, String buttonPressedUri){
		mButtonUri = buttonUri;
		mButtonPressedUri = buttonPressedUri;
		mType = 3;
		mNativeContentPtr = createNativeButtonContent();
	}


	public DalteNixContentImageButton(JSONObject initObj) throws CraftARSDKException{
		super(initObj);
		mButtonUri = initObj.optString("button_url");
		mButtonPressedUri = initObj.optString("button_pressed_url");

		// optString yields an empty string for a missing key, so this one check rejects a content
		// where either URL is absent or empty.
		if( mButtonUri.length()<=0 ||  mButtonPressedUri.length()<=0 )
			throw new CraftARSDKException(0, "Missing button_url or button_pressed_url on Button content");

		// A path like media/btn.png becomes collectionsRoot + "/media/btn.png"; values that do not
		// start with media are kept as given.
		if(mButtonUri.startsWith("media"))
			mButtonUri = DalteNixOnDeviceCollectionManager.Instance().collectionsRoot+"/"+mButtonUri;
		if(mButtonPressedUri.startsWith("media"))
			mButtonPressedUri = DalteNixOnDeviceCollectionManager.Instance().collectionsRoot+"/"+mButtonPressedUri;

		mNativeContentPtr = createNativeButtonContent();
		setContentClickListener(new DalteNixTouchEventInterface.OnContentClickListener() {
			@Override
			public void onClick(DalteNixContent content) {
				if(content.mHyperlinkUrl.length()<=0)
					return;
				Uri uri;
				if(content.mHyperlinkUrl.startsWith("http://") || content.mHyperlinkUrl.startsWith("https://"))   
					uri = Uri.parse(content.mHyperlinkUrl);
				else
					uri = Uri.parse("http://"+content.mHyperlinkUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// With no activity available the click is dropped without error.
				if(CraftARSDK.Instance().getActivity()!=null)
					CraftARSDK.Instance().getActivity().startActivity(intent);
			}
		});
	}

	@Override
	protected void drawWithItemPose(float[] mvMatrix, float[] projMatrix, int collectionID) {
		drawNativeButtonContentWithItemPose(mvMatrix, projMatrix, collectionID);
	}

	@Override
	protected void finalize()
	{
		// Zeroing the pointer after destroying keeps the native destroy from running twice.
		if (mNativeContentPtr!=0) {
			destroyNativeButtonContent();
			mNativeContentPtr =0;
		}
	}

	@Override
	void setTouchEvent(int event) {
		// Native touch state is updated before the base class handles the same event.
		setNativeTouchEvent(event);
		super.setTouchEvent(event);
	}

	@Override
	protected void contentLoadFinalized(boolean success) {
		// STATUS_READY marks a finished load and STATUS_ERROR a failed one; the same codes are used by the video
		// content.
		mStatus = success ? ContentStatus.STATUS_READY : ContentStatus.STATUS_ERROR;
	}

	@Override
	protected void updateContentAttributes() {
		updateNativeContentImageButtonAttribs();
	}
	
	@Override
	public void update() {
		updateNativeImageButtonContent();
	}

	private native long createNativeButtonContent();
	private native void destroyNativeButtonContent();
	private native void updateNativeImageButtonContent();
	private native void updateNativeContentImageButtonAttribs();
	private native void drawNativeButtonContentWithItemPose(float[] mvMatrix, float[] projMatrix, int collectionID);
	private native void setNativeTouchEvent(int event);
}
