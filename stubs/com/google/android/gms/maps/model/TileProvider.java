package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps tile source; NO_TILE means that there is no tile at that place.
 */
public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
