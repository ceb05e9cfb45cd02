package net.zalsarix.util;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

/**
 * Handler for LocationService by GooglePlayService
 *
 */
public class HLocation {
	private static final String TAG = "HLocation";
	
	// Milliseconds per second
    public static final int MILLISECONDS_PER_SECOND = 1000;
    // The desired interval for location updates. Inexact. Updates may be more or less frequent.
    public static final int UPDATE_INTERVAL_IN_SECONDS = 30;
    /**
     * 1000 * 30 = 30000 ms.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS =
    		MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;

    // The fastest update frequency, in seconds
    public static final int FAST_CEILING_IN_SECONDS = 5;
    // A fast frequency ceiling in milliseconds
    public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS =
            MILLISECONDS_PER_SECOND * FAST_CEILING_IN_SECONDS;
    
    // Displacement interval for location updates. 
    public static final float SMALLEST_DISPLACEMENT_METERS = 10;
    // Location request used for location updates.
    private static LocationRequest mLocationRequest;
    // Whether location updates are requested
    private static boolean mUpdatesRequested;
    /**
     * Created once in init; connect, disconnect and the listeners all dereference it, so init must
     * run before any of them.
     */
    private static LocationClient mLocationClient;
    
    /**
     * Stay 0 until a first fix arrives, so callers cannot tell "no location yet" from a real 0,0
     * position.
     */
    protected static double lat = 0; 
    protected static double lng = 0;
    protected static float accuracy = 0;
    
    
    
    /**
     * App-wide initial to setup.
     * @param ctx context
     */
    public static void init(Context ctx) {
    	Log.v(TAG, "init");
    	
    	// Create the LocationRequest object
    	mLocationRequest = LocationRequest.create();
        // Use balanced power accuracy
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Set the update interval to 30 seconds
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        // Set the fastest update interval to 5 seconds
        mLocationRequest.setFastestInterval(FAST_INTERVAL_CEILING_IN_MILLISECONDS);
        // trigger if move X meters
        mLocationRequest.setSmallestDisplacement(SMALLEST_DISPLACEMENT_METERS);
        
    	// Cleared here so onConnected does not start updates until connect has been called.
    	mUpdatesRequested = false;
    	mLocationClient = new LocationClient(ctx, connectionCallbacks, onConnectionFailedListener);
    }
    
    /**
     * Connect and request location updates periodical.
     * @param ctx context
     */
    public static void connect(Context ctx) {
    	Log.v(TAG, "connect");
    	// Without Play Services the client is never connected and mUpdatesRequested stays false,
    	// so onConnected will not request updates.
    	if(servicesConnected(ctx)){
    		mLocationClient.connect();
            // Set after connect() returns; onConnected runs later as a callback and checks this
            // flag before starting updates.
            mUpdatesRequested = true;
    	}
    }
    
    /**
     * close client, remove location updates
     * @param ctx context
     */
    public static void disconnect(Context ctx) {
    	Log.v(TAG, "disconnect");
    	
    	// Cleared first so a connection that completes during shutdown does not start periodic
    	// updates.
    	mUpdatesRequested = false;
    	if(servicesConnected(ctx)){
        	// removeLocationUpdates needs a connected client, so it is skipped when the connection
        	// never completed.
        	if(mLocationClient.isConnected())
        		stopPeriodicUpdates();
        	mLocationClient.disconnect();
    	}
    }
    
    /**
     * Returns "0.0" until a location has been received.
     */
    public static String getLat(){
    	return String.valueOf(lat);
    }
    
    public static String getLng(){
    	return String.valueOf(lng);
    }
    
    public static String getAccuracy(){
    	return String.valueOf(accuracy);
    }
    
    /**
     * Start updates in periodic time to keep location up-to-date
     */
    private static void startPeriodicUpdates() {
    	Log.v(TAG, "startPeriodicUpdates");
    	mLocationClient.requestLocationUpdates(mLocationRequest, locationListener);
    }
    
    /**
     * Stop location update requests
     */
    private static void stopPeriodicUpdates() {
    	Log.v(TAG, "stopPeriodicUpdates");
    	mLocationClient.removeLocationUpdates(locationListener);
    }
    
    /**
     * Check if Google Play Services are available
     * @param ctx context
     * @return If available true, otherwise false
     */
    private static boolean servicesConnected(Context ctx) {
    	int resultCode =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);
    	boolean isConnected = false;
        // Any result other than SUCCESS, including states the user could resolve, counts as
        // unavailable.
        if (resultCode == ConnectionResult.SUCCESS) {
            isConnected = true;
        }else{
        	Log.e(TAG, "Google Play Services - unavailable, resultCode: "+resultCode);
        }
        return isConnected;
    }
    
    
    // App-wide LocationListener
    private static LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			Log.v(TAG, "onLocationChanged");
			// Null locations are ignored and the previous values kept.
			if(location!=null){
				lat = location.getLatitude();
				lng = location.getLongitude();
				accuracy = location.getAccuracy(); // in meter
				Log.v(TAG, "location set: "+lat+", "+lng+", +/-"+accuracy+"m");
			}
		}
	};
	
	// App-wide Callbacks for connection to Google Play Services
	private static GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks = new GooglePlayServicesClient.ConnectionCallbacks() {
				
		@Override
		public void onDisconnected() {
			// Log the connection status
			Log.v(TAG, "onDisconnected");
		}
			
		@Override
		public void onConnected(Bundle bundle) {
			Log.v(TAG, "onConnected");
			// A connection finished after disconnect started only logs and starts nothing.
			if (mUpdatesRequested) {
				// Seeds lat/lng from the last known fix so values exist before the first periodic
				// update, which may take up to 30 s.
				Location location = mLocationClient.getLastLocation();
				if(location!=null){
					lat = location.getLatitude();
					lng = location.getLongitude();
					accuracy = location.getAccuracy(); // in meter
					Log.v(TAG, "Default location: "+lat+", "+lng+", +/-"+accuracy+"m");
				}else{
					Log.v(TAG, "default location not present");
				}
				startPeriodicUpdates();
			}
		}
	};
	
	// Callbacks, if connection to Google Play Services failed
	private static GooglePlayServicesClient.OnConnectionFailedListener onConnectionFailedListener = new GooglePlayServicesClient.OnConnectionFailedListener() {
		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {
			Log.v(TAG, "onConnectionFailed");
			// Only logged; no resolution is started and no retry happens, so updates stay off
			// until connect is called again.
			Log.e(TAG, ((connectionResult.hasResolution()) ? "hasResolution, ":"")+"errorCode: "+connectionResult.getErrorCode());
		}
	};
}
