/*
 * Wraps a stop point as a cluster item so the map's clustering layer can place it by its latitude
 * and longitude.
 */
package com.velbedex.geocollect.ui.map.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.velbedex.geocollect.data.StopPoint;

/**
 * A stop point on the map's cluster layer.
 */
public class StopPointClusterItem implements ClusterItem {
    private final LatLng mPosition;

    public StopPointClusterItem(StopPoint stopPoint) {
        // The position is copied once here, so later changes to the stop point's coordinates do
        // not move this item.
        mPosition = new LatLng(stopPoint.getLatitude(), stopPoint.getLongitude());
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }
}
