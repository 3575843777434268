package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for the Google Maps projection (see GoogleMap): the region the map's view shows, in
 * Web Mercator, where the world is 256 dp wide at zoom 0.
 */
public class Projection {
    private final VisibleRegion mVisibleRegion;

    /**
     * Tilt and bearing are ignored here, while the library's projection allows for both in the
     * region it gives.
     */
    Projection(LatLng target, float zoom, float widthDp, float heightDp) {
        double worldSize = 256 * Math.pow(2, zoom);
        double x = (target.longitude + 180) / 360 * worldSize;
        double sin = Math.sin(Math.toRadians(target.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
        LatLng northeast = toLatLng(x + widthDp / 2, y - heightDp / 2, worldSize);
        LatLng southwest = toLatLng(x - widthDp / 2, y + heightDp / 2, worldSize);
        mVisibleRegion = new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    private static LatLng toLatLng(double x, double y, double worldSize) {
        double longitude = x / worldSize * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(latitude, longitude);
    }

    public VisibleRegion getVisibleRegion() {
        return mVisibleRegion;
    }
}
