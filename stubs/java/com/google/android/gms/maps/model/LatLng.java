// Stand-in for the Play services maps model classes (no maps service here): a point as latitude and longitude in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    /** The latitude is clamped to -90..90, the longitude wrapped into -180..180. */
    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        double lng = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        // 180 stays 180 here, unlike Play services, which turns it into -180.
        this.longitude = (longitude == 180.0) ? 180.0 : lng;
    }

    @Override
    public String toString() { return "lat/lng: (" + latitude + "," + longitude + ")"; }
}
