// Stand-in for Crashlytics Answers (not served here): custom events are not sent anywhere.
package com.crashlytics.android.answers;

public class Answers {

    private static Answers instance;

    public static synchronized Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    public void logCustom(CustomEvent event) {
    }
}
