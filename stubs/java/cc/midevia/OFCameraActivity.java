// Stand-in for the camera/GL framework's camera activity callback.
package cc.midevia;

public interface OFCameraActivity {
    void onCameraOpenFailed();
}
