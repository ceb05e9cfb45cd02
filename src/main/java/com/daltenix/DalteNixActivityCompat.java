/*
 * Android activity base that creates the OFAndroid app once, wires a camera thread to a
 * video-capture hub that feeds RGBA frames back through an inner consumer, and forwards resume,
 * pause and finish events through AppEventForwarder. The consumer moves preview-start and
 * camera-open-failure callbacks onto the UI thread before calling the abstract hooks, while frames
 * go straight to onPreviewFrame. An orientation listener, enabled in onCreate and disabled in
 * onDestroy, tells the renderer about every sensor change and about quarter-turn display
 * rotations. Subclasses supply onPostCreate, onPreviewStarted and onCameraOpenFailed.
 */
package com.daltenix;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import cc.midevia.OFActivity;
import cc.midevia.OFAndroid;

/**
 * The basic Activity for DalteNix camera applications.
 */
public abstract class DalteNixActivityCompat extends AppCompatActivity implements OFActivity, DalteNixActivityInterface {
    static final int REQUEST_CODE_VIDEO_FULLSCREEN = 1;

    /**
     * Set in onCreate and cleared to null by finishInternal, which lets onResume and onPause skip
     * the app once it has been stopped.
     */
    OFAndroid ofApp = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the ofApp just once, since this line will create our MideVia
        // instance
        if (ofApp == null) {
            ofApp = new OFAndroid(this);
            Build.setup();
            Context context = getApplicationContext();

            // Make sure the singleton instances are initialized.
            DalteNixTracking.Instance();
            DalteNixRenderer.Instance();
            UtilsImage.Instance().setContext(context);

            // finishInternal unregisters this same object from the hub, so the field must keep the
            // instance registered here.
            mRGBAVideoCaptureConsumer = new MyRGBAVideoCaptureConsumer(this);
            VideoCaptureConsumerHub hub = VideoCaptureConsumerHub.Instance();
            hub.requestRGBAFrames(mRGBAVideoCaptureConsumer, true);

            // Start threads.
            CameraThread cameraThread = CameraThread.Instance(context);
            // The camera thread and hub are shared instances, so isAlive guards against starting a
            // thread twice, which Thread.start rejects with IllegalThreadStateException; the
            // camera is connected to the hub only after both are running.
            if (!cameraThread.isAlive()) {
                cameraThread.start();
            }

            if (!hub.isAlive()) {
                hub.start();
            }
            // Connect the camera to the hub.
            cameraThread.setVideoCaptureConsumer(hub);

            // onCameraReleased runs on whatever thread makes this callback, not necessarily the UI
            // thread.
            cameraThread.setOnCameraClosedListener(new CameraThread.OnCameraClosedListener() {
                @Override
                public void onCameraClosed() {
                    DalteNixActivityCompat.this.onCameraReleased();
                }
            });

        } else { // The ofApp already exists, so onPostCreate() is called directly here
            onPostCreate();
        }

        // The listener is reused across onCreate calls on this instance and is only disabled,
        // never dropped, in onDestroy.
        if (mOrientationListener == null) {
            mOrientationListener = new OrientationListener(getApplicationContext());
        }
        mOrientationListener.enable();
    }

    /**
     * Called when the OpenGL surface is created.
     */
    @Override
    public void onGLSurfaceCreated() {
    }

    /**
     * Resumes the ofApp and forwards the resume event.
     */
    @Override
    public void onResume() {
        super.onResume();
        // After finishInternal ofApp is null, so resume is logged as an error instead of called;
        // the event is forwarded either way.
        if (ofApp != null) {
            ofApp.resume();
        } else {
            CLog.e("ofApp is null");
        }
        CLog.v("Forwarding resume() from " + this);
        AppEventForwarder.forwardResume();
    }

    /**
     * Pauses the ofApp and forwards the pause event.
     */
    @Override
    public void onPause() {
        super.onPause();
        // pause the ofApp
        if (ofApp != null) {
            ofApp.pause();
        }
        CLog.v("Forwarding pause() from " + this);
        AppEventForwarder.forwardPause();
    }

    /**
     * The finish method wrap the finish() method from Activity.
     * {@link AppCompatActivity#finish()}
     */
    @Override
    public void finish() {
        finishInternal();
        super.finish();
    }

    /**
     * Shared by finish and onBackPressed. Clearing ofApp makes a repeat call skip stop, but the
     * consumer unregistration and the finish forwarding run on every call.
     */
    private void finishInternal() {
        // Stop and release the ofApp
        if (ofApp != null) {
            ofApp.stop();
            ofApp = null;
            CLog.v("ofApp released!");
        }
        VideoCaptureConsumerHub.Instance().requestRGBAFrames(mRGBAVideoCaptureConsumer, false);
        CLog.v("Forwarding finish() from " + this);
        AppEventForwarder.forwardFinish();
    }

    @Override
    public void onBackPressed() {
        finishInternal();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        super.onDestroy();
    }

    @Override
    public OFAndroid activityOfApp() {
        return ofApp;
    }

    public abstract void onCameraOpenFailed();

    public void onCameraReleased() {
    }

    @Override
    public abstract void onPostCreate();

    public abstract void onPreviewStarted(int previewWidth, int previewHeight);

    /**
     * Static, so the last display rotation carries across activity instances; -1 means none seen
     * yet and suppresses the quarter-turn check on the first reading.
     */
    private static int lastOrientation = -1;

    private OrientationListener mOrientationListener;

    private class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context, SensorManager.SENSOR_DELAY_NORMAL);
        }

        int lastRotationDegrees = -1;

        @Override
        public void onOrientationChanged(int rotationDegrees) {
            // Display rotation is read only when the sensor angle differs from the previous event,
            // but the renderer's orientationChanged runs on every event.
            if (rotationDegrees != lastRotationDegrees) {
                WindowManager wm = (WindowManager) getApplicationContext()
                        .getSystemService(Context.WINDOW_SERVICE);
                int actualOrientation = wm.getDefaultDisplay().getRotation();
                // getRotation returns Surface.ROTATION_0 to ROTATION_270 as 0 to 3, so a change in
                // parity is a quarter turn: 0 to 1 notifies the renderer, while 0 to 2 (a half
                // turn) only updates lastOrientation.
                if (actualOrientation != lastOrientation) {
                    // Check if orientation was changed by 90 degrees
                    if (lastOrientation != -1 && ((lastOrientation % 2 == 0 && actualOrientation % 2 != 0)
                            || (lastOrientation % 2 != 0 && actualOrientation % 2 == 0))) {
                        CLog.d("Rotated 90 degrees");
                        CLog.d(
                                "DalteNixActivity: Invoking onActivityDestroyedForOrientationChange() (lastOrientation = "
                                        + lastOrientation + ", actual orientation= " + actualOrientation);
                        DalteNixRenderer.Instance().onActivityDestroyedForOrientationChange();
                    }
                    lastOrientation = actualOrientation;
                }
            }
            DalteNixRenderer.Instance().orientationChanged();
            this.lastRotationDegrees = rotationDegrees;
        }
    }

    private VideoCaptureConsumerHub.RGBAVideoCaptureConsumer mRGBAVideoCaptureConsumer;

    private class MyRGBAVideoCaptureConsumer implements VideoCaptureConsumerHub.RGBAVideoCaptureConsumer {
        DalteNixActivityCompat mActivity;

        MyRGBAVideoCaptureConsumer(DalteNixActivityCompat activity) {
            mActivity = activity;
        }

        @Override
        public void onPreviewStarted(int unused, final int previewWidth, final int previewHeight) {
            // Posted to the UI thread so the subclass hook runs there regardless of the calling
            // thread; the first argument is dropped.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.onPreviewStarted(previewWidth, previewHeight);
                }
            });
        }

        @Override
        public void onCameraOpenFailed() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.onCameraOpenFailed();
                }
            });
        }

        @Override
        public void onReadyToSetPreviewDisplay(int height, int width) {
            // Do nothing
        }

        @Override
        public void onPreviewRGBAFrame(byte[] frame) {
            // Unlike the other callbacks, frames are passed on without switching threads.
            mActivity.onPreviewFrame(frame);
        }

        @Override
        public void onProcessingDone() {
            // Do nothing
        }
    }

    @Override
    public void onLoadPercent(float p) {
        // Do nothing
    }

    @Override
    public void onUnpackingResourcesDone() {
        // Do nothing
    }

    /**
     * Default no-op; subclasses override it to receive each RGBA preview frame on the thread that
     * delivers it.
     */
    public void onPreviewFrame(byte[] previewFrame) {
        // Do nothing
    }

}
