// Stand-in for the AR SDK's camera capture thread: on a capture request it checks that a camera opens, reads its preview size and reports the preview as started, or reports that the camera cannot be opened; it delivers no frames.
package com.daltenix;

import android.content.Context;
import android.hardware.Camera;
import android.os.HandlerThread;

class CameraThread extends HandlerThread {
    interface OnCameraClosedListener {
        void onCameraClosed();
    }

    private static CameraThread instance;
    private VideoCaptureConsumerHub mConsumer;
    private OnCameraClosedListener mClosedListener;

    private CameraThread() {
        super("CameraThread");
        setDaemon(true);
    }

    static synchronized CameraThread Instance(Context context) {
        if (instance == null) {
            instance = new CameraThread();
        }
        return instance;
    }

    void setVideoCaptureConsumer(VideoCaptureConsumerHub consumer) {
        mConsumer = consumer;
    }

    void setOnCameraClosedListener(OnCameraClosedListener listener) {
        mClosedListener = listener;
    }

    void startCapture() {
        if (mConsumer == null) {
            return;
        }
        Camera.Size size;
        try {
            if (Camera.getNumberOfCameras() == 0) {
                throw new RuntimeException("no camera");
            }
            Camera camera = Camera.open(0);
            size = camera.getParameters().getPreviewSize();
            camera.release();
        } catch (RuntimeException e) {
            CLog.e("Camera could not be opened: " + e.getMessage());
            mConsumer.onCameraOpenFailed();
            return;
        }
        mConsumer.onPreviewStarted(0, size.width, size.height);
    }
}
