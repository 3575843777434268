package com.velbedex.geocollect.data;

import java.io.Serializable;

/**
 * One GPS fix of a track: position, accuracy in metres, speed in m/s and the fix time in epoch
 * milliseconds. Gson writes its fields by name when a track is uploaded or stored.
 */
public class CustomLocation implements Serializable {
    private double latitude;

    private double longitude;

    private float accuracy;

    private float speed;

    private long time;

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

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
