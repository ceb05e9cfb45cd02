// Stand-in for a Google Analytics v4 tracker (not served here): hits are dropped.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
