// Stand-in for the AR SDK's cloud image recognition: there is no recognition service here, so the collection token is only kept and every search reports no match (on the main thread).
package com.daltenix;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class DalteNixCloudRecognition {
    private static DalteNixCloudRecognition instance;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private DalteNixSearchResponseHandler mResponseHandler;
    private String mToken;

    public static DalteNixCloudRecognition Instance() {
        if (instance == null) {
            instance = new DalteNixCloudRecognition();
        }
        return instance;
    }

    public void setCollection(String token, final SetCloudCollectionListener listener) {
        mToken = token;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.collectionReady();
            }
        });
    }

    public DalteNixCloudRecognition getSearchController() {
        return this;
    }

    public void setDalteNixSearchResponseHandler(DalteNixSearchResponseHandler handler) {
        mResponseHandler = handler;
    }

    /** One search of the current camera picture against the collection. */
    void search() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mResponseHandler != null) {
                    mResponseHandler.searchResults(new ArrayList<DalteNixResult>(), 0, 0);
                }
            }
        });
    }
}
