package com.daltenix;

import android.opengl.Matrix;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Item for Augmented Reality. This item holds the contents that can draw in the scene
 */
public class DalteNixItemAR extends DalteNixItem {
	/**
	 * Tracking payload handed to the tracker: publicKey comes from the collection and data holds
	 * the raw tracking bytes, read from a local file or decoded from the item JSON.
	 */
	class TrackingData {
		String publicKey;
		byte[] data;
	}

	private TrackingData mTrackingData;
	private PatternInfo mPatternInfo;
	private float[] mRotationMatrix;
	private ArrayList<DalteNixContentBase> mContents = new ArrayList<DalteNixContentBase>();
	private Quaternion mRotation = new Quaternion(0,0,0,1);
	private Vector3 mTranslation = new Vector3(0,0,0);
	private JSONObject mJSONContents;
	private int mContentsVersion;
	
	boolean mDrawsOffTracking = false;

	public DalteNixItemAR(DalteNixCollection collection, JSONObject jsonItem) {
		super(collection, jsonItem);
		
		mTrackingData = new TrackingData();
		mTrackingData.publicKey = collection.getPublicKey();
		
		String localPath = collection.getLocalPath();
		// A non-null local path means an offline collection, so the tracking bytes are read from
		// "<localPath>/<uuid>.ctf" instead of the JSON.
		if (localPath != null) {
			//Offline
			try {
				String itemUuid = jsonItem.getString("uuid");
				CLog.d("Creating offline ARItem");
				String path = localPath+"/"+itemUuid+".ctf";
				File file = new File(path);
	            // The file length is cast to int, so the buffer size and a single read assume the
	            // file fits in one array.
	            int size = (int) file.length();
	            byte[] bytes = new byte[size];
	            FileInputStream fileInputStream = new FileInputStream(path);
	            fileInputStream.read(bytes);
	            fileInputStream.close();
	            mTrackingData.data = bytes;
			} catch (Exception ex) {
				ex.printStackTrace();
				// On any failure the constructor returns early, leaving data null and the
				// contents, JSON contents and rotation matrix unset.
				return;
			}
		} else {
			try {
				String stringData = jsonItem.getString("tracking");
				// Online items carry the tracking bytes Base64-encoded in the "tracking" field.
				mTrackingData.data = Base64.decode(stringData, Base64.DEFAULT);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
		}
		
		mContents = new ArrayList<DalteNixContentBase>();

		mJSONContents = jsonItem.optJSONObject("content");
		
		//initialze rotationMatrix to identity
		mRotationMatrix = new float[16];
		Matrix.setIdentityM(mRotationMatrix, 0);
	}
	
	public void instantiateContents() {
		if(mJSONContents != null) {
			try {
				populateContents(mJSONContents);
			} catch (CraftARSDKException e) {
				e.printStackTrace();
			}
		}
	}
	
	public TrackingData getTrackingData(){
		return mTrackingData;
	}

	/**
	 * removes a content from this item.
	 */
	public void removeContent(DalteNixContentBase content) {
		content.trackingLost();
		content.clearContentResources();
		mContents.remove(content);
	}

	/**
	 * Remove all the content of this item. 
	 */
	public void clearContents() {
		synchronized (this) {
			for (DalteNixContentBase content : mContents) {
				content.trackingLost();
				content.clearContentResources();
			}
			mContents.clear();
		}
	}

	/**
	 * An updated list of DalteNixContent
	 */
	public synchronized ArrayList<DalteNixContentBase> getContents() {
		// Returns a shallow copy so callers can iterate while contents are added or removed; the
		// content objects themselves are shared.
		return (ArrayList<DalteNixContentBase>) mContents.clone();
	}

	/**
	 * add a content to this item.
	 */
	public void addContent(DalteNixContentBase content) {
		mContents.add(content);
	}
	
	public boolean isTracked(){
		if(mPatternInfo == null){
			return false;
		}
		return ((mPatternInfo.getPatternStatus() == PatternInfo.PATTERN_STATUS.DETECTED) || (mPatternInfo.getPatternStatus() == PatternInfo.PATTERN_STATUS.TRACKED));
	}

	void setPatternInfo(PatternInfo patternInfo) {
		mPatternInfo = patternInfo;
	}

	/**
	 * Get the PatternInfo of this item.
	 */
	PatternInfo getPatternInfo() {
		return mPatternInfo;
	}

	/**
	 * The reference width of the pattern, or 0 if there is no pattern info.
	 */
	int getReferenceWidth() {
		int width = 0;
		if (mPatternInfo != null) {
			width = mPatternInfo.getPatternWidth();
		}
		return width;
	}

	/**
	 * The reference height of the pattern, or 0 if there is no pattern info.
	 */
	int getReferenceHeight() {
		int height = 0;
		if (mPatternInfo != null) {
			height = mPatternInfo.getPatternHeight();
		}
		return height;
	}
	
	/**
	 * Set a rotation matrix to be applied to the item
	 */
	public void setRotationMatrix(float[] rotationMatrix) {
		if(rotationMatrix.length != 16){
			 throw new RuntimeException(new Exception("The rotation matrix should be 4x4"));
		}
		// Only the bottom row must be 0,0,0,1; the upper 3x3 is not checked for being a pure
		// rotation.
		if((rotationMatrix[12] != 0) || (rotationMatrix[13] != 0) || (rotationMatrix[14] != 0) || (rotationMatrix[15] != 1)){
			 throw new RuntimeException(new Exception("The rotation matrix should be homogeneous"));
		}
		mRotationMatrix = rotationMatrix;
		// Keeps the quaternion in step with the matrix so both views of the rotation agree.
		mRotation = new Quaternion(mRotationMatrix);
	}
	
	/**
	 * Get the rotation matrix
	 * @return The 4x4 rotation matrix of the item
	 */
	public float[] getRotationMatrix() {
		return mRotationMatrix;
	}

	/**
	 * Set a translation that will be applied to all the DalteNixItems content
	 */
	public void setTranslation(float x, float y, float z) {
		mTranslation = new Vector3(x, y, z);
	}

	/**
	 * Get the translation in the form of a float[] that is applied to the item
	 * @return The translation applied to this Item
	 */
	public float[] getTranslation() {
		return mTranslation.toFloatArray();
	}

	void setItemTranslation(Vector3 translation) {
		mTranslation = translation;
	}

	void setItemRotation(Quaternion rotation) {
		mRotation = rotation;
		// The matrix is rebuilt from the quaternion to keep the two representations consistent.
		mRotationMatrix = rotation.toRotationMatrixFloat();
	}

	Quaternion getItemRotation() {
		return mRotation;
	}

	Vector3 getItemTranslation() {
		return mTranslation;
	}
	
	/**
	 * @return Whether or not to draw the content when the tracking of this item is lost
	 */
	public boolean drawsOffTracking() {
		return mDrawsOffTracking;
	}
	
	/**
	 * Sets whether the item will keep drawing the content when the tracking of this is lost
	 * @param drawsOffTracking - Draw the content after the tracking is lost or not
	 */
	public void setDrawOffTracking(boolean drawsOffTracking) {
		// Applies the flag to contents present now; contents added later are not updated here.
		for (DalteNixContentBase content : mContents) {
			content.setDrawsOffTracking(drawsOffTracking);
		}
		mDrawsOffTracking = drawsOffTracking;
	}
	
	@Override
	protected void trackingStarted() {
		CLog.d("trackingStarted in item:"+getItemName());
		// Iterates over a copy so a content can change the item's list during its callback.
		for (DalteNixContentBase content : (ArrayList<DalteNixContentBase>) mContents.clone()) {
			content.trackingStarted();
		}
	}

	@Override
	protected void trackingLost() {
		CLog.d("trackingLost in item:"+getItemName());
		// Marks the pattern NOT_FOUND first, so isTracked() returns false during the content
		// callbacks.
		mPatternInfo.setPatternStatus(PatternInfo.PATTERN_STATUS.NOT_FOUND);
		for (DalteNixContentBase content : (ArrayList<DalteNixContentBase>) mContents.clone()) {
			content.trackingLost();
		}
	}
	
	private void populateContents(JSONObject jsonItem) throws CraftARSDKException {
		// A missing "version" is reported as -1 and rejected.
		mContentsVersion = jsonItem.optInt("version", -1);
	    if (mContentsVersion == -1){
	        throw new CraftARSDKException(1, "Contents version missing");
	    }

	    switch(mContentsVersion) {
	        case 1:
	            CLog.w("Content version 1 will be deprecated soon. Update your contents to the new version");
	            break;
	        case 2:
	            break;
	        default:
	            CLog.w("Content version mismatch.");
	            // Unknown versions fall back to version 2 and read "contents_v2".
	            mContentsVersion = 2;
	            break;
	    }

		JSONArray jsonContents = null;
	    if (mContentsVersion == 1) {
		    jsonContents = jsonItem.optJSONArray("contents");
		} else {
			// For version 2 the key is "contents_v2".
			jsonContents = jsonItem.optJSONArray("contents_v".concat(String.valueOf(mContentsVersion)));
		}
		
		// If the array key is absent, optJSONArray returns null and no contents are loaded.
		if (jsonContents == null) {
			CLog.w("Contents array missing for item " + getItemName());
			return;
		}
		for (int i = 0; i < jsonContents.length(); i++) {
			try {
				DalteNixContentBase content = DalteNixContentFactoryBase.createContent(jsonContents.optJSONObject(i));
				content.setContentVersion(mContentsVersion);
				mContents.add(content);
			} catch (CraftARSDKException e) {
				// An invalid entry is logged and skipped, so the other contents still load.
				CLog.e("Invalid content for item " + getItemName() + ": " + e.getMessage());
			}
		}
	}
}
