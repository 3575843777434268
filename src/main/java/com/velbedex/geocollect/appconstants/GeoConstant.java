/*
 * Fixed map defaults: a named zoom level and one coordinate pair.
 */
package com.velbedex.geocollect.appconstants;

public class GeoConstant {
    public static final int VIETNAM_ZOOM_LEVEL = 6;
    public static final double VIETNAM_X = 15.919073517982426;
    public static final double VIETNAM_Y = 105.908203125;
}
