/*
 * Represents an app user, either a driver or an admin, with account, vehicle and street-progress
 * fields. The JSON constructor expects a wrapper object whose user key holds the fields. It reads
 * id first and then the remaining fields inside a catch-all block, so a bad value there stops the
 * filling of later fields without failing construction. UserType and VehicalType hold the type
 * strings, and the public static strings are the JSON key names.
 */
package com.velbedex.geocollect.data;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    public static String ID = "id";
    public static String NAME = "name";
    public static String USERNAME = "username";
    public static String USER_OBJECT = "user";
    public static String EMAIL = "email";
    public static String AREA = "area";
    public static String CAR = "car";
    public static String TYPE = "type";
    public static String DRIVER_TYPE = "driver_type";
    public static String DONE_STREET = "done_street";
    public static String TOTAL_STREET = "total_street";
    public static String VEHICAL_ID = "vehicle_id";
    public static String MOTOBIKE = "motobike";

    /**
     * Inner classes that hold the type strings the type and vehicalType fields are documented to
     * take.
     */
    public class UserType {
        public static final String DRIVER = "driver";
        public static final String ADMIN = "admin";
    }

    public class VehicalType {
        public static final String CAR = "car";
        public static final String MOTOBIKE = "motobike";
    }

    private String username;

    private String password;

    private String type; // driver or admin

    private int id;

    /**
     * Set from the driver_type key, not from a type key. After the JSON constructor sets it, it
     * holds VehicalType.CAR or VehicalType.MOTOBIKE.
     */
    private String vehicalType; // driver type: car or motobike

    private String fullname;

    private String email;

    private Date birthday;

    private String area;

    private String vehicalId;

    private String icNumber;

    private double totalStreet;

    private double doneStreet;

    private String note;

    public User() {

    }

    /**
     * Password, type, birthday, icNumber and note are not read here and stay null.
     */
    public User(JSONObject jUser) throws JSONException {
        // A null argument, or one without a user key, leaves every field at its default: id 0,
        // street counts 0, strings and date null.
        if(jUser == null) {
            return;
        }
        if(!jUser.has(User.USER_OBJECT)) {
            return;
        }
        JSONObject jData = jUser.getJSONObject(User.USER_OBJECT);
        // id is read outside the try block, so a non-integer id throws JSONException to the caller
        // instead of being skipped.
        if(jData.has(User.ID)) {
            setId(jData.getInt(User.ID));
        }
        // The reads run in order, and the catch keeps whatever was set before a failure. If
        // total_street holds a non-numeric string, getDouble throws there, so email, area and
        // username are kept while vehicle type, done street, vehicle id and name stay unset.
        try {
            if(jData.has(User.EMAIL)) {
                setEmail(jData.getString(User.EMAIL));
            }
            if(jData.has(User.AREA)) {
                setArea(jData.getString(User.AREA));
            }
            if(jData.has(User.USERNAME)) {
                setUsername(jData.getString(User.USERNAME));
            }
            if(jData.has(User.TOTAL_STREET)) {
                setTotalStreet(jData.getDouble(User.TOTAL_STREET));
            }
            // Only the exact string motobike maps to MOTOBIKE, and any other driver_type value
            // becomes CAR; with no driver_type key, vehicalType stays null.
            if(jData.has(User.DRIVER_TYPE)) {
                String driverType = jData.getString(User.DRIVER_TYPE);
                if(driverType.equals(User.MOTOBIKE)) {
                    setVehicalType(VehicalType.MOTOBIKE);
                }else {
                    setVehicalType(VehicalType.CAR);
                }
            }
            if(jData.has(User.DONE_STREET)) {
                setDoneStreet(jData.getDouble(User.DONE_STREET));
            }
            if(jData.has(User.VEHICAL_ID)) {
                setVehicalId(jData.getString(User.VEHICAL_ID));
            }
            if(jData.has(User.NAME)) {
                setFullname(jData.getString(User.NAME));
            }
        } catch (Exception e) {
        }
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getIcNumber() {
        return icNumber;
    }

    public void setIcNumber(String icNumber) {
        this.icNumber = icNumber;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getVehicalType() {
        return vehicalType;
    }

    public void setVehicalType(String vehicalType) {
        this.vehicalType = vehicalType;
    }

    public double getTotalStreet() {
        return totalStreet;
    }

    public void setTotalStreet(double totalStreet) {
        this.totalStreet = totalStreet;
    }

    public double getDoneStreet() {
        return doneStreet;
    }

    public void setDoneStreet(double doneStreet) {
        this.doneStreet = doneStreet;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getVehicalId() {
        return vehicalId;
    }

    public void setVehicalId(String vehicalId) {
        this.vehicalId = vehicalId;
    }
}
