// Stand-in for the old Play services location API (no Play services here): a connection attempt fails with the service missing.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {

    private final OnConnectionFailedListener failedListener;

    /**
     * The context and connection callbacks are ignored. connect() only ever reports failure, so
     * onConnected() never comes, unlike on a device with Play services.
     */
    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.failedListener = failedListener;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
            }
        });
    }

    public void disconnect() {
    }

    public boolean isConnected() { return false; }

    /** No fix is known. */
    public Location getLastLocation() { return null; }

    public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
        throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
    }

    public void removeLocationUpdates(LocationListener listener) {
        throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
    }
}
