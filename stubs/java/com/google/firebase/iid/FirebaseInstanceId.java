// Stand-in for Firebase Instance ID (not served here): no ID or token is ever issued.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.io.IOException;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** A task that fails: the instance ID service cannot be reached. */
    public Task<InstanceIdResult> getInstanceId() {
        return Task.forException(new IOException("Firebase Instance ID service not available"));
    }

    /** No token has been issued. */
    public String getToken() {
        return null;
    }
}
