// Stand-in for the native tracking engine and its JNI wrapper (src's Tracking.java, left out): keeps the added patterns in a list once the camera is set up; it finds no pose, so no pattern is ever detected.
package com.daltenix;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;

class Tracking {
    static Context mContext;
    static Tracking instance = null;
    private final ArrayList<PatternInfo> mPatterns = new ArrayList<PatternInfo>();
    private boolean mCameraReady = false;
    private boolean mTracking = false;
    private int mNextPatternID = 0;

    static Tracking Instance() {
        if (instance == null) {
            instance = new Tracking();
        }
        return instance;
    }

    void setContext(Context context) {
        mContext = context;
    }

    void setupCamera(int width, int height) {
        mCameraReady = true;
    }

    float checkImageQuality(byte[] imageData, int width, int height) {
        return 0f;
    }

    void setValidationKey(String pemString) {
    }

    Pair<DalteNixError, PatternInfo> addPattern(byte[] image) {
        if (!mCameraReady) {
            return new Pair<DalteNixError, PatternInfo>(new DalteNixError(
                    DalteNixError.ERROR_CODES.DALTENIX_ITEM_AR_ERROR_INTERNAL, "Tracking not ready"), null);
        }
        PatternInfo pi = new PatternInfo(mNextPatternID++);
        mPatterns.add(pi);
        return new Pair<DalteNixError, PatternInfo>(null, pi);
    }

    boolean removePattern(int patternID) {
        for (PatternInfo pi : mPatterns) {
            if (pi.getPatternID() == patternID) {
                return mPatterns.remove(pi);
            }
        }
        return false;
    }

    void removeAllPatterns() {
        mPatterns.clear();
    }

    boolean startTracking() {
        if (mTracking) {
            return false;
        }
        mTracking = true;
        return true;
    }

    boolean stopTracking() {
        if (!mTracking) {
            return false;
        }
        mTracking = false;
        return true;
    }

    boolean isTracking() {
        return mTracking;
    }

    boolean updatePatternInfo(PatternInfo pInfo) {
        return mPatterns.contains(pInfo);
    }

    void processFrame(byte[] imageData) {
    }
}
