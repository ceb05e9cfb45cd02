// Stand-in for the Firebase Instance ID result (not served here).
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
