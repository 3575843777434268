package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps line options; see com.google.android.gms.maps.GoogleMap.
 */
public class PolylineOptions {
    int mColor = 0xff000000;
    float mZIndex;

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        mZIndex = zIndex;
        return this;
    }
}
