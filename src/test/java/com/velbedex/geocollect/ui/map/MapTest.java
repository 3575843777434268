/*
 * Drives the map screen after a real login against the test server: tracking from fake location
 * fixes, saving and uploading tracks, speed and overtime warnings, stop points, map layers and the
 * download of offline tile packages. Private fields of MapFragment, the cluster manager, tile
 * overlays and the presenter are read by reflection through field, so renaming them breaks these
 * tests. Work the app does off the main thread is awaited with waitFor and read back from the
 * database with fromDatabase.
 */
package com.velbedex.geocollect.ui.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileProvider;
import com.google.maps.android.clustering.ClusterItem;
import com.pixplicity.easyprefs.library.Prefs;
import com.velbedex.geocollect.AppTestCase;
import com.velbedex.geocollect.R;
import com.velbedex.geocollect.data.Injection;
import com.velbedex.geocollect.data.Mbtiles;
import com.velbedex.geocollect.data.StopPoint;
import com.velbedex.geocollect.data.Track;
import com.velbedex.geocollect.data.source.TrackDataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MapTest extends AppTestCase {

    /**
     * The map's fragment sits in contentFrame; tests reach its private state through it.
     */
    private static MapFragment mapFragment(MapActivity map) {
        return (MapFragment) map.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    private static String text(MapActivity map, int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    @Test
    public void aRecordedTrackIsDrawnSavedUploadedAndMarkedSynced() throws Exception {
        MapActivity map = logIn(DRIVER, PASSWORD);
        LocationManager gps = startTracking(map);
        assertEquals(map.getString(R.string.stop), text(map, R.id.btnStartStopTrack));
        assertTrue(shown(map.findViewById(R.id.llSpeedPanel)));

        // Five idle seconds let the overtime check run; the warning is expected only outside the
        // hours from 6 up to 18 on the local clock, so the test works out which case applies now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        int hour = java.time.LocalTime.now().getHour();
        boolean workingHours = hour >= 6 && hour < 18;
        assertEquals(!workingHours, shown(map.findViewById(R.id.llwarningOverTime)));

        // The fix's last argument is the speed; 5 shown as 18.0 km/h is 5 times 3.6, so it is read
        // as metres per second.
        fix(gps, 21.0300, 105.8500, 5f);
        fix(gps, 21.0400, 105.8500, 5f);
        assertEquals(String.format("%.1f km/h", 18.0f), text(map, R.id.tvSpeed));
        Polyline line = field(mapFragment(map), "mPolyline");
        // Each fix adds one point to the live polyline, so two fixes give two points.
        assertEquals(2, line.getPoints().size());
        assertTrue(shown(map.findViewById(R.id.fabAddStopPoint)));

        // Back is refused while a track is being recorded.
        map.onBackPressed();
        assertEquals("Không thể thoát khi đang track", ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());

        // Stopping asks for confirmation; the positive answer ends the track, which is then saved,
        // uploaded and marked synced off the main thread.
        click(map, R.id.btnStartStopTrack);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("the track to be marked synced", () -> {
            try {
                List<Track> tracks = fromDatabase(db -> db.trackDao().getTracks());
                // The recorded track is told apart from the two downloaded at login by its first
                // latitude, 21.03.
                return tracks.stream().anyMatch(t -> t.getLocations().get(0).getLatitude() == 21.03 && t.isSynced());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        Track recorded = fromDatabase(db -> db.trackDao().getTracks()).stream()
                .filter(t -> t.getLocations().get(0).getLatitude() == 21.03).findFirst().get();
        // The distance is in metres: 0.01 degree of latitude is about 1112 m, checked to within 1
        // m.
        assertEquals(1112, recorded.getTotalStreet(), 1);
        // Today's kilometres add the new 1.112 km to the 1.5305 km already shown from the
        // downloaded tracks.
        assertEquals(String.format("%.1f", 1.5305 + 1.112), text(map, R.id.tvTodayKms));
        assertEquals(map.getString(R.string.start), text(map, R.id.btnStartStopTrack));

        // The server's track list for user 1 is searched for the recorded uuid and parsed back
        // with Track's JSON constructor.
        JSONArray onServer = getArray("api/minimized_tracks?&user=1");
        JSONObject uploaded = null;
        for (int i = 0; i < onServer.length(); i++) {
            if (onServer.getJSONObject(i).getString("uuid").equals(recorded.getUuid())) {
                uploaded = onServer.getJSONObject(i);
            }
        }
        Track downloaded = new Track(uploaded);
        assertEquals(2, downloaded.getLocations().size());
        assertEquals(21.04, downloaded.getLocations().get(1).getLatitude(), 1e-9);
        // Start dates are compared in whole seconds, so millisecond differences in the round trip
        // do not matter.
        assertEquals(recorded.getStartDate().getTime() / 1000, downloaded.getStartDate().getTime() / 1000);
    }

    @Test
    public void theMapOpensOnVietnamWithTheStoredBaseMapTodaysKilometresAndScaleLabels() throws Exception {
        // The stored base map value 3 ends up as GoogleMap's map type, where 3 is the terrain
        // type.
        Prefs.putInt("SETTING.BASEMAP_VALUE", 3);
        MapActivity map = logIn(DRIVER, PASSWORD);
        GoogleMap googleMap = field(mapFragment(map), "mMap");

        assertEquals(3, googleMap.getMapType());
        assertEquals(15.919073517982426, googleMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(105.908203125, googleMap.getCameraPosition().target.longitude, 1e-9);
        assertEquals(6, googleMap.getCameraPosition().zoom, 0);
        // Before any tracking, today's total holds only the downloaded tracks, 1.5305 km to one
        // decimal.
        assertEquals(String.format("%.1f", 1.5305), text(map, R.id.tvTodayKms));

        int[] rules = {R.id.tvRule1, R.id.tvRule2, R.id.tvRule3, R.id.tvRule4, R.id.tvRule5,
                R.id.tvRule6, R.id.tvRule7, R.id.tvRule8, R.id.tvRule9, R.id.tvRule10};
        // Zooming to 17, 9 and 1 moves the scale unit from metres to kilometres to megametres, and
        // all ten rule labels must show the same text.
        String[][] zoomsAndUnits = {{"17", " m"}, {"9", " km"}, {"1", " Mm"}};
        for (String[] zoomAndUnit : zoomsAndUnits) {
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(Float.parseFloat(zoomAndUnit[0])));
            String label = text(map, R.id.tvRule1);
            assertTrue(label, label.endsWith(zoomAndUnit[1]));
            for (int rule : rules) {
                assertEquals(label, text(map, rule));
            }
        }
    }

    @Test
    public void theSpeedWarningFollowsTheVehicleType() {
        // Each row holds a user, a speed just below the warning and one just above; times 3.6, the
        // first user warns between 27 and 28.8 km/h and the second between 57.6 and 61.2 km/h.
        Object[][] usersAndSpeeds = {{DRIVER, PASSWORD, 7.5f, 8f}, {"driver02", "matkhau02", 16f, 17f}};
        for (Object[] user : usersAndSpeeds) {
            // Removing the stored profile makes each logIn go through the form instead of skipping
            // it for the profile stored by the previous pass.
            Prefs.remove("USER_PROFILE");
            MapActivity map = logIn((String) user[0], (String) user[1]);
            LocationManager gps = startTracking(map);
            fix(gps, 21.03, 105.85, (Float) user[2]);
            assertFalse(shown(map.findViewById(R.id.llwarningOverSpeed)));
            fix(gps, 21.04, 105.85, (Float) user[3]);
            assertTrue(shown(map.findViewById(R.id.llwarningOverSpeed)));
        }
    }

    @Test
    public void everyFiftiethFixSavesTheUnfinishedTrack() throws Exception {
        MapActivity map = logIn(DRIVER, PASSWORD);
        LocationManager gps = startTracking(map);
        // Fixes 1 to 49 move north by 0.0001 degree each; none of them saves, so only the two
        // downloaded tracks are stored.
        for (int i = 1; i < 50; i++) {
            fix(gps, 21 + i * 0.0001, 105.85, 5f);
        }
        assertEquals(2, tracksAfterPendingWrites(map));

        // 21.005 is the fiftieth fix, which saves the unfinished track as a third row: unsynced,
        // holding all 50 points, with an end date already set.
        fix(gps, 21.005, 105.85, 5f);
        assertEquals(3, tracksAfterPendingWrites(map));
        Track checkpoint = fromDatabase(db -> db.trackDao().getTracks()).stream()
                .filter(t -> !t.isSynced()).findFirst().get();
        assertEquals(50, checkpoint.getLocations().size());
        assertTrue(checkpoint.getEndDate() != null);
    }

    /**
     * Counts the stored tracks through the app's track repository, whose single disk thread runs
     * the count after every write already queued.
     */
    private static int tracksAfterPendingWrites(MapActivity map) {
        // -1 marks no answer yet, since onDataNotAvailable reports an empty store as 0.
        int[] count = {-1};
        Injection.provideTrackRepository(map).getAllTracks(new TrackDataSource.LoadTracksCallBack() {
            @Override
            public void onTracksLoaded(List<Track> tracks) {
                count[0] = tracks.size();
            }

            @Override
            public void onDataNotAvailable() {
                count[0] = 0;
            }
        });
        waitFor("the stored tracks", () -> count[0] >= 0);
        return count[0];
    }

    @Test
    public void afterLoginTheMapDownloadsTheUsersStopPoints() throws Exception {
        logIn(DRIVER, PASSWORD);

        // Stop points download after login on another thread, so the test polls the database until
        // a row appears.
        waitFor("the stop points", () -> {
            try {
                return !fromDatabase(db -> db.stopPointDao().getStopPoints()).isEmpty();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        List<StopPoint> stored = fromDatabase(db -> db.stopPointDao().getStopPoints());
        assertEquals(1, stored.size());
        assertEquals("8a7b6c5d-0000-4000-8000-000000000001", stored.get(0).getUuid());
        assertEquals("Đường cụt", stored.get(0).getReason());
        // Downloaded stop points are stored as already synced.
        assertTrue(stored.get(0).isSynced());
    }

    @Test
    public void aUserWithNoStopPointsOnTheServerIsToldTheDownloadIsDone() {
        logIn("driver02", "matkhau02");
        waitFor("the download's message", () -> "Đã lưu điểm dừng từ server vào máy".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aDeniedLocationIsNotAskedAgainAndTheChecksEndWithTheView() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MapActivity map = logIn(DRIVER, PASSWORD);
        MapFragment fragment = mapFragment(map);
        // The map asked for location on start; this request object is kept to show that no later
        // request replaces it.
        ShadowActivity.PermissionsRequest asked = shadowOf(map).getLastRequestedPermission();

        // Both permissions come back denied under the fragment's request code 101.
        fragment.onRequestPermissionsResult(101, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(map).getLastRequestedPermission());
        assertEquals(map.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());

        // The fragment's handler runs its repeated checks; once the fragment is removed with
        // commitNow, none of its messages or callbacks may stay queued.
        Handler checks = field(fragment, "mHandler");
        map.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertFalse(checks.hasMessagesOrCallbacks());
    }

    @Test
    public void theLayersTurnOnAndOff() throws Exception {
        MapActivity map = logIn(DRIVER, PASSWORD);
        MapFragment fragment = mapFragment(map);

        // Tracks downloaded at login are drawn as polylines, and only one falls in the default
        // date range; each tap on ivPolylines flips its visibility, whatever it was at start.
        List<Polyline> oldTracks = field(fragment, "mPolylines");
        assertEquals("only the track inside the default date range", 1, oldTracks.size());
        assertEquals(3, oldTracks.get(0).getPoints().size());
        boolean shownAtStart = oldTracks.get(0).isVisible();
        click(map, R.id.ivPolylines);
        assertEquals(!shownAtStart, oldTracks.get(0).isVisible());
        click(map, R.id.ivPolylines);
        assertEquals(shownAtStart, oldTracks.get(0).isVisible());

        waitFor("the stop points", () -> {
            try {
                return !fromDatabase(db -> db.stopPointDao().getStopPoints()).isEmpty();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Once stop points are in the database, tapping ivStopPoint adds them to the cluster
        // manager and a second tap removes them.
        click(map, R.id.ivStopPoint);
        Object clusterManager = field(fragment, "mClusterManager");
        waitFor("the cluster items", () -> clusterItems(clusterManager).size() == 1);
        assertEquals(21.0581, clusterItems(clusterManager).get(0).getPosition().latitude, 1e-9);
        click(map, R.id.ivStopPoint);
        assertTrue(clusterItems(clusterManager).isEmpty());

        int[][] wmsButtons = {{R.id.ivWMSRaw}, {R.id.ivWmsAfterQC}};
        String[] wmsLayers = {"mWmsRawTileLayer", "mWMSAfterQCTileLayer"};
        for (int i = 0; i < wmsLayers.length; i++) {
            TileOverlay overlay = field(fragment, wmsLayers[i]);
            assertFalse(overlay.isVisible());
            click(map, wmsButtons[i][0]);
            assertTrue(overlay.isVisible());
            WMSTileProvider provider = field(overlay, "mTileProvider");
            // getTileUrl takes x, y and zoom: at zoom 2 a tile spans 2 × 20037508.347892 / 4 =
            // 10018754.173946, so x 1 runs from -10018754.173946 to 0 and y 0 from 10018754.173946
            // up to 20037508.347892, giving the bbox as min x, min y, max x, max y.
            String url = provider.getTileUrl(1, 0, 2).toString();
            assertTrue(url, url.contains("&bbox=-10018754.173946,10018754.173946,0.000000,20037508.347892&"));
            // The CQL filter limits the layer to the logged user's account.
            assertTrue(url, url.endsWith("&CQL_FILTER=account='driver01'"));
            click(map, wmsButtons[i][0]);
            assertFalse(overlay.isVisible());
        }

        // A small MBTiles file with one tile at zoom 1, column 0, row 0 is written to the external
        // files dir, where the layers button finds offline packages.
        File mbtiles = new File(map.getExternalFilesDir(null), "hanoi.mbtiles");
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mbtiles, null)) {
            db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
            db.execSQL("INSERT INTO tiles VALUES (1, 0, 0, x'0102')");
        }
        click(map, R.id.ivLayers);
        List<TileOverlay> offline = field(fragment, "mMbtilesTileOverlay");
        assertEquals(1, offline.size());
        assertTrue(offline.get(0).isVisible());
        TileProvider tiles = field(offline.get(0), "mTileProvider");
        // MBTiles rows count from the bottom, so at zoom 1 row 0 is y = 2 - 1 - 0 = 1 in map
        // order: x 0, y 1 returns the stored bytes, while y 0 finds no row and gives NO_TILE.
        assertArrayEquals(new byte[]{1, 2}, tiles.getTile(0, 1, 1).data);
        assertEquals(TileProvider.NO_TILE, tiles.getTile(0, 0, 1));
        click(map, R.id.ivLayers);
        assertFalse(offline.get(0).isVisible());
    }

    /**
     * Reads the cluster manager's item list by reflection, turning the checked exception into an
     * unchecked one so it can be used inside waitFor lambdas.
     */
    private static List<ClusterItem> clusterItems(Object clusterManager) {
        try {
            return field(clusterManager, "mItems");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aSecondDownloadSavesThePackageOfItsOwnId() throws Exception {
        MapActivity map = logIn(DRIVER, PASSWORD);
        DownloadManager downloads = (DownloadManager) map.getSystemService(Context.DOWNLOAD_SERVICE);
        // Each call enqueues two downloads, so the count reaches 2 and then 4.
        for (int call = 1; call <= 2; call++) {
            mapFragment(map).requestPermissionBeforeDownloadMbtiles();
            int requests = call * 2;
            waitFor("the downloads", () -> shadowOf(downloads).getRequestCount() == requests);
        }

        // Completing only index 3, the second download of the second call, must save just the
        // package enqueued under that id, titled danang.
        List<Long> enqueued = field(ServiceProvider.mapPresenter, "mEnqueueIds");
        map.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, enqueued.get(3)));
        waitFor("the package to be saved", () -> {
            try {
                List<Mbtiles> saved = fromDatabase(db -> db.mbtilesDao().getMbtiless());
                return saved.size() == 1 && saved.get(0).getTitle().equals("danang");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void onlyListedPackagesNotYetDownloadedAndInsideTheFilesDirAreDownloaded() throws Exception {
        MapActivity map = logIn(DRIVER, PASSWORD);
        // A package titled danang is stored first, so only the other listed package is requested.
        Mbtiles danang = new Mbtiles();
        danang.setTitle("danang");
        danang.setUrl("http://tiles.example:1337/mbtiles/DaNang/danang.mbtiles");
        fromDatabase(db -> {
            db.mbtilesDao().insertMbtiles(danang);
            return null;
        });

        mapFragment(map).requestPermissionBeforeDownloadMbtiles();
        DownloadManager downloads = (DownloadManager) map.getSystemService(Context.DOWNLOAD_SERVICE);
        waitFor("the download", () -> shadowOf(downloads).getRequestCount() == 1);
        // A further idle second shows that no extra request follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, shadowOf(downloads).getRequestCount());
        List<Long> enqueued = field(ServiceProvider.mapPresenter, "mEnqueueIds");
        DownloadManager.Request request = shadowOf(downloads).getRequest(enqueued.get(0));
        // The destination is checked against the first enqueued id and must be the app's internal
        // files dir.
        assertEquals(new File(map.getFilesDir(), "hanoi.mbtiles").getPath(),
                shadowOf(request).getDestination().getPath());

        // Completing that id adds the downloaded package next to the pre-stored one, giving two
        // rows.
        map.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, enqueued.get(0)));
        waitFor("the package to be saved", () -> {
            try {
                return fromDatabase(db -> db.mbtilesDao().getMbtiless()).size() == 2;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
