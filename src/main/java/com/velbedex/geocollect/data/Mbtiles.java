package com.velbedex.geocollect.data;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An offline map package: its title names the local file and its url is where it is downloaded
 * from. Downloaded packages are stored by url.
 */
@Entity
public class Mbtiles {
    public static String TITLE = "title";
    public static String URL = "url";

    private String title;

    @PrimaryKey
    @NonNull
    private String url = "";

    public Mbtiles() {
    }

    @Ignore
    public Mbtiles(JSONObject jData) throws JSONException {
        setTitle(jData.getString(Mbtiles.TITLE));
        setUrl(jData.getString(Mbtiles.URL));
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    public void setUrl(@NonNull String url) {
        this.url = url;
    }
}
