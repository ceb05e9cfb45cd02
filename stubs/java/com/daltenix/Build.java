// Stand-in for the AR SDK's build flags and setup: takes the app context from the camera framework.
package com.daltenix;

import cc.midevia.OFAndroid;

class Build {
    static boolean processTrackingFrameImmediately = true;

    static void setup() {
        DalteNixGenericSDK.context = OFAndroid.getContext();
    }
}
