// Stand-in for the AR SDK's camera handle: restarting capture asks the camera thread again.
package com.daltenix;

public class DalteNixCamera {
    public void restartCapture() {
        CameraThread.Instance(DalteNixGenericSDK.context).startCapture();
    }
}
