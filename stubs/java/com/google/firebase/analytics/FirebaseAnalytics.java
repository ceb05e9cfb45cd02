// Stand-in for Firebase Analytics (not served here): events are not sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
    }
}
