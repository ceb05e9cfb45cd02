// Stand-in for a Crashlytics Answers custom event (not served here).
package com.crashlytics.android.answers;

public class CustomEvent {

    private final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String toString() {
        return eventName;
    }
}
