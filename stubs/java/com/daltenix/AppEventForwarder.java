// Stand-in for the AR SDK's app lifecycle fan-out; listeners may remove themselves while it forwards.
package com.daltenix;

import java.util.ArrayList;
import java.util.List;

class AppEventForwarder {
    private static final List<AppEventListener> listeners = new ArrayList<AppEventListener>();

    static synchronized void addAppEventListener(AppEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    static synchronized void removeAppEventListener(AppEventListener listener) {
        listeners.remove(listener);
    }

    private static synchronized List<AppEventListener> copy() {
        return new ArrayList<AppEventListener>(listeners);
    }

    static void forwardResume() {
        for (AppEventListener l : copy()) l.onAppResume();
    }

    static void forwardPause() {
        for (AppEventListener l : copy()) l.onAppPause();
    }

    static void forwardFinish() {
        for (AppEventListener l : copy()) l.onAppFinish();
    }
}
