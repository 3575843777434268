/*
 * Round-trip tests of the two converters, with null handling on both sides.
 */
package com.velbedex.geocollect.util.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.velbedex.geocollect.data.CustomLocation;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The Room converters for positions and for a track's fixes.
 */
public class ConvertersTest {

    @Test
    public void aPositionIsStoredAsLatitudeCommaLongitude() {
        // A LatLng of (10.5, 106.7) becomes "10.5,106.7". Parsing "-33.25,151.0" splits at the
        // comma into -33.25 and 151.0, and null maps to null in both directions.
        assertEquals("10.5,106.7", LatLngConverter.toString(new LatLng(10.5, 106.7)));
        LatLng read = LatLngConverter.toLatLng("-33.25,151.0");
        assertEquals(-33.25, read.latitude, 0);
        assertEquals(151.0, read.longitude, 0);
        assertNull(LatLngConverter.toLatLng(null));
        assertNull(LatLngConverter.toString(null));
    }

    @Test
    public void theFixesAreStoredAsJsonAndNoneReadsAsEmpty() {
        CustomLocation fix = new CustomLocation();
        fix.setLatitude(21.03);
        fix.setLongitude(105.85);
        fix.setSpeed(4.5f);
        fix.setTime(1765900000000L);

        // One fix is written to a string and read back. Latitude, longitude, speed and time must
        // all survive.
        List<CustomLocation> read = ListLocationConverter.stringToList(
                ListLocationConverter.ListToString(Collections.singletonList(fix)));
        assertEquals(21.03, read.get(0).getLatitude(), 0);
        assertEquals(105.85, read.get(0).getLongitude(), 0);
        assertEquals(4.5f, read.get(0).getSpeed(), 0);
        assertEquals(1765900000000L, read.get(0).getTime());
        // A null string reads as an empty list, not null, so callers can iterate it directly.
        assertTrue(ListLocationConverter.stringToList(null).isEmpty());
    }
}
