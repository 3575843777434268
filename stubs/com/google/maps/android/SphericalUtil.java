package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Stand-in for the Google Maps utility library's spherical geometry: great-circle lengths on the
 * Earth's mean radius.
 */
public class SphericalUtil {
    private static final double EARTH_RADIUS = 6371009;

    /**
     * The length of the path through the points in order, in metres; fewer than two points give 0.
     */
    public static double computeLength(List<LatLng> path) {
        double length = 0;
        for (int i = 1; i < path.size(); i++) {
            LatLng from = path.get(i - 1);
            LatLng to = path.get(i);
            double lat1 = Math.toRadians(from.latitude);
            double lat2 = Math.toRadians(to.latitude);
            double sinLat = Math.sin((lat2 - lat1) / 2);
            double sinLng = Math.sin(Math.toRadians(to.longitude - from.longitude) / 2);
            double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng;
            length += 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
        }
        return length;
    }
}
