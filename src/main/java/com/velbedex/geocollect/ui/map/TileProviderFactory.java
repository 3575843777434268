/*
 * Builds WMS tile providers for 256 by 256 pixel tiles: each tile's x, y and zoom become a
 * bounding box that is formatted into a URL template.
 */
package com.velbedex.geocollect.ui.map;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class TileProviderFactory {

    /**
     * The template needs four numeric placeholders, filled in the order bb[0], bb[2], bb[1], bb[3]
     * with a US locale so decimals use a dot; text that is not a valid URL throws an
     * AssertionError.
     */
    public static WMSTileProvider getOsgeoWmsTileProvider(final String wmsUrl) {
        return new WMSTileProvider(256, 256) {
            @Override
            public synchronized  URL getTileUrl(int x, int y, int z) {
                double[] bb = getBoundingBox(x, y, z);
                String s = String.format(Locale.US, wmsUrl, bb[0], bb[2], bb[1], bb[3]);
                Log.d("WMSDEMO", s);
                URL url = null;
                try {
                    url = new URL(s);
                } catch (MalformedURLException e) {
                    throw new AssertionError(e);
                }
                return url;
            }
        };
    }
}
