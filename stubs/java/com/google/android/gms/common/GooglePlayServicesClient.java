// Stand-in for the old Play services client library (no Play services here): the callbacks of a services client.
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    void connect();
    void disconnect();
    boolean isConnected();
}
