package com.velbedex.geocollect.ui.map;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.File;

/**
 * Gives the map the tiles stored in an offline .mbtiles file (an SQLite database with a tiles
 * table). MBTiles rows count from the south, so the map's y is flipped.
 */
public class ExpandedMBTilesTileProvider implements TileProvider {
    private final SQLiteDatabase mDatabase;
    private final int mWidth;
    private final int mHeight;

    public ExpandedMBTilesTileProvider(File file, int width, int height) {
        mDatabase = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        mWidth = width;
        mHeight = height;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        int row = (1 << zoom) - 1 - y;
        String[] args = {String.valueOf(zoom), String.valueOf(x), String.valueOf(row)};
        try (Cursor cursor = mDatabase.rawQuery("SELECT tile_data FROM tiles "
                + "WHERE zoom_level = ? AND tile_column = ? AND tile_row = ?", args)) {
            if (cursor.moveToFirst()) {
                return new Tile(mWidth, mHeight, cursor.getBlob(0));
            }
        }
        return NO_TILE;
    }
}
