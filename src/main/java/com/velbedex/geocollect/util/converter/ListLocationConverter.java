/*
 * Stores a list of CustomLocation as one JSON array string via a single shared Gson instance and
 * rebuilds the list from that string when reading.
 */
package com.velbedex.geocollect.util.converter;

import androidx.room.TypeConverter;

import com.velbedex.geocollect.data.CustomLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class ListLocationConverter {
    private static Gson gson = new Gson();

    @TypeConverter
    public static List<CustomLocation> stringToList(String data) {
        if (data == null) {
            // A null column reads back as an empty list, so callers can iterate without a null
            // check.
            return Collections.emptyList();
        }

        // The TypeToken keeps the CustomLocation element type at runtime; without it Gson would
        // build generic maps instead of CustomLocation objects.
        Type listType = new TypeToken<List<CustomLocation>>() {}.getType();

        return gson.fromJson(data, listType);
    }

    @TypeConverter
    public static String ListToString(List<CustomLocation> someObjects) {
        return gson.toJson(someObjects);
    }
}
