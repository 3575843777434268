package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;
import com.jacksonandroidnetworking.JacksonParserFactory;

import okhttp3.OkHttpClient;

/**
 * Stand-in for Fast Android Networking, which no registry here serves: the calls this app makes,
 * done through OkHttp with the client handed to initialize.
 */
public class AndroidNetworking {
    private static OkHttpClient sOkHttpClient = new OkHttpClient();

    public static void initialize(Context context, OkHttpClient okHttpClient) {
        sOkHttpClient = okHttpClient;
    }

    /**
     * The app reads every answer as JSONObject or JSONArray, which needs no object parser.
     */
    public static void setParserFactory(JacksonParserFactory parserFactory) {
    }

    public static OkHttpClient getOkHttpClient() {
        return sOkHttpClient;
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }
}
