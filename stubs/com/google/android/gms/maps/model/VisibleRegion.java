package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps visible region; see com.google.android.gms.maps.Projection.
 */
public class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
