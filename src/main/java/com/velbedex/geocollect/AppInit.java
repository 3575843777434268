/*
 * Sets up process-wide libraries once, when the application starts: the Android Networking client,
 * which gets a custom OkHttp client and Jackson parsing, and then the Prefs store that later
 * screens read and write.
 */
package com.velbedex.geocollect;

import android.app.Application;
import android.content.ContextWrapper;

import com.androidnetworking.AndroidNetworking;
import com.jacksonandroidnetworking.JacksonParserFactory;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class AppInit extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // initialize the Android Networking library
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(12, TimeUnit.MINUTES)
                .readTimeout(12, TimeUnit.MINUTES)
                .writeTimeout(12, TimeUnit.MINUTES)
                .build();

        // Every request made through AndroidNetworking uses this client, so each connect, read or
        // write may wait up to 12 minutes before it fails.
        AndroidNetworking.initialize(getApplicationContext(), okHttpClient);
        // Jackson parses response bodies into Java objects for requests that ask for typed
        // results.
        AndroidNetworking.setParserFactory(new JacksonParserFactory());

        // The Prefs class must be initialized prior to use
        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
    }
}
