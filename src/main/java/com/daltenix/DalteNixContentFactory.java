/*
 * Builds the concrete content object for a JSON description by reading its type through
 * contentTypeFromJSON and calling the matching constructor. Image, video, 3D model and image
 * button types are handled. The unity_content type is recognised by contentTypeFromJSON but falls
 * into the default branch here, which throws. Any exception from the 3D model constructor,
 * including runtime ones, is rewrapped as CraftARSDKException carrying its message.
 */
package com.daltenix;

import org.json.JSONObject;

public class DalteNixContentFactory extends DalteNixContentFactoryBase{
	private final static String TAG = "DalteNixTrackingContentFactory";
	
	@Override
	protected DalteNixContent contentFromJSONObject(JSONObject serialisedContent) throws CraftARSDKException {
		CLog.v(TAG, "Creating AR content");
		DalteNixContent content = null;
	    int serialisedType = DalteNixContentBase.contentTypeFromJSON(serialisedContent);
	    switch(serialisedType) {
		case DalteNixContentBase.ContentType.CONTENT_TYPE_IMAGE:
			CLog.v(TAG, "Creating DalteNixContentImage content");
			content = new DalteNixContentImage(serialisedContent);
			break;
		case DalteNixContentBase.ContentType.CONTENT_TYPE_VIDEO:
			CLog.v(TAG, "Creating DalteNixContentVideo content");
			content = new DalteNixContentVideo(serialisedContent);
			break;
		case DalteNixContentBase.ContentType.CONTENT_TYPE_3DMODEL:
			try {
				CLog.v(TAG, "Creating DalteNixContent3dmodel content");
				content = new DalteNixContent3dmodel(serialisedContent);
			} catch (Exception e) {
				throw new CraftARSDKException(0, "Unable to create 3dmodel content : " + e.getMessage());
			}
			break;
		case DalteNixContentBase.ContentType.CONTENT_TYPE_IMAGE_BUTTON:
			CLog.v(TAG, "Creating DalteNixContentImageButton content");
			content = new DalteNixContentImageButton(serialisedContent);
			break;
		default:
			CLog.v(TAG, "Creating contentFromJSONObject, unknown content type");
			throw new CraftARSDKException(0, "Unknown content type");
		}
		return content;
	}
}
