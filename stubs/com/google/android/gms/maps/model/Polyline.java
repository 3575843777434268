package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Google Maps line (see com.google.android.gms.maps.GoogleMap): its points,
 * colour, z-index and visibility.
 */
public class Polyline {
    private final int mColor;
    private final float mZIndex;
    private List<LatLng> mPoints = new ArrayList<>();
    private boolean mVisible = true;

    /**
     * Keeps only colour and z-index; the library also takes points and width.
     */
    public Polyline(PolylineOptions options) {
        mColor = options.mColor;
        mZIndex = options.mZIndex;
    }

    public void setPoints(List<LatLng> points) {
        mPoints = new ArrayList<>(points);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isVisible() {
        return mVisible;
    }
}
