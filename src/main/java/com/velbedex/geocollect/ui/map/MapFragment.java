/*
 * Runs the map screen for recording tracks and stop points, acting as the view half of
 * MapContract: it forwards button taps to the presenter, and the presenter calls back methods here
 * to draw speed, tracks, stop point clusters and tile layers. onCreateView binds the widgets,
 * starts the presenter and begins a five-second loop that checks the time of day. initMap asks for
 * the Google map asynchronously, and onMapReady then styles it, places the camera, sets up
 * clustering, scale labels and the track polylines, and asks the presenter for tracks and WMS
 * layers. mMap stays null until onMapReady, so every method that draws on the map must run after
 * it. Each layer button flips a boolean flag that decides whether its overlays are shown.
 */
package com.velbedex.geocollect.ui.map;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.velbedex.geocollect.R;
import com.velbedex.geocollect.appconstants.AppConstant;
import com.velbedex.geocollect.appconstants.GeoConstant;
import com.velbedex.geocollect.data.CustomLocation;
import com.velbedex.geocollect.data.StopPoint;
import com.velbedex.geocollect.data.Track;
import com.velbedex.geocollect.ui.map.models.StopPointClusterItem;
import com.velbedex.geocollect.ui.stop_point.StopPointActivity;
import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.ClusterManager;
import com.pixplicity.easyprefs.library.Prefs;
import com.vincent.filepicker.filter.entity.NormalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fragment that is both the presenter-facing view and the callback for the asynchronous map. Its
 * widget fields are filled by mapping during onCreateView, and its map fields are filled during
 * onMapReady.
 */
public class MapFragment extends Fragment implements MapContract.View, OnMapReadyCallback{

    /**
     * Request code for the storage permission. onRequestPermissionsResult matches it to resume the
     * MBTiles download, while location uses the literal 101.
     */
    private static final int WRITE_EXTERNAL_REQUEST_CODE = 303;

    private MapContract.Presenter mPresenter;
    private GoogleMap mMap;
    private Button mbtnStartStopTrack;
    private FloatingActionButton mfabAddStopPoint;
    private LinearLayout mllSpeedPanel;
    private LinearLayout mllWarningOverSpeed;
    private LinearLayout mllWarningOverTime;
    private ClusterManager<StopPointClusterItem> mClusterManager;
    private PolylineOptions mPolylineOptionCurrentTracks;
    private Polyline mPolyline;
    private TileOverlay mWMSAfterQCTileLayer;
    private TileOverlay mWmsRawTileLayer;
    /**
     * Old-track polylines on the map, shared by displayTracks, addTrackToOldTracksList and
     * toggleActivePolilines. Only lines held in this list are affected by the polylines toggle.
     */
    private List<Polyline> mPolylines = new ArrayList<>();
    private PolylineOptions mPolylineOptionOldTracks;
    private ImageView mivLayers;
    private TextView mtvSpeed;
    private ProgressDialog mProgressDialog;
    private ImageView mivWmsAfterQC;
    private ImageView mivWmsRaw;
    private ImageView mivStopPoint;
    private ImageView mivPolylines;
    /**
     * Layer flags, each flipped by its toggle method. A flag's new value picks both the icon tint
     * and whether the matching overlays are visible.
     */
    private boolean isActiveWmsAfterQC = false;
    private boolean isActiveWmsRaw = false;
    private boolean isActiveMapCluster = false;
    private boolean isActivePolylines = false;
    private boolean isActiveMbtiles = false;
    /**
     * Overlays built from local .mbtiles files. It stays null until the first load, and later
     * loads append to the same list.
     */
    private List<TileOverlay> mMbtilesTileOverlay;
    private TextView mtvTodayKms;
    private TextView mtvCurrentTime;
    private TextView mtvWarningOverTime;
    private Handler mHandler;
    /**
     * True while tracking, as set by the start/stop label methods; warningOverTime reads it to
     * decide whether to show the over-time warning.
     */
    private boolean isRunning = false;
    /**
     * Cached cluster items, so switching clusters back on re-adds them without asking the
     * presenter to load them again.
     */
    private List<StopPointClusterItem> mStopPointClusterItems;
    private int mInterval = 5000; // 5 seconds in millis

    private MapScaleView mapScaleView;

    /**
     * Ten labels that all receive the same scale text from the camera-move listener in onMapReady.
     */
    private TextView tvRule1;
    private TextView tvRule2;
    private TextView tvRule3;
    private TextView tvRule4;
    private TextView tvRule5;
    private TextView tvRule6;
    private TextView tvRule7;
    private TextView tvRule8;
    private TextView tvRule9;
    private TextView tvRule10;

    //////////////////////////////////////////////////////////////////////////
    public static MapFragment newInstance(){
        // Creates the fragment with no presenter. setPresenter must be called before the view is
        // created, because onCreateView calls mPresenter.start.
        return new MapFragment();
    }


    /**
     * Builds the ClusterManager on the given map and makes it the map's camera-idle and
     * marker-click listener, so clusters re-render when the camera settles. If the fragment is
     * detached, it only shows a toast and mClusterManager stays null.
     */
    private void setUpClusterer(@NonNull GoogleMap googleMap) {
        if (getContext() == null){
            showToast("Context is null");
            return;
        }
        mClusterManager = new ClusterManager<>(getContext(), googleMap);
        googleMap.setOnCameraIdleListener(mClusterManager);
        googleMap.setOnMarkerClickListener(mClusterManager);
    }


    /**
     * Runs mapping first, so the widget fields exist before mPresenter.start and the time check
     * loop, which writes to mtvCurrentTime and the warning panel. The window flag keeps the screen
     * on while this fragment's activity is shown.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.map_frag, container, false);
        mapping(root);
        mPresenter.start();
        if (getActivity() != null) {
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            params.screenBrightness = 10f;
            getActivity().getWindow().setAttributes(params);
        }

        initProgressDialog();

        setupCheckWarningOverTime();

        return root;
    }

    /**
     * Posts a Runnable on a main-thread Handler that calls warningOverTime, then reschedules
     * itself every mInterval milliseconds. Because rescheduling happens in finally, an exception
     * in one check does not stop the loop.
     */
    private void setupCheckWarningOverTime() {
        mHandler = new Handler();
        Runnable mStatusChecker = new Runnable() {

            @Override
            public void run() {
                try {
                    warningOverTime();
                } finally {
                    // 100% guarantee that this always happens, even if
                    // your update method throws an exception
                    mHandler.postDelayed(this, mInterval);
                }
            }
        };

        // The first check runs at once, synchronously, so the clock and warning are set before the
        // view is returned. Later checks follow every five seconds.
        mStatusChecker.run();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the check loop of this view; onCreateView starts one for the next view.
        mHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onResume() {
        super.onResume();
        changeBaseMapFromSettings();
    }

    /**
     * Reads the saved map type, using 1 when none is stored, and passes it straight to setMapType.
     * It is called both from onResume and from onMapReady, because onResume can run before the map
     * exists, and in that case the null check skips it.
     */
    private void changeBaseMapFromSettings() {
        if (mMap != null) {
            int mapTypeValue = Prefs.getInt(AppConstant.SETTING_BASEMAP_VALUE, 1);
            mMap.setMapType(mapTypeValue);
        }
    }

    /**
     * Looks up every widget in the inflated layout and wires each button to its presenter call or
     * layer toggle. Both warning panels start hidden.
     */
    private void mapping(View view) {
        mtvSpeed = view.findViewById(R.id.tvSpeed);
        mbtnStartStopTrack = view.findViewById(R.id.btnStartStopTrack);
        mbtnStartStopTrack.setOnClickListener(
                (v) -> mPresenter.startStopTracking());

        mfabAddStopPoint = view.findViewById(R.id.fabAddStopPoint);
        mfabAddStopPoint.setOnClickListener(
                v -> mPresenter.addNewStopPoint());
        mllSpeedPanel = view.findViewById(R.id.llSpeedPanel);
        mivLayers = view.findViewById(R.id.ivLayers);
        mivLayers.setOnClickListener(
                v -> toggleMbtilesLayer());
        mllWarningOverSpeed = view.findViewById(R.id.llwarningOverSpeed);
        mllWarningOverSpeed.setVisibility(View.GONE);
        mllWarningOverTime = view.findViewById(R.id.llwarningOverTime);
        mllWarningOverTime.setVisibility(View.GONE);

        mivWmsAfterQC = view.findViewById(R.id.ivWmsAfterQC);
        mivWmsAfterQC.setOnClickListener(v -> toggleWmsAfterQC());

        mivWmsRaw = view.findViewById(R.id.ivWMSRaw);
        mivWmsRaw.setOnClickListener((v) -> toggleWmsRaw());
        mivPolylines = view.findViewById(R.id.ivPolylines);
        mivPolylines.setOnClickListener((v) -> toggleActivePolilines());
        mivStopPoint = view.findViewById(R.id.ivStopPoint);
        mivStopPoint.setOnClickListener(v -> toggleMapCluster());

        mtvTodayKms = view.findViewById(R.id.tvTodayKms);

        mtvCurrentTime = view.findViewById(R.id.tvCurrentTime);
        mtvWarningOverTime = view.findViewById(R.id.tvWarningOverTime);

        mapScaleView = view.findViewById(R.id.scaleView);
        tvRule1 = view.findViewById(R.id.tvRule1);
        tvRule2 = view.findViewById(R.id.tvRule2);
        tvRule3 = view.findViewById(R.id.tvRule3);
        tvRule4 = view.findViewById(R.id.tvRule4);
        tvRule5 = view.findViewById(R.id.tvRule5);
        tvRule6 = view.findViewById(R.id.tvRule6);
        tvRule7 = view.findViewById(R.id.tvRule7);
        tvRule8 = view.findViewById(R.id.tvRule8);
        tvRule9 = view.findViewById(R.id.tvRule9);
        tvRule10 = view.findViewById(R.id.tvRule10);
    }

    private void openFilePicker() {
    }


    /**
     * Flips the MBTiles flag. On the first activation, or whenever the presenter reports a reload
     * is needed, it scans the device for files before showing them. Turning it off only hides the
     * existing overlays. Any exception is shown as a toast, including one thrown by the scan.
     */
    private void toggleMbtilesLayer() {
        try {
            isActiveMbtiles = !isActiveMbtiles;
            if (isActiveMbtiles) {
                // A reload appends new overlays to mMbtilesTileOverlay rather than replacing them,
                // because displayListMbtiles adds to the existing list.
                if (mMbtilesTileOverlay == null || mPresenter.isNeedReloadMbtiles()) {
                    displayAllDownloadedMbtiles();
                }
                // The active tint paints colorPrimary behind the icon (DST_OVER), and the inactive
                // tint multiplies the icon with map_tint. The other layer toggles use the same
                // pair.
                mivLayers.setColorFilter(getResources().getColor(R.color.colorPrimary),
                        PorterDuff.Mode.DST_OVER);
                showMbtilesLayer();
            } else {
                mivLayers.setColorFilter(getResources().getColor(R.color.map_tint),
                        PorterDuff.Mode.MULTIPLY);
                hideMbtilesLayer();
            }
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Opens StopPointActivity with the location and track UUID. The result returns through
     * onActivityResult under ADD_NEW_STOP_POINT_REQUEST_CODE.
     */
    @Override
    public void showNewPointUI(CustomLocation mLocation, String currentTrackUuid) {
        Intent intent = new Intent(getContext(), StopPointActivity.class);
        intent.putExtra(AppConstant.LOCATION, mLocation);
        intent.putExtra(AppConstant.TRACK_UUID, currentTrackUuid);
        startActivityForResult(intent, AppConstant.ADD_NEW_STOP_POINT_REQUEST_CODE);
    }


    /**
     * Finds the child SupportMapFragment with id map and requests the map asynchronously, with
     * this fragment as the callback. If the child is absent, it only shows a toast and logs, so
     * onMapReady never runs and mMap stays null.
     */
    @Override
    public void initMap() {
        SupportMapFragment supportMapFragment = (SupportMapFragment)
                getChildFragmentManager().findFragmentById(R.id.map);
        if (supportMapFragment == null) {
            Toast.makeText(getContext(), getString(R.string.cant_init_map),
                    Toast.LENGTH_LONG).show();
            Log.e(AppConstant.LOG_KEY, getString(R.string.cant_init_map));
        } else {
            supportMapFragment.getMapAsync(this);
        }
    }

    /**
     * Moves the camera instantly, without animation, to the fixed centre and zoom from
     * GeoConstant.
     */
    @Override
    public void fitVietNam() {
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(GeoConstant.VIETNAM_X, GeoConstant.VIETNAM_Y), GeoConstant.VIETNAM_ZOOM_LEVEL));
    }

    /**
     * Enables the my-location layer and its UI controls only when both fine and coarse location
     * permissions are granted. Otherwise it requests both under code 101, and a grant re-enters
     * this method from onRequestPermissionsResult.
     */
    @Override
    public void showLocation() {
        if (getContext() == null) {
            showToast("context is null");
            return;
        }
        if ((ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)
                &&
                (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED)) {

            // Auto-zoom is off unless the setting was saved as true. When it is on, the delayed
            // click in performClickMyLocationButton moves the camera to the user.
            boolean isAutoZoom = Prefs.getBoolean(AppConstant.SETTING_AUTO_ZOOM_TO_LOCATION_WHEN_INIT_MAP, false);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            mMap.getUiSettings().setCompassEnabled(true);
            mMap.getUiSettings().setIndoorLevelPickerEnabled(true);
            mMap.getUiSettings().setMapToolbarEnabled(true);

            mMap.setMyLocationEnabled(true);
            if (isAutoZoom) {
                performClickMyLocationButton();
            }

        } else {
            requestPermissions(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
            }, 101);
        }
    }

    /**
     * Shows the button as Start and clears isRunning, so the next time check hides the over-time
     * warning.
     */
    @Override
    public void showAndChangeButtonLabelToStart() {
        mbtnStartStopTrack.setVisibility(View.VISIBLE);
        mbtnStartStopTrack.setText(R.string.start);
        mbtnStartStopTrack.setBackground(getResources().getDrawable(R.drawable.bg_btn_blue));
        isRunning = false;
    }

    /**
     * Shows the button as Stop and sets isRunning, which lets warningOverTime show its warning
     * outside working hours.
     */
    @Override
    public void showAndChangeButtonLabelToStop() {
        mbtnStartStopTrack.setVisibility(View.VISIBLE);
        mbtnStartStopTrack.setText(R.string.stop);
        mbtnStartStopTrack.setBackground(getResources().getDrawable(R.drawable.bg_btn_red));
        isRunning = true;
    }

    @Override
    public void hideButtonStartStop() {
        mbtnStartStopTrack.setVisibility(View.GONE);
    }

    @Override
    public void showButtonAddStopPoint() {
        mfabAddStopPoint.show();
    }

    @Override
    public void hideButtonAddStopPoint() {
        mfabAddStopPoint.hide();
    }


    /**
     * Orders two dates by hour, then minute, then second, ignoring the calendar day and
     * milliseconds. It returns -1, 0 or 1. For example, 14:05:30 against 14:07:00 has equal hours,
     * and then 5 is less than 7, so it returns -1.
     */
    private int compareTimeOnly(Date date1, Date date2) {
        int hours1 = date1.getHours();
        int hours2 = date2.getHours();
        // At this point the two values differ, so the <= test is effectively <. It yields -1 when
        // the first value is earlier.
        if (hours1 != hours2) return hours1 <= hours2 ? -1 : 1;

        int minutes1 = date1.getMinutes();
        int minutes2 = date2.getMinutes();
        if (minutes1 != minutes2) return minutes1 <= minutes2 ? -1 : 1;

        int second1 = date1.getSeconds();
        int second2 = date2.getSeconds();
        if (second1 != second2) return second1 <= second2 ? -1 : 1;

        return 0;
    }


    /**
     * Updates the clock label, the allowed-hours label and the over-time warning. The warning is
     * shown only while tracking and outside the open window from 06:00:00 to 18:00:00.
     */
    @Override
    public void warningOverTime() {
        Date date = new Date();

        int nowHour = date.getHours();
        int nowMinus = date.getMinutes();


        // Both bounds are built from today's date but only their clock fields are compared.
        // Seconds are zeroed so the bounds fall exactly on the hour.
        Date mStartDate = new Date();
        mStartDate.setHours(6);
        mStartDate.setMinutes(0);
        mStartDate.setSeconds(0);

        Date mEndDate = new Date();
        mEndDate.setHours(18); // 6 pm
        mEndDate.setMinutes(0); // 6 pm
        mEndDate.setSeconds(0);


        boolean isBetweenStartDateAndEndDate = false;
        // Both ends are exclusive. At 05:59:59 the start comparison gives -1, and at exactly
        // 06:00:00 it gives 0, so neither counts as inside. At 12:30 it gives 1, and the end
        // comparison gives -1, so 12:30 is inside.
        if (compareTimeOnly(date, mStartDate) == 1 && compareTimeOnly(date, mEndDate) == -1) {
            isBetweenStartDateAndEndDate = true;
        }

        mtvCurrentTime.setText(String.format(new Locale("vi"),
                "%02d:%02d", nowHour, nowMinus));

        mtvWarningOverTime.setText(String.format(new Locale("vi"), "Chạy từ %02d:%02d đến %02d:%02d",
                mStartDate.getHours(), mStartDate.getMinutes(),
                mEndDate.getHours(), mEndDate.getMinutes()));


        // Outside the window while running, for example at 19:10, the panel is shown. When
        // tracking is stopped it is always hidden, whatever the time.
        if (!isBetweenStartDateAndEndDate && isRunning) {
            mllWarningOverTime.setVisibility(View.VISIBLE);
        } else {
            mllWarningOverTime.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the speed with one decimal, so 42.36 displays as 42.4 km/h. A speed that fails the
     * standard turns the panel red and shows the over-speed warning; a passing speed restores
     * colorPrimary and hides it.
     */
    @Override
    public void updateSpeed(float speed, boolean isMatchStandard) {
        if (getContext() == null) {
            showToast("context is null");
            return;
        }
        mtvSpeed.setText(String.format(Locale.getDefault(), "%.1f km/h", speed));
        if (isMatchStandard) {
            mllSpeedPanel.setBackgroundColor(getContext().getColor(R.color.colorPrimary));
            mllWarningOverSpeed.setVisibility(View.GONE);
        } else {
            mllSpeedPanel.setBackgroundColor(getContext().getColor(R.color.red));
            mllWarningOverSpeed.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void showSpeedPanel() {
        mllSpeedPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSpeedPanel() {
        mllSpeedPanel.setVisibility(View.GONE);
    }


    /**
     * Delegates to GoogleMap.snapshot, so it needs onMapReady to have run. The bitmap arrives
     * later through the callback.
     */
    @Override
    public void printScreen(GoogleMap.SnapshotReadyCallback callback) {
        mMap.snapshot(callback);
    }

    /**
     * Adds one MBTiles overlay of 256 by 256 pixel tiles at z-index 1000. The overlay is not
     * stored in mMbtilesTileOverlay, so the layers toggle does not show or hide it.
     */
    @Override
    public void displayMbtiles(String mbtilesFilePath) {
        ExpandedMBTilesTileProvider tileProvider = new ExpandedMBTilesTileProvider(
                new File(mbtilesFilePath), 256, 256);
        mMap.addTileOverlay(new TileOverlayOptions().zIndex(1000).tileProvider(tileProvider));
    }


    /**
     * Adds one 256-pixel-tile overlay at z-index 999 for each path and appends it to
     * mMbtilesTileOverlay. It returns that same shared list. A path whose provider or overlay
     * fails is skipped with a toast, and the remaining paths still load.
     */
    @Override
    public List<TileOverlay> displayListMbtiles(List<String> mListMbtilesFilePath) {
        if (mMbtilesTileOverlay == null) {
            mMbtilesTileOverlay = new ArrayList<>();
        }
        for (String filePath : mListMbtilesFilePath) {
            try {
                ExpandedMBTilesTileProvider tileProvider = new ExpandedMBTilesTileProvider(
                        new File(filePath), 256, 256);
                TileOverlay tileOverlay = mMap.addTileOverlay(
                        new TileOverlayOptions()
                                .zIndex(999)
                                .tileProvider(tileProvider));
                mMbtilesTileOverlay.add(tileOverlay);
            } catch (Exception e) {
                showToast("tile overlay error");
            }
        }
        return mMbtilesTileOverlay;
    }


    /**
     * Replaces the old-track polylines. The previous lines are set invisible and dropped from the
     * list, and one new line per track is built from mPolylineOptionOldTracks. A track with null
     * locations becomes a line with no points.
     */
    @Override
    public void displayTracks(List<Track> trackList) {
        for (Polyline line : this.mPolylines) {
            line.setVisible(false);
        }
        this.mPolylines.clear();
        for (Track track : trackList) {
            // mPolylineOptionOldTracks is built in onMapReady, so this method needs the map to be
            // ready first.
            Polyline polyline = mMap.addPolyline(mPolylineOptionOldTracks);
            List<CustomLocation> customLocations = track.getLocations();
            List<LatLng> latLngs = new ArrayList<>();
            if (customLocations != null) {
                for (CustomLocation location : customLocations) {
                    LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                    latLngs.add(point);
                }
            }

            polyline.setPoints(latLngs);
            mPolylines.add(polyline);
        }

        // Flips the polylines flag, which then sets every line in mPolylines visible or hidden to
        // match its new value. Whether the freshly added tracks show therefore depends on the
        // flag's state before the call.
        toggleActivePolilines();
    }




    /**
     * Replaces the points of the single current-track polyline that onMapReady created at z-index
     * 1002.
     */
    @Override
    public void displayTrack(ArrayList<LatLng> latLngs) {
        mPolyline.setPoints(latLngs);
    }

    /**
     * Adds a finished track as another old-track line and keeps it in mPolylines, so the polylines
     * toggle also controls it.
     */
    @Override
    public void addTrackToOldTracksList(ArrayList<LatLng> latLngs) {
        Polyline added = mMap.addPolyline(mPolylineOptionOldTracks);
        added.setPoints(latLngs);
        this.mPolylines.add(added);
    }

    /**
     * Shows one decimal in the default locale, so 12.345 displays as 12.3.
     */
    @Override
    public void displayTodayKms(double todayKms) {
        mtvTodayKms.setText(String.format(Locale.getDefault(), "%.1f", todayKms));
    }

    /**
     * Caches the items for later toggles and adds them to the cluster manager. They are drawn on
     * the next cluster() call, such as the one at the end of toggleMapCluster.
     */
    @Override
    public void setMapClusterItems(List<StopPointClusterItem> stopPointAndKmses) {
        mStopPointClusterItems = stopPointAndKmses;
        mClusterManager.addItems(stopPointAndKmses);
    }

    /**
     * Makes each stored MBTiles overlay visible. It does nothing before any have been loaded.
     */
    @Override
    public void showMbtilesLayer() {
        if (mMbtilesTileOverlay == null) {
            return;
        }
        for (TileOverlay layer : mMbtilesTileOverlay) {
            layer.setVisible(true);
        }
    }

    @Override
    public void hideMbtilesLayer() {
        if (mMbtilesTileOverlay == null) { return; }
        for (TileOverlay layer : mMbtilesTileOverlay) {
            layer.setVisible(false);
        }
    }

    /**
     * Animates to the location and keeps the current zoom and bearing. Tilt is not copied, so the
     * camera returns to flat.
     */
    @Override
    public void zoomToLocation(CustomLocation location) {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                .zoom(mMap.getCameraPosition().zoom)
                .bearing(mMap.getCameraPosition().bearing)
                .build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }


    /**
     * Animates to the location at the given zoom. Bearing is not set, so it resets to north.
     */
    @Override
    public void zoomToLocation(CustomLocation location, int zoom) {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                .zoom(zoom)
                .build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }


    /**
     * Falls back to a log line when the fragment is detached, so callers may use it at any point
     * in the lifecycle.
     */
    @Override
    public void showToast(String message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        } else {
            Log.i(AppConstant.LOG_KEY, "getContext() is null");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted code 101 re-runs showLocation and a granted storage code the download; a
        // denial only shows the no-permission toast, so it is not asked again at once.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == 101 && granted) {
            showLocation();
        } else if (requestCode == WRITE_EXTERNAL_REQUEST_CODE && granted) {
            requestPermissionBeforeDownloadMbtiles();
        } else {
            Toast.makeText(getContext(), getString(R.string.no_permission), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setPresenter(MapContract.Presenter presenter) {
        mPresenter = presenter;
    }


    /**
     * mMap is assigned before anything else because disablePOI, fitVietNam, showLocation and
     * changeBaseMapFromSettings all dereference it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        disablePOI();
        fitVietNam();
        showLocation();
        changeBaseMapFromSettings();

        setUpClusterer(googleMap);

        // On each camera move, it updates the scale bar and recomputes the shared rule text.
        mMap.setOnCameraMoveListener(() -> {
            mapScaleView.update(mMap.getCameraPosition().zoom,
                    mMap.getCameraPosition().target.latitude);

            // Measures along the east edge of the visible region, from the northeast corner down
            // to the southwest latitude, which gives the screen height in metres.
            LatLngBounds visibleRegion = mMap.getProjection().getVisibleRegion().latLngBounds;
            LatLng northest = visibleRegion.northeast;
            LatLng southwest = visibleRegion.southwest;

            List<LatLng> latLngs = new ArrayList<>();
            latLngs.add(northest);
            LatLng horizontal = new LatLng(southwest.latitude, northest.longitude);
            latLngs.add(horizontal);

            double distanceInMeter = SphericalUtil.computeLength(latLngs);
            // The text is one tenth of that height. For example, 25000 m gives 2500, which is
            // above 1000 and shows as 2.50 km; 800 m gives 80 and shows as 80 m; above 1000000 the
            // value is shown in Mm.
            double distanceOnScreen = distanceInMeter / 10;
            String text;
            if (distanceOnScreen > 1000000) {
                text = String.format("%.2f Mm", distanceOnScreen / 1000000);
            } else if (distanceOnScreen > 1000) {
                text = String.format("%.2f km", distanceOnScreen / 1000);
            } else {
                text = String.format("%.0f m", distanceOnScreen);
            }
            tvRule1.setText(text);
            tvRule2.setText(text);
            tvRule3.setText(text);
            tvRule4.setText(text);
            tvRule5.setText(text);
            tvRule6.setText(text);
            tvRule7.setText(text);
            tvRule8.setText(text);
            tvRule9.setText(text);
            tvRule10.setText(text);
            Log.e(AppConstant.LOG_KEY, "Distance: " + distanceInMeter );

        });


        ////////////// TRACKS //////////////////////////
        mPolylineOptionCurrentTracks = new PolylineOptions();
        // The current track draws at z-index 1002, above old tracks at 1001 and MBTiles at 999 or
        // 1000, and below the WMS layers at 1003.
        mPolylineOptionCurrentTracks.color(getResources().getColor(R.color.colorPrimary));
        mPolylineOptionCurrentTracks.zIndex(1002);
        mPolyline = mMap.addPolyline(mPolylineOptionCurrentTracks);


        mPolylineOptionOldTracks = new PolylineOptions();
        mPolylineOptionOldTracks.zIndex(1001);
        mPolylineOptionOldTracks.color(getResources().getColor(R.color.colorOldTrack));
        // The old-track options are built before loadTracks, because displayTracks and
        // addTrackToOldTracksList create their polylines from them.
        mPresenter.loadTracks();

        mPresenter.initWMSLayer();

    }



    /**
     * After a 3000 ms delay, it clicks the view held as locationButton, found by id 2 under the
     * parent of the view with id 1. One second later it animates to zoom 18, so the zoom lands
     * about four seconds after the call. It shows a toast if the fragment view is gone.
     */
    private void performClickMyLocationButton() {
        Handler handler = new Handler();
        handler.postDelayed(() -> {

            if (getView() != null) {
                View locationButton = ((View) getView().findViewById(Integer.parseInt("1")).getParent())
                        .findViewById(Integer.parseInt("2"));
                locationButton.performClick();

                handler.postDelayed(() -> mMap.animateCamera(CameraUpdateFactory.zoomTo(18)), 1000);
            } else {
                showToast("MapFragment this getview is null");
            }
        }, 3000);
    }





    /**
     * Collects every path ending in .mbtiles found directly in each app-specific external files
     * directory, without searching subfolders. It toasts for directories that are null or cannot
     * be listed, toasts the count, and passes the paths to displayListMbtiles.
     */
    private void displayAllDownloadedMbtiles() {
        if (getContext() == null) {
            showToast("context is null");
            return;
        }

        File[] listFolderContainsMbtilesFile = getContext().getExternalFilesDirs(null);

        List<String> mMbtiles = new ArrayList<>();
        for (File mbtile : listFolderContainsMbtilesFile) {
            if (mbtile != null) {
                File[] mFileUnderMbtiles = mbtile.listFiles();
                if (mFileUnderMbtiles == null) {
                    showToast("mbtile.listFiles() is null");
                } else {
                    for (File file : mFileUnderMbtiles) {
                        String filePath = file.getAbsolutePath();
                        if (filePath.endsWith(".mbtiles")) {
                            mMbtiles.add(filePath);
                        }
                    }
                }
            } else {
                showToast("Skip: mbtile null");
            }
        }
        showToast("Hiển thị " + mMbtiles.size() + " mbtiles file ");

        displayListMbtiles(mMbtiles);
    }


    /**
     * A successful result with data is read as a list of picked NormalFile items, and their paths
     * are shown as MBTiles overlays; a missing list yields no paths. Otherwise, a stop point
     * result adds one cluster item and re-clusters so it appears at once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<NormalFile> mList =
                    data.getParcelableArrayListExtra("ResultPickFILE");
            List<String> listMbtilesFilePath = new ArrayList<>();
            if (mList != null) {
                for (NormalFile item : mList) {
                    listMbtilesFilePath.add(item.getPath());
                }
            }
            displayListMbtiles(listMbtilesFilePath);
        } else if (requestCode == AppConstant.ADD_NEW_STOP_POINT_REQUEST_CODE) {
            if (data == null) {
                showToast("activity result is null");
                return;
            }
            StopPoint stopPoint = (StopPoint) data.getSerializableExtra(AppConstant.STOP_POINT);
            if (stopPoint == null) {
                showToast("stoppoint is null");
            } else {
                mClusterManager.addItem(new StopPointClusterItem(stopPoint));
                mClusterManager.cluster();
            }
        }
    }

    /**
     * Starts the MBTiles download through the presenter only once write-storage permission is
     * granted. Otherwise it requests the permission, and a grant calls this method again from
     * onRequestPermissionsResult.
     */
    @Override
    public void requestPermissionBeforeDownloadMbtiles() {
        if (getContext() != null){
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                mPresenter.downloadMbtiles();
            }else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_REQUEST_CODE);
            }
        }else {
            showToast("context null");
        }
    }


    /**
     * Builds the dialog once with its title and message. It is called from onCreateView and again
     * lazily from show and hide if it was not built then.
     */
    @Override
    public void initProgressDialog() {
        if (getActivity() == null){
            showToast("activity is null");
            return;
        }

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle(getActivity().getText(R.string.sending_request));
        mProgressDialog.setMessage(getActivity().getText(R.string.wait_please));
    }

    @Override
    public void showProgressDialog() {
        if (mProgressDialog == null){
            initProgressDialog();
        }
        mProgressDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        if (mProgressDialog == null){
            initProgressDialog();
        }
        mProgressDialog.hide();
    }


    /**
     * Flips the after-QC WMS flag and shows or hides its overlay. initWMSCurrentUserTileLayer must
     * have created the overlay before this is called.
     */
    @Override
    public void toggleWmsAfterQC() {
        isActiveWmsAfterQC = !isActiveWmsAfterQC;
        if (isActiveWmsAfterQC) {
            mivWmsAfterQC.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.DST_OVER);
            mWMSAfterQCTileLayer.setVisible(true);
        } else {
            mivWmsAfterQC.setColorFilter(getResources().getColor(R.color.map_tint), PorterDuff.Mode.MULTIPLY);
            mWMSAfterQCTileLayer.setVisible(false);
        }
    }

    /**
     * Flips the polylines flag and applies the new visibility to every line in mPolylines.
     * displayTracks also calls this method.
     */
    @Override
    public void toggleActivePolilines() {
        isActivePolylines = !isActivePolylines;
        if (isActivePolylines) {
            mivPolylines.setColorFilter(getResources().getColor(R.color.colorPrimary),
                    PorterDuff.Mode.DST_OVER);
            for (Polyline polyline : this.mPolylines) {
                polyline.setVisible(true);
            }

        }else {
            mivPolylines.setColorFilter(getResources().getColor(R.color.map_tint),
                    PorterDuff.Mode.MULTIPLY);

            for (Polyline polyline : this.mPolylines) {
                polyline.setVisible(false);
            }
        }
    }


    /**
     * Creates the clusterer if it is missing. Turning clusters on loads stop points from the
     * presenter the first time and re-adds the cached items afterwards. Turning them off removes
     * all items. The final cluster() call redraws in both cases.
     */
    @Override
    public void toggleMapCluster() {
        if (mClusterManager == null) {
            setUpClusterer(mMap);
        }
        isActiveMapCluster = !isActiveMapCluster;
        if (isActiveMapCluster) {
            mivStopPoint.setColorFilter(getResources().getColor(R.color.colorPrimary),
                    PorterDuff.Mode.DST_OVER);
            if (mStopPointClusterItems == null) {
                mPresenter.loadStopPoints();
            } else {
                mClusterManager.addItems(mStopPointClusterItems);

            }
        } else {
            mivStopPoint.setColorFilter(getResources().getColor(R.color.map_tint),
                    PorterDuff.Mode.MULTIPLY);
            mClusterManager.clearItems();
        }
        mClusterManager.cluster();
    }

    /**
     * Creates the after-QC WMS overlay once. When the display-all setting is off, the layer
     * request is filtered to the given account; a null userId makes the filter compare against the
     * text null. The bbox stays as four %f placeholders in the string passed to the factory.
     */
    @Override
    public void initWMSCurrentUserTileLayer(String userId) {

        if (mWMSAfterQCTileLayer == null) {
            boolean isDisplayAllTracks = Prefs.getBoolean(AppConstant.SETTING_DISPLAY_TRACKS_OF_ALL, false);
            // quotes are doubled so the account stays a single CQL string literal
            String account = userId == null ? null : userId.replace("'", "''");
            String url = !isDisplayAllTracks
                    ?
                    "http://geoserver.example:8080/geoserver/GRAB/wms?service=WMS&version=1.1.1&" +
                    "request=GetMap&layers=GRAB:roads_qc&bbox=%f,%f,%f,%f&" +
                    "width=768&height=384&srs=EPSG:900913&format=image/png&transparent=true&CQL_FILTER=account='" + account + "'"
                    :
                    "http://geoserver.example:8080/geoserver/GRAB/wms?service=WMS&version=1.1.1&" +
                            "request=GetMap&layers=GRAB:roads_qc&bbox=%f,%f,%f,%f&" +
                            "width=768&height=384&srs=EPSG:900913&format=image/png&transparent=true";

            WMSTileProvider osgeoWmsTileProvider = TileProviderFactory.getOsgeoWmsTileProvider(
                    url);
            mWMSAfterQCTileLayer = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(osgeoWmsTileProvider));

        }

        // Each call, including a repeat, hides the layer and sets z-index 1003, above every track
        // and MBTiles overlay. Showing it is left to toggleWmsAfterQC.
        mWMSAfterQCTileLayer.setVisible(false);
        mWMSAfterQCTileLayer.setZIndex(1003);
    }

    /**
     * Same construction as the after-QC layer, but built on the raw roads layer and held in
     * mWmsRawTileLayer.
     */
    @Override
    public void initWMSRawTileLayer(String userId) {
        if (mWmsRawTileLayer == null) {

            boolean isDisplayAllTracks = Prefs.getBoolean(AppConstant.SETTING_DISPLAY_TRACKS_OF_ALL, false);
            // quotes are doubled so the account stays a single CQL string literal
            String account = userId == null ? null : userId.replace("'", "''");
            String url = !isDisplayAllTracks
                    ?
                    "http://geoserver.example:8080/geoserver/GRAB/wms?service=WMS&version=1.1.1&" +
            "request=GetMap&layers=GRAB:roads_raw&bbox=%f,%f,%f,%f&" +
                    "width=768&height=384&srs=EPSG:900913&format=image/png&transparent=true&CQL_FILTER=account='" + account + "'"
                    :
                    "http://geoserver.example:8080/geoserver/GRAB/wms?service=WMS&version=1.1.1&" +
                            "request=GetMap&layers=GRAB:roads_raw&bbox=%f,%f,%f,%f&" +
                            "width=768&height=384&srs=EPSG:900913&format=image/png&transparent=true";

            WMSTileProvider osgeoWmsTileProvider = TileProviderFactory.getOsgeoWmsTileProvider(url);

            mWmsRawTileLayer = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(osgeoWmsTileProvider));
        }

        // Starts the layer hidden at z-index 1003, which is the same level as the after-QC layer.
        // toggleWmsRaw shows it.
        mWmsRawTileLayer.setVisible(false);
        mWmsRawTileLayer.setZIndex(1003);

    }

    /**
     * Flips the raw WMS flag and sets the overlay's visibility. initWMSRawTileLayer must have
     * created the overlay first.
     */
    @Override
    public void toggleWmsRaw() {
        isActiveWmsRaw = !isActiveWmsRaw;
        if (isActiveWmsRaw) {
            mivWmsRaw.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.DST_OVER);
            mWmsRawTileLayer.setVisible(true);
        } else {
            mivWmsRaw.setColorFilter(getResources().getColor(R.color.map_tint), PorterDuff.Mode.MULTIPLY);
            mWmsRawTileLayer.setVisible(false);
        }
    }

    /**
     * Applies the no_point raw JSON style to the base map and logs when the style cannot be
     * parsed. A missing resource is caught and logged rather than thrown. When the fragment is
     * detached it only shows a toast.
     */
    @Override
    public void disablePOI() {
        try {
            if (getActivity() != null) {
                // Customise the styling of the base map using a JSON object defined
                // in a raw resource file.
                boolean success = mMap.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(
                                getActivity(), R.raw.no_point));

                if (!success) {
                    Log.e(AppConstant.LOG_KEY, "Style parsing failed.");
                }
            } else {
                showToast("context null");
            }
        } catch (Resources.NotFoundException e) {
            Log.e(AppConstant.LOG_KEY, "Can't find style. Error: ", e);
        }
    }

}
