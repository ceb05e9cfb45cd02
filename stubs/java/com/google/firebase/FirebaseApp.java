// Stand-in for Firebase core (not served here): it only knows the application context.
package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;

public class FirebaseApp {

    private static Context initializedWith;

    public static synchronized void initializeApp(Context context) {
        Context app = context.getApplicationContext();
        initializedWith = app != null ? app : context;
    }

    /**
     * The running application (Firebase starts itself together with the app), else the context
     * given to initializeApp.
     */
    public static synchronized Context getApplicationContext() {
        Context app = ActivityThread.currentApplication();
        return app != null ? app : initializedWith;
    }
}
