// Stand-in for the AR SDK's camera frame fan-out: a thread that passes the camera's start or failure on to the registered consumers (it gets no frames).
package com.daltenix;

import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;

class VideoCaptureConsumerHub extends HandlerThread {
    interface RGBAVideoCaptureConsumer {
        void onPreviewStarted(int cameraId, int width, int height);

        void onCameraOpenFailed();

        void onReadyToSetPreviewDisplay(int width, int height);

        void onPreviewRGBAFrame(byte[] frame);

        void onProcessingDone();
    }

    interface GRAYVideoCaptureConsumer {
        void onPreviewStarted(int cameraId, int width, int height);

        void onPreviewGRAYFrame(byte[] frame);

        void onCameraOpenFailed();

        void onReadyToSetPreviewDisplay(int width, int height);
    }

    private static VideoCaptureConsumerHub instance;
    private final List<RGBAVideoCaptureConsumer> mRGBA = new ArrayList<RGBAVideoCaptureConsumer>();
    private final List<GRAYVideoCaptureConsumer> mGRAY = new ArrayList<GRAYVideoCaptureConsumer>();

    private VideoCaptureConsumerHub() {
        super("VideoCaptureConsumerHub");
        setDaemon(true);
    }

    static synchronized VideoCaptureConsumerHub Instance() {
        if (instance == null) {
            instance = new VideoCaptureConsumerHub();
        }
        return instance;
    }

    synchronized void requestRGBAFrames(RGBAVideoCaptureConsumer consumer, boolean request) {
        mRGBA.remove(consumer);
        if (request) mRGBA.add(consumer);
    }

    synchronized void requestGRAYFrames(GRAYVideoCaptureConsumer consumer, boolean request) {
        mGRAY.remove(consumer);
        if (request) mGRAY.add(consumer);
    }

    /** From the camera: the preview runs with this size. */
    void onPreviewStarted(int cameraId, int width, int height) {
        for (RGBAVideoCaptureConsumer c : rgba()) c.onReadyToSetPreviewDisplay(width, height);
        for (GRAYVideoCaptureConsumer c : gray()) c.onReadyToSetPreviewDisplay(width, height);
        for (RGBAVideoCaptureConsumer c : rgba()) c.onPreviewStarted(cameraId, width, height);
        for (GRAYVideoCaptureConsumer c : gray()) c.onPreviewStarted(cameraId, width, height);
    }

    /** From the camera: it could not be opened. */
    void onCameraOpenFailed() {
        for (RGBAVideoCaptureConsumer c : rgba()) c.onCameraOpenFailed();
        for (GRAYVideoCaptureConsumer c : gray()) c.onCameraOpenFailed();
    }

    private synchronized List<RGBAVideoCaptureConsumer> rgba() {
        return new ArrayList<RGBAVideoCaptureConsumer>(mRGBA);
    }

    private synchronized List<GRAYVideoCaptureConsumer> gray() {
        return new ArrayList<GRAYVideoCaptureConsumer>(mGRAY);
    }
}
