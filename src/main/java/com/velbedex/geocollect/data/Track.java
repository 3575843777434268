/*
 * Represents a recorded track as a Room entity in the track table, keyed by uuid, with dates,
 * street counts, money, owner fields and a list of CustomLocation points. Room builds rows through
 * the no-argument constructor and the setters, because the JSON constructor is marked @Ignore. The
 * JSON constructor maps a server-style object onto the same fields, fills defaults for missing
 * keys and marks the result as synced. The public static strings hold JSON key names, and the
 * constructor reads most of them.
 */
package com.velbedex.geocollect.data;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.velbedex.geocollect.appconstants.AppConstant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Entity(tableName = "track")
public class Track {
    public static String TITLE = "title";
    public static String START_DATE = "startdate";
    public static String END_DATE = "enddate";
    public static String USERNAME = "username";
    public static String USER_OBJECT = "user";
    public static String USER_ID = "id";
    public static String NOTE = "note";
    public static String UUID = "uuid";
    public static String GEOJSON = "geojson";
    public static String TOTAL_STREET = "total_street";
    public static String REVIEW_STREET = "reviewStreet";
    public static String MONEY = "money";
    public static String SYNCED = "synced";
    public static String LOCATIONS = "locations";
    /**
     * Room needs uuid as a non-null primary key. The JSON constructor fills it from the uuid key
     * or from a random UUID, except when its input is null.
     */
    @PrimaryKey
    @NonNull
    private String uuid;

    private String title;

    private boolean synced;

    private String note;

    private Date startDate;

    private Date endDate;

    private String username;

    private double totalStreet;

    private double reviewStreet;

    private double money;

    private int userId;

    private List<CustomLocation> locations;

    public Track() {

    }

    @Ignore
    public Track(JSONObject jData) throws JSONException {
        // A null object returns an empty track: no uuid, synced false, numbers at 0 and all
        // references null.
        if(jData == null) {
            return;
        }
        if(jData.has(Track.START_DATE)) {
            String strDate = jData.optString(Track.START_DATE);
            // The date string is parsed with AppConstant.DATE_FORMAT_INPUT as GMT time; on a
            // ParseException the start date is left null and construction continues.
            try {
                SimpleDateFormat sourceFormat = new SimpleDateFormat(AppConstant.DATE_FORMAT_INPUT, Locale.getDefault());
                TimeZone utc = TimeZone.getTimeZone("GMT");
                sourceFormat.setTimeZone(utc);
                Date date = sourceFormat.parse(strDate);
                setStartDate(date);
            }catch (ParseException pe) {
            }
        }
        if(jData.has(Track.END_DATE)) {
            String strDate = jData.optString(Track.END_DATE);
            // Same parsing as the start date; an unparsable end date leaves endDate null.
            try {
                SimpleDateFormat sourceFormat = new SimpleDateFormat(AppConstant.DATE_FORMAT_INPUT, Locale.getDefault());
                TimeZone utc = TimeZone.getTimeZone("GMT");
                sourceFormat.setTimeZone(utc);
                Date date = sourceFormat.parse(strDate);
                setEndDate(date);
            }catch (ParseException pe) {

            }
        }
        // getDouble throws JSONException when the value is not numeric, which aborts the whole
        // constructor; a missing key gives 0.
        if(jData.has(Track.TOTAL_STREET)) {
            setTotalStreet(jData.getDouble(Track.TOTAL_STREET));
        }else {
            setTotalStreet(0);
        }
        // Without a geojson key, locations stays null rather than becoming an empty list.
        if(jData.has(Track.GEOJSON)) {
            // The geojson value is itself a JSON string that is parsed a second time. It must
            // contain a coordinates array, or getJSONArray throws.
            String strGeojson = jData.getString(Track.GEOJSON);
            JSONObject jGeo = new JSONObject(strGeojson);
            List<CustomLocation> locations = new ArrayList<>();
            JSONArray arrayLocations = jGeo.getJSONArray("coordinates");
            for (int i=0; i<arrayLocations.length(); i++) {
                JSONArray jPoint = arrayLocations.getJSONArray(i);
                CustomLocation pointLocation = new CustomLocation();
                // Each point is stored as [longitude, latitude], so index 1 is latitude and index
                // 0 is longitude: [106.7, 10.8] becomes latitude 10.8, longitude 106.7.
                pointLocation.setLatitude(jPoint.getDouble(1));
                pointLocation.setLongitude(jPoint.getDouble(0));
                locations.add(pointLocation);
            }
            setLocations(locations);
        }
        // Every track built from non-null JSON is marked synced, whatever the input contains.
        setSynced(true);
        // The username comes from the nested user object, not from a top-level username key.
        if (jData.has(Track.USER_OBJECT)) {
            JSONObject jUser = jData.getJSONObject(Track.USER_OBJECT);
            if(jUser.has(Track.USER_ID)) {
                setUsername(jUser.getString(Track.USERNAME));
            }
        }
        if(jData.has(Track.MONEY)) {
            setMoney(jData.getDouble(Track.MONEY));
        }else {
            setMoney(0);
        }
        // uuid must be set before the title fallback below, because a missing title is replaced by
        // this uuid, which may be a freshly generated random one.
        if (jData.has(Track.UUID)) {
            setUuid(jData.getString(Track.UUID));
        } else {
            setUuid(java.util.UUID.randomUUID().toString());
        }
        if(jData.has(Track.TITLE)) {
            setTitle(jData.getString(Track.TITLE));
        }else {
            setTitle(getUuid());
        }
        // A missing note defaults to an empty string and a missing review street to 0.
        if (jData.has(Track.NOTE)) {
            setNote(jData.getString(Track.NOTE));
        } else {
            setNote("");
        }
        if (jData.has(Track.REVIEW_STREET)) {
            setReviewStreet(jData.getDouble(Track.REVIEW_STREET));
        } else {
            setReviewStreet(0);
        }
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<CustomLocation> getLocations() {
        return locations;
    }

    public void setLocations(List<CustomLocation> locations) {
        this.locations = locations;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public double getTotalStreet() {
        return totalStreet;
    }

    public void setTotalStreet(double totalStreet) {
        this.totalStreet = totalStreet;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public double getReviewStreet() {
        return reviewStreet;
    }

    public void setReviewStreet(double reviewStreet) {
        this.reviewStreet = reviewStreet;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
