// Stand-in for the old Play services location API (no Play services here): the wished accuracy and intervals of updates.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = 3600000;
    private long fastestInterval = 600000;
    private float smallestDisplacement = 0;

    public static LocationRequest create() { return new LocationRequest(); }

    public LocationRequest setPriority(int priority) { this.priority = priority; return this; }
    /**
     * Unlike the real class, this does not reset the fastest interval to a sixth of the new value,
     * and it does not reject negative values.
     */
    public LocationRequest setInterval(long millis) { this.interval = millis; return this; }
    public LocationRequest setFastestInterval(long millis) { this.fastestInterval = millis; return this; }
    public LocationRequest setSmallestDisplacement(float meters) { this.smallestDisplacement = meters; return this; }

    public int getPriority() { return priority; }
    public long getInterval() { return interval; }
    public long getFastestInterval() { return fastestInterval; }
    public float getSmallestDisplacement() { return smallestDisplacement; }
}
