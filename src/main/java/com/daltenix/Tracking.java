package com.daltenix;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class that performs tracking.
 */
class Tracking {
  private class TrackingInternalErrors {
    final static int ERROR_ADDING_REFERENCE = -1;
    final static int ERROR_MAX_REF_EXCEEDED = -2;
    final static int ERROR_TRACKING_NOT_READY = -3;
    final static int ERROR_VALIDATION = -4;
  }

  static final String TAG = "DalteNixTracking";
  static Context mContext;
  private boolean mTracking = false;
  private ArrayList<PatternInfo> mPatterns = new ArrayList<PatternInfo>();

  static Tracking instance = null;

  boolean initialized = false;

  private native void setupCameraNative(final int width, final int height);

  private native int addReferenceNative(final byte[] imageData, final long length);

  private native boolean clearTrackingNative();

  private native boolean startTrackingNative();

  private native boolean stopTrackingNative();

  private native void initNative();

  private native void processFrameNative(final byte[] imagedata);

  private native int setPatternInfoDimensions(PatternInfo patternInfo, int patternID);

  private native boolean updatePatternInfoNative(PatternInfo patternInfo, int patternID);

  private native float checkImageQualityNative(byte[] imageData, int width, int height);

  private native void setupValidationNative(String validationKey);

  private native boolean removeReferenceNative(int patternID);

  static {
    System.loadLibrary("DalteNixTracking");
  }

  private Tracking() {
  }

  /**
   * Singleton instance
   * 
   * @return Tracking instance
   */
  public static Tracking Instance() {
    // Lazy creation without synchronization; initNative runs once, right after the first instance
    // is built.
    if (null == instance) {
      instance = new Tracking();
      instance.initNative();
    }
    return instance;
  }

  /**
   * Setup camera specific parameters
   * 
   * @param width
   *          Width of the images
   * @param height
   *          Height of the images
   */
  public void setupCamera(int width, int height) {
    setupCameraNative(width, height);
  }

  /**
   * Set application context
   */
  public void setContext(Context context) {
    mContext = context;
  }

  /**
   * Get list of available patterns
   * 
   * @return ArrayList of PatternInfo objects
   */
  public ArrayList<PatternInfo> getPatterns() {
    // Returns the internal list itself, so changes by the caller alter the tracked set seen by
    // removePattern.
    return mPatterns;
  }

  /**
   * Check the quality of the passed image
   * 
   * @param imageData
   *          Image data
   * @param width
   *          Width of the image
   * @param height
   *          Height of the image
   * @return Quality value computed by the native tracker
   */
  public float checkImageQuality(byte[] imageData, int width, int height) {
    return checkImageQualityNative(imageData, width, height);
  }

  /**
   * Set Validation key
   * 
   * @param pemString
   *          The contents of the key must be a string in PEM format
   */
  public void setValidationKey(String pemString) {
    // Carriage returns are removed first so the BEGIN marker followed by "\n" matches for files
    // with CRLF line endings; the END marker is removed without its trailing newline.
    String trimmedPem = pemString
        .replaceAll("\r", "")
        .replace("-----BEGIN PUBLIC KEY-----\n", "")
        .replace("-----END PUBLIC KEY-----", "");
    setupValidationNative(trimmedPem);
  }

  /**
   * Add reference image
   * 
   * @param image
   *          Reference image data
   * @return Pair with an error, or with the added PatternInfo on success
   */
  public Pair<DalteNixError, PatternInfo> addPattern(byte[] image) {
    // image must not be null; its length is passed as the byte count.
    int id = addReferenceNative(image, image.length);
    // Native add returns a non-negative pattern id on success and a negative
    // TrackingInternalErrors code on failure; ERROR_ADDING_REFERENCE and any unknown code fall to
    // the default case.
    if (0 > id) {
      DalteNixError dalteNixError = null;
      switch (id) {
        case TrackingInternalErrors.ERROR_MAX_REF_EXCEEDED:
          dalteNixError = new DalteNixError(
              DalteNixError.ERROR_CODES.DALTENIX_ITEM_AR_ERROR_LIMIT_EXCEEDED,
              "Limit of simultaneous AR items reached.");
          break;
        case TrackingInternalErrors.ERROR_TRACKING_NOT_READY:
          dalteNixError = new DalteNixError(
              DalteNixError.ERROR_CODES.DALTENIX_ITEM_AR_ERROR_INTERNAL, "Tracking not ready");
          break;
        case TrackingInternalErrors.ERROR_VALIDATION:
          dalteNixError = new DalteNixError(
              DalteNixError.ERROR_CODES.DALTENIX_ITEM_AR_ERROR_WRONG_LICENSE,
              "Error in license validation");
          break;
        default:
          dalteNixError = new DalteNixError(
              DalteNixError.ERROR_CODES.DALTENIX_ITEM_AR_ERROR_INTERNAL, "Error adding item");
          break;
      }
      return new Pair<DalteNixError, PatternInfo>(dalteNixError, null);
    }
    // The pattern is stored before its dimensions are filled in natively, so the list holds the
    // same PatternInfo object the native call updates.
    PatternInfo pi = new PatternInfo(id);
    mPatterns.add(pi);
    setPatternInfoDimensions(pi, id);
    return new Pair<DalteNixError, PatternInfo>(null, pi);
  }

  /**
   * Remove reference image
   * 
   * @param patternID
   *          Pattern id to be removed
   * @return true if the pattern was found and removed
   */
  public boolean removePattern(int patternID) {
    // Find pattern in the mPatterns list
    PatternInfo patternInfo = null;
    for (PatternInfo pi : mPatterns) {
      if (pi.getPatternID() == patternID) {
        patternInfo = pi;
        break;
      }
    }
    if (null == patternInfo)
      return false;
    // The Java list changes only after the native side confirms removal, so a failed native call
    // leaves both sides holding the pattern.
    if (false == removeReferenceNative(patternID))
      return false;
    mPatterns.remove(patternInfo);
    return true;
  }

  /**
   * Remove all added reference images
   */
  public void removeAllPatterns() {
    // The native result is ignored; the Java list is cleared even if native clearing fails.
    clearTrackingNative();
    mPatterns.clear();
  }

  /**
   * Start processing frames
   * 
   * @return true if success.
   */
  public boolean startTracking() {
    // Starting twice returns false rather than restarting; mTracking takes the native result, so a
    // failed start leaves it false.
    if (mTracking)
      return false;
    mTracking = startTrackingNative();
    return mTracking;
  }

  /**
   * Stop processing frames
   * 
   * @return true if success.
   */
  public boolean stopTracking() {
    if (!mTracking)
      return false;
    // mTracking stays true when the native stop fails, so a later stopTracking can retry.
    boolean done = stopTrackingNative();
    if (done)
      mTracking = false;
    return done;
  }

  /**
   * Check if tracking
   * 
   * @return true or false
   */
  public boolean isTracking() {
    return mTracking;
  }

  /**
   * Update the previously added pattern properties.
   * 
   * @param pInfo
   *          PatternInfo object
   * @return result of the native update
   */
  public boolean updatePatternInfo(PatternInfo pInfo) {
    return updatePatternInfoNative(pInfo, pInfo.getPatternID());
  }

  /**
   * Process frame, only while tracking
   * 
   * @param imageData
   *          Frame image data
   */
  public void processFrame(byte[] imageData) {
    // Frames that arrive while not tracking are dropped without reaching the native tracker.
    if (mTracking) {
      processFrameNative(imageData);
    }
  }
}
