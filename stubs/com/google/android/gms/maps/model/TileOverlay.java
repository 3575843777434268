package com.google.android.gms.maps.model;

/**
 * Stand-in for a Google Maps tile layer (see com.google.android.gms.maps.GoogleMap): its tile
 * provider, z-index and visibility. The placeholder map fetches no tiles.
 */
public class TileOverlay {
    private final TileProvider mTileProvider;
    private float mZIndex;
    private boolean mVisible = true;

    public TileOverlay(TileOverlayOptions options) {
        mTileProvider = options.mTileProvider;
        mZIndex = options.mZIndex;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setZIndex(float zIndex) {
        mZIndex = zIndex;
    }
}
