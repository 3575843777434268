/*
 * Holds one result record, a date and three numeric values named app, raw and afterqc, together
 * with public string keys for those names plus username and point.
 */
package com.velbedex.geocollect.data;

import java.util.Date;

public class Result {
    public static String USERNAME = "username";
    public static String DATE = "date";
    public static String APP = "app";
    public static String RAW = "raw";
    public static String AFTERQC = "afterqc";
    public static String POINT = "point";
    private Date date;

    private double app;

    private double raw;

    private double afterqc;

    public Result() {
    }

    /**
     * Sets all four fields at once, whereas the no-argument constructor leaves date null and the
     * three values at 0.
     */
    public Result(Date date, double app, double raw, double afterqc) {
        this.date = date;
        this.app = app;
        this.raw = raw;
        this.afterqc = afterqc;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public double getApp() {
        return app;
    }

    public void setApp(double app) {
        this.app = app;
    }

    public double getRaw() {
        return raw;
    }

    public void setRaw(double raw) {
        this.raw = raw;
    }

    public double getAfterqc() {
        return afterqc;
    }

    public void setAfterqc(double afterqc) {
        this.afterqc = afterqc;
    }
}
