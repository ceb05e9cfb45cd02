// Stand-in for Firebase Crash Reporting (not served here): nothing is collected.
package com.google.firebase.crash;

public class FirebaseCrash {

    public static void setCrashCollectionEnabled(boolean enabled) {
    }
}
