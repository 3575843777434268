/*
 * Builds request addresses by prefixing RemoteConfig.URL, and converts any object to a JSONObject
 * by serializing it with Gson and parsing the text.
 */
package com.velbedex.geocollect.data.source.remote.util;

import com.velbedex.geocollect.data.source.remote.config.RemoteConfig;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiUtil {

    public static String makeUrl(String uri) {
        return RemoteConfig.URL + uri;
    }

    /**
     * Throws JSONException when the Gson output is not a JSON object, for example when data is a
     * list or a string.
     */
    public static JSONObject makeJsonObject(Object data) throws JSONException {
        Gson gson = new Gson();
        String jsonString = gson.toJson(data);
        return new JSONObject(jsonString);
    }
}
