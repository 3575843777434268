package com.velbedex.geocollect.ui.map;

import com.google.android.gms.maps.model.UrlTileProvider;

/**
 * A tile provider for a WMS server in EPSG:900913 (spherical Mercator). Subclasses build each
 * tile's URL from the bounding box that getBoundingBox gives.
 */
public abstract class WMSTileProvider extends UrlTileProvider {
    // Half the length of the Mercator world's side, in metres.
    private static final double HALF_WORLD = 20037508.34789244;

    public WMSTileProvider(int width, int height) {
        super(width, height);
    }

    /**
     * Returns {minX, maxX, minY, maxY} of tile (x, y) at the zoom, in metres. Tile y counts down
     * from the north edge.
     */
    protected double[] getBoundingBox(int x, int y, int zoom) {
        double tileSize = 2 * HALF_WORLD / Math.pow(2, zoom);
        double minX = -HALF_WORLD + x * tileSize;
        double maxX = minX + tileSize;
        double maxY = HALF_WORLD - y * tileSize;
        double minY = maxY - tileSize;
        return new double[]{minX, maxX, minY, maxY};
    }
}
