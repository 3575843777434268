package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps controls settings (see GoogleMap); the my-location button of
 * SupportMapFragment shows while it is enabled.
 */
public class UiSettings {
    boolean mMyLocationButtonEnabled = true;
    boolean mCompassEnabled = true;
    boolean mIndoorLevelPickerEnabled = true;
    boolean mMapToolbarEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
        mIndoorLevelPickerEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }
}
