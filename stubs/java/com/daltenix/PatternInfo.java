// Stand-in for the tracking engine's pattern record, which its native side fills: id, status, size and pose.
package com.daltenix;

class PatternInfo {
    enum PATTERN_STATUS { NOT_FOUND, DETECTED, TRACKED }

    private final int mPatternID;
    private PATTERN_STATUS mStatus = PATTERN_STATUS.NOT_FOUND;
    int mWidth, mHeight;
    Vector3 mPosition = new Vector3(0, 0, 0);
    Quaternion mRotation = new Quaternion(0, 0, 0, 1);

    PatternInfo(int id) {
        mPatternID = id;
    }

    int getPatternID() {
        return mPatternID;
    }

    PATTERN_STATUS getPatternStatus() {
        return mStatus;
    }

    void setPatternStatus(PATTERN_STATUS status) {
        mStatus = status;
    }

    int getPatternWidth() {
        return mWidth;
    }

    int getPatternHeight() {
        return mHeight;
    }

    Vector3 get3DPosition() {
        return mPosition;
    }

    Quaternion getRotationQuaternion() {
        return mRotation;
    }
}
