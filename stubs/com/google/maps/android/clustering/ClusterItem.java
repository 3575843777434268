package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Google Maps utility library's cluster item: something at a position.
 */
public interface ClusterItem {
    LatLng getPosition();
}
