// Stand-in for Firebase Performance network instrumentation (not served here): the connection is returned as given.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
