/*
 * Central table of the server base address and the relative endpoint paths; ApiUtil.makeUrl joins
 * URL with one of these to form a request address.
 */
package com.velbedex.geocollect.data.source.remote.config;

public class RemoteConfig {
    public static final String URL = "https://geocollect.example:1337/";

    public static final String LOGIN = "auth/local";

    /**
     * Ends with an open user= parameter, so a value has to be appended directly after it.
     */
    public static final String GET_MINIMIZED_TRACKS = "api/minimized_tracks?&user=";

    public static final String GET_STOP_POINTS = "stoppoints?_limit=1000&_sort=id:DESC&user=";

    public static final String GET_MBTILES = "mbtiles";

    public static final String GET_PROVINCES = "provinces";

    public static final String POST_TRACK = "tracks";

    public static final String GET_FS = "api/fs?type=list&relative_path=";

    public static final String POST_UPLOAD = "upload";

    public static final String STOP_POINTS = "stoppoints";
}
