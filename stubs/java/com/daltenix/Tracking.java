// Stand-in for the native tracking engine and its JNI wrapper (src's Tracking.java, left out): it cannot validate an item's signed licence, so it accepts no pattern and detects nothing.
package com.daltenix;

import android.content.Context;
import android.util.Pair;

class Tracking {
    static Context mContext;
    static Tracking instance = null;
    private boolean mTracking = false;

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
    }

    float checkImageQuality(byte[] imageData, int width, int height) {
        return 0f;
    }

    void setValidationKey(String pemString) {
    }

    Pair<DalteNixError, PatternInfo> addPattern(byte[] image) {
        return new Pair<DalteNixError, PatternInfo>(new DalteNixError(
                DalteNixError.ERROR_CODES.DALTENIX_ITEM_AR_ERROR_INTERNAL, "Tracking not ready"), null);
    }

    boolean removePattern(int patternID) {
        return false;
    }

    void removeAllPatterns() {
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
        return false;
    }

    void processFrame(byte[] imageData) {
    }
}
