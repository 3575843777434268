/*
 * Builds Track and User objects straight from JSON text and checks which fields each constructor
 * fills, which defaults it leaves and how it treats values of the wrong kind. It runs under
 * Robolectric so the Android org.json classes behave as on a device. No repository or server is
 * touched.
 */
package com.velbedex.geocollect.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Track and User as they are read from the server's JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class ParsingTest {

    @Test
    public void aServerTrackIsReadWithGmtDatesAndLongitudeFirstCoordinates() throws Exception {
        // The geojson field is itself a JSON string nested in the track object, so its quotes are
        // escaped twice; each coordinate pair lists longitude, then latitude.
        Track track = new Track(new JSONObject("{\"uuid\":\"u1\",\"title\":\"Tây Hồ\","
                + "\"startdate\":\"2026-12-01T01:02:03.004Z\",\"enddate\":\"1 Dec 2026\",\"total_street\":12.5,"
                + "\"geojson\":\"{\\\"coordinates\\\":[[106.7,10.8],[106.8,10.9]]}\","
                + "\"user\":{\"id\":3,\"username\":\"driver03\"}}"));

        // The start date carries a Z suffix and is read as GMT, giving this exact millisecond
        // count; the end date string has no matching form and yields null rather than an error.
        assertEquals(1796086923004L, track.getStartDate().getTime());
        assertNull("a date in another form is ignored", track.getEndDate());
        assertEquals(10.8, track.getLocations().get(0).getLatitude(), 0);
        assertEquals(106.7, track.getLocations().get(0).getLongitude(), 0);
        assertEquals("driver03", track.getUsername());
        assertEquals("Tây Hồ", track.getTitle());
        assertEquals(12.5, track.getTotalStreet(), 0);
        // A track built from server JSON counts as already synced.
        assertTrue(track.isSynced());
    }

    @Test
    public void aTrackWithMissingKeysGetsItsDefaults() throws Exception {
        JSONObject bare = new JSONObject("{\"user\":{\"username\":\"no id\"}}");
        Track track = new Track(bare);

        // With no title key the title falls back to the uuid, and each construction makes a fresh
        // uuid, so two tracks from the same JSON differ.
        assertEquals(track.getUuid(), track.getTitle());
        assertNotEquals(track.getUuid(), new Track(bare).getUuid());
        assertNull(track.getLocations());
        assertNull("the username is read only from a user with an id", track.getUsername());
        assertEquals(0, track.getTotalStreet(), 0);
        assertEquals("", track.getNote());
        assertTrue(track.isSynced());
    }

    @Test
    public void aServerUserIsReadFromItsUserObject() throws Exception {
        User car = new User(new JSONObject("{\"user\":{\"id\":2,\"username\":\"driver02\",\"driver_type\":\"car\","
                + "\"vehicle_id\":\"43A-678.90\",\"name\":\"Trần Thị Bình\",\"area\":\"Đà Nẵng\"}}"));
        assertEquals(2, car.getId());
        assertEquals(User.VehicalType.CAR, car.getVehicalType());
        assertEquals("43A-678.90", car.getVehicalId());
        assertEquals("Trần Thị Bình", car.getFullname());

        // driver_type "motobike" maps to MOTOBIKE, while an empty or unknown value falls back to
        // CAR.
        assertEquals(User.VehicalType.MOTOBIKE,
                new User(new JSONObject("{\"user\":{\"id\":1,\"driver_type\":\"motobike\"}}")).getVehicalType());
        assertEquals("any other type is a car", User.VehicalType.CAR,
                new User(new JSONObject("{\"user\":{\"id\":1,\"driver_type\":\"\"}}")).getVehicalType());
        // Without a user object the id stays at 0.
        assertEquals(0, new User(new JSONObject("{\"jwt\":\"t\"}")).getId());
    }

    @Test
    public void aBadValueKeepsTheFieldsReadBeforeIt() throws Exception {
        // Reading stops at the first value of the wrong kind: total_street holds text, so a field
        // read before it keeps its value, while vehicle_id stays unset and total_street does not
        // rise above zero.
        User user = new User(new JSONObject("{\"user\":{\"id\":1,\"username\":\"driver01\","
                + "\"total_street\":\"many\",\"vehicle_id\":\"29B1-123.45\"}}"));

        assertEquals("driver01", user.getUsername());
        assertNull(user.getVehicalId());
        assertFalse(user.getTotalStreet() > 0);
    }
}
