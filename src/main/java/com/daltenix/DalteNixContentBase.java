package com.daltenix;

import org.json.JSONObject;

/**
 *  Class used to define content that can be retrieved from a visual search or a local image tracker.
 */
public class DalteNixContentBase{

	/**
	 * Class used to define the different types of content available so far.
	 */
	public class ContentType{
		/**
		 * Used for image content.
		 */
		static public final int CONTENT_TYPE_IMAGE = 0;

		/**
		 * Used for video content.
		 */
		static public final int CONTENT_TYPE_VIDEO = 1;

		/**
		 * Used for 3D model content.
		 */
		static public final int CONTENT_TYPE_3DMODEL = 2;

		/**
		 * Used for image button content.
		 */
		static public final int CONTENT_TYPE_IMAGE_BUTTON = 3;

		/**
		 * Used for Unity content.
		 */
		static public final int CONTENT_TYPE_UNITY_CONTENT = 4;				
	}

	/**
	 * String values of the JSON "type" field, each mapped to a ContentType constant by
	 * contentTypeFromJSON.
	 */
	public class ContentTypeName{
		
		public static final String CONTENT_IMAGE = "image";
		public static final String CONTENT_VIDEO = "video";
		public static final String CONTENT_3D_MODEL = "3dmodel";
		public static final String CONTENT_IMAGE_BUTTON = "image_button";
		public static final String CONTENT_UNITY_CONTENT = "unity_content";
		
	}
	

	/**
	 * Sets the version of the contents. Does nothing by default.
	 */
	public void setContentVersion(int version) {
	}
	/**
	 * Retrieves a content type identifier corresponding to a content's JSON object.
	 * @param serialisedContent a JSON Object ({@link JSONObject}) describing the content that requires
	 *		  a content type. A CraftARSDKException exception ({@link CraftARSDKException}) is
	 *		  thrown elsewise.
	 * @return one of the possible content types {@link ContentType}.
	 */
	static public int contentTypeFromJSON(JSONObject serialisedContent) throws CraftARSDKException {
		// A missing type reads as the empty string, which matches no name and throws.
		String mime = serialisedContent.optString("type","");

		if (mime.equals(ContentTypeName.CONTENT_IMAGE)) {
			return ContentType.CONTENT_TYPE_IMAGE;
		} else if (mime.equals(ContentTypeName.CONTENT_VIDEO)) {
			return ContentType.CONTENT_TYPE_VIDEO;
		} else if (mime.equals(ContentTypeName.CONTENT_IMAGE_BUTTON)) {
			return ContentType.CONTENT_TYPE_IMAGE_BUTTON;
		} else if (mime.equals(ContentTypeName.CONTENT_3D_MODEL)) {
			return ContentType.CONTENT_TYPE_3DMODEL;
		} else if (mime.equals(ContentTypeName.CONTENT_UNITY_CONTENT)) {
			return ContentType.CONTENT_TYPE_UNITY_CONTENT;
		}
		// Matching is exact and case-sensitive, so "Image" is rejected.
		throw new CraftARSDKException(0, "Unrecognised type for content: "+mime);
	}

	/*** Clear all resources for all content kinds (release any memory that the content
	 * has allocated). Content should not be used after that call (could result in a crash)
     */
	protected void clearContentResources() {};

	/**
	 * No-op hook that subclasses override.
	 */
	void setDrawsOffTracking(boolean val) {};
    
    protected void trackingStarted() {};
    
    protected void trackingLost() {};

}
