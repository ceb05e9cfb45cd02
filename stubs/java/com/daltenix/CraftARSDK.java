// Stand-in for the AR SDK's entry point: starts capture for the activity, holds the camera and the search controller, runs single searches.
package com.daltenix;

import android.app.Activity;

public class CraftARSDK extends DalteNixGenericSDK {
    private static CraftARSDK instance;
    private Activity mActivity;
    private final DalteNixCamera mCamera = new DalteNixCamera();
    private DalteNixCloudRecognition mSearchController;

    public static CraftARSDK Instance() {
        if (instance == null) {
            instance = new CraftARSDK();
            genericInstance = instance;
            DalteNixItemFactory.setFactory(new DalteNixItemARFactory());
            DalteNixContentFactoryBase.setFactory(new DalteNixContentFactory());
        }
        return instance;
    }

    public void startCapture(Activity activity) {
        mActivity = activity;
        context = activity.getApplicationContext();
        mCamera.restartCapture();
    }

    public DalteNixCamera getCamera() {
        return mCamera;
    }

    public void setSearchController(DalteNixCloudRecognition searchController) {
        mSearchController = searchController;
    }

    public void singleShotSearch() {
        if (mSearchController != null) {
            mSearchController.search();
        }
    }

    /** Stops the continuous search, which this stand-in never runs. */
    public void stopFinder() {
    }

    public Activity getActivity() {
        return mActivity;
    }

    /** The app sets no SDK-wide content listeners. */
    public DalteNixTouchEventInterface.OnTouchEventListener getContentTouchListener() {
        return null;
    }

    public DalteNixTouchEventInterface.OnContentClickListener getContentClickListener() {
        return null;
    }

    /** There is no GL renderer to ask for a frame. */
    public void requestRender() {
    }
}
