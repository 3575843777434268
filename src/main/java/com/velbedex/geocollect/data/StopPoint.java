/*
 * A Room entity for one stop point along a track, with its position, reason, note, photo and
 * screenshot references, owning track and user. The no-argument constructor is the one Room uses
 * and leaves synced false, while the JSON constructor builds a copy of a server record and marks
 * it synced. Its latitude and longitude are what StopPointClusterItem places on the map.
 */
package com.velbedex.geocollect.data;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stop point model, stored in the stop_point table that StopPointDao_Impl reads and writes. The
 * JSON constructor fills it from a server object, which is marked synced.
 */
@Entity(tableName = "stop_point")
public class StopPoint implements Serializable {
    /**
     * The uuid is the primary key, so inserting another stop point with the same uuid targets the
     * same row. It starts non-null so the NonNull column holds before setUuid is called.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "uuid")
    private String uuid = "";

    @ColumnInfo(name = "local_screen_shot")
    private String localScreenShot;

    @ColumnInfo(name = "remote_screen_shot")
    private String remoteScreenShot;

    @ColumnInfo(name = "local_image")
    private String localImage;

    @ColumnInfo(name = "remote_image")
    private String remoteImage;

    /**
     * Links the stop point to a track by that track's uuid; it stays null when the server object
     * has no trackuuid.
     */
    @ColumnInfo(name = "track_uuid")
    private String trackUUID;

    @ColumnInfo(name = "latitude")
    private double latitude;

    @ColumnInfo(name = "longitude")
    private double longitude;

    @ColumnInfo(name = "reason")
    private String reason;

    @ColumnInfo(name = "note")
    private String note;

    /**
     * A plain int column next to the uuid key; it is not the primary key, and the JSON constructor
     * sets it to 0 when the server sends no id.
     */
    @ColumnInfo(name = "id")
    private int id;

    @ColumnInfo(name = "user_id")
    private int userId;

    /**
     * True for objects built from server JSON; a stop point made with the no-argument constructor
     * starts false until setSynced is called.
     */
    @ColumnInfo(name = "synced")
    private boolean synced;

    public StopPoint() {
    }

    /**
     * Reads the object the server keeps for a stop point: uuid, note, latitude, longitude, reason,
     * user, images (ids of the uploaded photos, kept comma-joined), trackuuid and id.
     */
    @Ignore
    public StopPoint(JSONObject jData) throws JSONException {
        // uuid, latitude and longitude are read with getString and getDouble, so a server object
        // missing any of them throws JSONException and no StopPoint is built.
        setUuid(jData.getString("uuid"));
        setNote(jData.optString("note", ""));
        setLatitude(jData.getDouble("latitude"));
        setLongitude(jData.getDouble("longitude"));
        setReason(jData.optString("reason", ""));
        // optInt gives 0 when there is no user field, so a missing user and user 0 look the same.
        setUserId(jData.optInt("user"));
        JSONArray images = jData.optJSONArray("images");
        // With no images array, remoteImage keeps its current value, null for a fresh object; with
        // [12, 15] join(",") stores "12,15".
        if (images != null) {
            setRemoteImage(images.join(","));
        }
        setTrackUUID(jData.optString("trackuuid", null));
        setId(jData.optInt("id"));
        // Marked synced last, after all fields are read, so a half-read object that threw never
        // reaches this line.
        setSynced(true);
    }

    @NonNull
    public String getUuid() {
        return uuid;
    }

    public void setUuid(@NonNull String uuid) {
        this.uuid = uuid;
    }

    public String getLocalScreenShot() {
        return localScreenShot;
    }

    public void setLocalScreenShot(String localScreenShot) {
        this.localScreenShot = localScreenShot;
    }

    public String getRemoteScreenShot() {
        return remoteScreenShot;
    }

    public void setRemoteScreenShot(String remoteScreenShot) {
        this.remoteScreenShot = remoteScreenShot;
    }

    public String getLocalImage() {
        return localImage;
    }

    public void setLocalImage(String localImage) {
        this.localImage = localImage;
    }

    public String getRemoteImage() {
        return remoteImage;
    }

    public void setRemoteImage(String remoteImage) {
        this.remoteImage = remoteImage;
    }

    public String getTrackUUID() {
        return trackUUID;
    }

    public void setTrackUUID(String trackUUID) {
        this.trackUUID = trackUUID;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
