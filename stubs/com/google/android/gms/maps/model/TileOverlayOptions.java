package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps tile layer options; see com.google.android.gms.maps.GoogleMap.
 */
public class TileOverlayOptions {
    float mZIndex;
    TileProvider mTileProvider;

    public TileOverlayOptions zIndex(float zIndex) {
        mZIndex = zIndex;
        return this;
    }

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        mTileProvider = tileProvider;
        return this;
    }
}
