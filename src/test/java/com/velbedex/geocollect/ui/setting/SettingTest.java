/*
 * Robolectric tests of the settings screen: each control writes its value into Prefs under a
 * "SETTING." key, an open date picker keeps working after the screen is recreated, and a new start
 * date makes a paused MapActivity reload its tracks when it resumes. pickStartDate drives the
 * picker like a user and then idles the main looper. Idling lets the dialog's callbacks write
 * their values before the tests read Prefs or the text views.
 */
package com.velbedex.geocollect.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.Polyline;
import com.pixplicity.easyprefs.library.Prefs;
import com.velbedex.geocollect.AppTestCase;
import com.velbedex.geocollect.R;
import com.velbedex.geocollect.data.Track;
import com.velbedex.geocollect.data.source.TrackRepository;
import com.velbedex.geocollect.ui.map.MapActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends AppTestCase {
    /**
     * The expected format is day/month/year with two-digit day and month, for example
     * "15/01/2025", the same form the screen shows and stores.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("dd/MM/yyyy", new Locale("vi"));

    /**
     * Shifts today by amount units of the given Calendar field and formats the result. For
     * example, (Calendar.YEAR, -1) gives the date one year ago, and (Calendar.MONTH, 2) gives the
     * date two months ahead.
     */
    private static String daysFromNow(int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, amount);
        return DAY.format(calendar.getTime());
    }

    /**
     * Picks a start date in the settings' date picker, as a user does.
     */
    private static void pickStartDate(SettingActivity screen, int year, int month, int day) {
        click(screen, R.id.btnPickStartDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's listener work is posted to the main looper, so it has to run before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void everySettingIsKeptInPrefs() {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Before any interaction, the stored range runs from one year back to two months ahead.
        assertEquals(daysFromNow(Calendar.YEAR, -1), Prefs.getString("SETTING.DISPLAY_TRACK_START_DATE", ""));
        assertEquals(daysFromNow(Calendar.MONTH, 2), Prefs.getString("SETTING.DISPLAY_TRACK_END_DATE", ""));

        click(screen, R.id.swDisplayTrackOfAll);
        assertTrue(Prefs.getBoolean("SETTING.DISPLAY_TRACKS_OF_ALL", false));
        // Switching on tracks of all users also raises a dialog, which the test leaves showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(screen, R.id.swAutoZoomToMyLocation);
        assertTrue(Prefs.getBoolean("SETTING.AUTO_ZOOM_TO_LOCATION_WHEN_INIT_MAP", false));

        ((Spinner) screen.findViewById(R.id.spinnerImageSize)).setSelection(2);
        ((Spinner) screen.findViewById(R.id.spinnerGoogleMapStyle)).setSelection(1);
        // Spinner selections report through posted callbacks. Idling applies them, and the stored
        // basemap value for position 1 is 2, not the index.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("640x360", Prefs.getString("SETTING.IMAGE_SIZE", ""));
        assertEquals(2, Prefs.getInt("SETTING.BASEMAP_VALUE", 1));

        pickStartDate(screen, 2025, Calendar.JANUARY, 15);
        assertEquals("15/01/2025", ((TextView) screen.findViewById(R.id.tvStartDate)).getText().toString());
        assertEquals("15/01/2025", Prefs.getString("SETTING.DISPLAY_TRACK_START_DATE", ""));
        // Changing the start date raises TrackRepository.dirtyData, the flag the reload test
        // depends on.
        assertTrue(TrackRepository.dirtyData);
    }

    @Test
    public void theDatePickerOutlivesARecreatedScreen() {
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        click(screen.get(), R.id.btnPickEndDate);
        // The activity is rebuilt while the end-date picker is open. The picker that remains must
        // still write into the new instance's tvEndDate.
        screen.recreate();

        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2027, Calendar.MARCH, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Calendar months count from zero, so Calendar.MARCH with day 1 gives "01/03/2027".
        assertEquals("01/03/2027", ((TextView) screen.get().findViewById(R.id.tvEndDate)).getText().toString());
        assertEquals("01/03/2027", Prefs.getString("SETTING.DISPLAY_TRACK_END_DATE", ""));
    }

    @Test
    public void aNewStartDateMakesTheMapReloadItsTracksOnResume() throws Exception {
        storeProfile(DRIVER, PASSWORD);
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
        long day = 24L * 3600 * 1000;
        // The tracks are 1 and 500 days old. daysAgo % 10 gives uuid endings 1 and 0, so the uuids
        // differ. The 500-day track falls outside the default one-year range but inside two years.
        for (long daysAgo : new long[]{1, 500}) {
            Track track = new Track();
            track.setUuid("b2000000-0000-4000-8000-00000000000" + daysAgo % 10);
            track.setStartDate(new Date(System.currentTimeMillis() - daysAgo * day));
            fromDatabase(db -> {
                db.trackDao().insertTrack(track);
                return null;
            });
        }
        ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class).setup();
        // With the default start one year back, only the 1-day-old track is drawn.
        waitFor("the tracks of the default range", () -> oldTracks(map.get()).size() == 1);

        // The map is paused while a separate SettingActivity moves the start two years back, then
        // resumed. Only the resume can trigger the reload that brings the count to 2.
        map.pause();
        Calendar twoYearsAgo = Calendar.getInstance();
        twoYearsAgo.add(Calendar.YEAR, -2);
        pickStartDate(Robolectric.buildActivity(SettingActivity.class).setup().get(), twoYearsAgo.get(Calendar.YEAR),
                twoYearsAgo.get(Calendar.MONTH), twoYearsAgo.get(Calendar.DAY_OF_MONTH));
        map.resume();

        waitFor("the tracks of the new range", () -> oldTracks(map.get()).size() == 2);
    }

    /**
     * Reads the map fragment's mPolylines by reflection. Checked exceptions are wrapped in
     * IllegalStateException so the call fits inside waitFor lambdas.
     */
    private static List<Polyline> oldTracks(MapActivity map) {
        try {
            return field(map.getSupportFragmentManager().findFragmentById(R.id.contentFrame), "mPolylines");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
