// Stand-in for Google Analytics v4 (not served here): trackers send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setAppOptOut(boolean optOut) {
    }

    /** A tracker for the given tracker configuration (an xml resource id). */
    public Tracker newTracker(int configResId) {
        // The configuration is ignored, unlike Google Analytics, which reads it.
        return new Tracker();
    }
}
