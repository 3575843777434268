/*
 * Robolectric tests of the track history screen. They cover the list of tracks and a row's detail
 * panel, plain sync, forced sync, per-row sync, export of one track to a text file, and backup of
 * the database file. localTrack inserts tracks through Room before the screen opens, and
 * openHistory waits for the first row. After a sync, onServer and syncedLocally check each side:
 * the server's track list and the local synced flag.
 */
package com.velbedex.geocollect.ui.track_history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velbedex.geocollect.AppTestCase;
import com.velbedex.geocollect.R;
import com.velbedex.geocollect.appconstants.AppConstant;
import com.velbedex.geocollect.data.CustomLocation;
import com.velbedex.geocollect.data.Track;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TrackHistoryTest extends AppTestCase {

    /**
     * Builds a one-fix track whose title equals its uuid, so the export file is named
     * "<uuid>.txt". totalStreet 420 is read back later as "total_street", and the caller chooses
     * the synced flag.
     */
    private static Track localTrack(String uuid, boolean synced) throws Exception {
        CustomLocation location = new CustomLocation();
        location.setLatitude(21.02);
        location.setLongitude(105.84);
        Track track = new Track();
        track.setUuid(uuid);
        track.setTitle(uuid);
        track.setStartDate(new Date());
        track.setEndDate(new Date());
        track.setTotalStreet(420);
        track.setSynced(synced);
        track.setLocations(Collections.singletonList(location));
        fromDatabase(db -> {
            db.trackDao().insertTrack(track);
            return null;
        });
        return track;
    }

    /**
     * Returns only once at least one row is listed. A test expecting no rows would wait here, so
     * the empty-sync test builds the screen itself.
     */
    private static TrackHistoryActivity openHistory() {
        TrackHistoryActivity history = Robolectric.buildActivity(TrackHistoryActivity.class).setup().get();
        waitFor("the tracks", () -> rows(history, R.id.rvTracks) > 0);
        return history;
    }


    private static String status(TrackHistoryActivity history, int position) {
        return ((TextView) row(history, R.id.rvTracks, position).findViewById(R.id.tvStatus)).getText().toString();
    }

    /**
     * Scans user 1's minimized track list for the uuid and returns false when no entry matches.
     * Failures become IllegalStateException so the call can sit inside a waitFor lambda.
     */
    private static boolean onServer(String uuid) {
        try {
            JSONArray tracks = getArray("api/minimized_tracks?&user=1");
            for (int i = 0; i < tracks.length(); i++) {
                if (tracks.getJSONObject(i).getString("uuid").equals(uuid)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the track back by uuid and reports its synced flag, with any failure rethrown
     * unchecked for use in lambdas.
     */
    private static boolean syncedLocally(String uuid) {
        try {
            return fromDatabase(db -> db.trackDao().getTrackById(uuid)).isSynced();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void theHistoryListsTheTracksInTheDateRangeAndShowsOnesDetail() {
        // No track is inserted here, yet exactly one row is expected, the one whose uuid the
        // detail panel shows below.
        logIn(DRIVER, PASSWORD);
        TrackHistoryActivity history = openHistory();

        assertEquals(1, rows(history, R.id.rvTracks));
        // The detail panel stays hidden until a row is clicked.
        assertFalse(shown(history.findViewById(R.id.llDetailPanel)));
        row(history, R.id.rvTracks, 0).performClick();
        assertTrue(shown(history.findViewById(R.id.llDetailPanel)));
        assertEquals("5d0f3a52-9c1e-4d61-9b8e-1a2b3c4d5e01",
                ((TextView) history.findViewById(R.id.tvTrackUUID)).getText().toString());
        assertEquals("1530.5", ((TextView) history.findViewById(R.id.tvTrackTotalLength)).getText().toString());
        // Fixes render as "lat,lng" pairs joined by ", " inside brackets.
        assertEquals("[21.0556,105.8194, 21.0602,105.8231, 21.0631,105.8275]",
                ((TextView) history.findViewById(R.id.tvTrackLocation)).getText().toString());

        Fragment list = history.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // Detaching and reattaching the list fragment destroys and rebuilds its view. The rebuilt
        // view must list the track again.
        history.getSupportFragmentManager().beginTransaction().detach(list).commitNow();
        history.getSupportFragmentManager().beginTransaction().attach(list).commitNow();
        waitFor("the new view to list the track", () -> rows(history, R.id.rvTracks) == 1);
    }

    @Test
    public void anUnfinishedTrackShowsItsDetailWithNoEndDate() throws Exception {
        storeProfile(DRIVER, PASSWORD);
        Track unfinished = new Track();
        unfinished.setUuid("a1000000-0000-4000-8000-000000000005");
        unfinished.setStartDate(new Date());
        unfinished.setLocations(Collections.singletonList(new CustomLocation()));
        fromDatabase(db -> {
            db.trackDao().insertTrack(unfinished);
            return null;
        });
        TrackHistoryActivity history = openHistory();

        row(history, R.id.rvTracks, 0).performClick();
        assertEquals(unfinished.getUuid(), ((TextView) history.findViewById(R.id.tvTrackUUID)).getText().toString());
        assertEquals("", ((TextView) history.findViewById(R.id.tvTrackEndDate)).getText().toString());
    }

    @Test
    public void syncWithNoTracksLoadedSendsNothing() throws Exception {
        storeProfile(DRIVER, PASSWORD);
        TrackHistoryActivity history = Robolectric.buildActivity(TrackHistoryActivity.class).setup().get();
        click(history, R.id.btnSync);
        // With nothing loaded, sync lands on the no-track panel. The server's stop point list
        // still holds its single entry.
        waitFor("the empty history", () -> shown(history.findViewById(R.id.llNoTrack)));
        assertEquals("only the server's own point", 1, getArray("stoppoints?_limit=1000&_sort=id:DESC&user=1").length());
    }

    @Test
    public void syncSendsUnsyncedTracksAndForceSyncSendsThemAll() throws Exception {
        storeProfile(DRIVER, PASSWORD);
        localTrack("a1000000-0000-4000-8000-000000000001", false);
        localTrack("a1000000-0000-4000-8000-000000000002", true);
        TrackHistoryActivity history = openHistory();

        click(history, R.id.btnSync);
        // Both rows must read as synced. Track 1 reaches that state through the upload, and track
        // 2 was already flagged.
        waitFor("both rows to show their tracks synced", () -> rows(history, R.id.rvTracks) == 2
                && "Đã đồng bộ".equals(status(history, 0))
                && "Đã đồng bộ".equals(status(history, 1)));
        assertTrue(syncedLocally("a1000000-0000-4000-8000-000000000001"));
        assertTrue(onServer("a1000000-0000-4000-8000-000000000001"));
        // Plain sync skips tracks already flagged as synced, so track 2 never reached the server.
        assertFalse(onServer("a1000000-0000-4000-8000-000000000002"));

        click(history, R.id.btnForceSync);
        // Force sync ignores the flag and uploads track 2 as well.
        waitFor("the synced track to be sent again", () -> onServer("a1000000-0000-4000-8000-000000000002"));
    }

    @Test
    public void aTrackSyncsFromItsIcon() throws Exception {
        storeProfile(DRIVER, PASSWORD);
        localTrack("a1000000-0000-4000-8000-000000000003", false);
        TrackHistoryActivity history = openHistory();

        // The row's icon syncs just that one track.
        row(history, R.id.rvTracks, 0).findViewById(R.id.ivIcon).performClick();
        waitFor("the row to show the track synced", () ->
                "Đã đồng bộ".equals(status(history, 0)));
        assertTrue(syncedLocally("a1000000-0000-4000-8000-000000000003"));
        assertTrue(onServer("a1000000-0000-4000-8000-000000000003"));
    }

    @Test
    public void aTrackIsSavedAsJsonAndTheDatabaseBackedUp() throws Exception {
        storeProfile(DRIVER, PASSWORD);
        Track track = localTrack("a1000000-0000-4000-8000-000000000004", false);
        TrackHistoryActivity history = openHistory();

        // The download icon writes the track to TRACKS_DIR as "<title>.txt".
        row(history, R.id.rvTracks, 0).findViewById(R.id.ivDownload).performClick();
        File saved = new File(AppConstant.TRACKS_DIR, track.getTitle() + ".txt");
        JSONObject json = new JSONObject(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertEquals(track.getUuid(), json.getString("uuid"));
        assertEquals(420, json.getDouble("total_street"), 0);
        // The fixes are stored as a string inside the object, so that string is parsed again to
        // reach the first latitude.
        assertEquals(21.02, new JSONArray(json.getString("locations")).getJSONObject(0).getDouble("latitude"), 0);
        // Replacing the file with a directory of the same name makes the second export fail, which
        // must show a toast starting with "Lỗi: ".
        assertTrue(saved.delete() && saved.mkdir());
        row(history, R.id.rvTracks, 0).findViewById(R.id.ivDownload).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Lỗi: "));

        click(history, R.id.btnBackup);
        File backup = new File(AppConstant.DATABASE_DIR, "GeoCollect.db");
        // The backup copies GeoCollect.db into DATABASE_DIR. The copy must match the live
        // database's length and must not be empty.
        assertEquals(history.getDatabasePath("GeoCollect.db").length(), backup.length());
        assertTrue(backup.length() > 0);
    }
}
