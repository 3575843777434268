/*
 * Converts a LatLng to "lat,lng" text and parses it back for storage; null maps to null in both
 * directions.
 */
package com.velbedex.geocollect.util.converter;

import androidx.room.TypeConverter;

import com.google.android.gms.maps.model.LatLng;

public class LatLngConverter {
    @TypeConverter
    public static LatLng toLatLng(String latLngStr) {
        if(latLngStr != null) {
            // For "10.5,106.7" the split yields ["10.5", "106.7"], which become latitude 10.5 and
            // longitude 106.7.
            String[] latLngArr = latLngStr.split(",");
            Double lat = Double.valueOf(latLngArr[0]);
            Double lng = Double.valueOf(latLngArr[1]);
            return new LatLng(lat, lng);
        }else {
            return null;
        }
    }

    @TypeConverter
    public static String toString(LatLng latLng) {
        if(latLng != null) {
            // %s on a boxed double uses Double.toString, so the decimal separator is always a dot
            // and never clashes with the comma delimiter.
            return String.format("%s,%s", latLng.latitude, latLng.longitude);
        }else {
            return null;
        }
    }
}
