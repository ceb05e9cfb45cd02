// Stand-in for the camera/GL framework's GL view of the camera picture: a GLSurfaceView with no renderer set.
package cc.midevia;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class OFGLCameraView extends GLSurfaceView {
    public OFGLCameraView(Context context) {
        super(context);
    }

    public OFGLCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void disableOFTouchEvents() {
    }

    public void enableTouchEvents(OFGestureListener listener) {
    }
}
