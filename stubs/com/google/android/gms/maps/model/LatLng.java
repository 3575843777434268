package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps position (see com.google.android.gms.maps.GoogleMap), in degrees.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
