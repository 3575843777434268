package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps callback; see GoogleMap.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
