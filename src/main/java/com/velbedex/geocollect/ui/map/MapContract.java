/*
 * Declares the two sides of the map screen. View holds the display operations, such as map layers,
 * tracks, clusters, the speed panel, buttons, dialogs and toasts. Presenter holds user actions,
 * tracking, data loading, syncing and lifecycle hooks. MapActivity builds a MapPresenter with a
 * MapFragment as its first argument and calls onResume and onExit on the Presenter.
 */
package com.velbedex.geocollect.ui.map;

import android.location.Location;

import com.velbedex.geocollect.BasePresenter;
import com.velbedex.geocollect.BaseView;
import com.velbedex.geocollect.data.CustomLocation;
import com.velbedex.geocollect.data.Track;
import com.velbedex.geocollect.ui.map.models.StopPointClusterItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;

import java.util.ArrayList;
import java.util.List;

public interface MapContract {
    interface View extends BaseView<Presenter> {
        void initMap();

        /**
         * The callback is handed to GoogleMap's snapshot mechanism, which delivers the captured
         * image to it.
         */
        void printScreen(GoogleMap.SnapshotReadyCallback callback);

        /**
         * Takes the current speed together with a flag saying whether the device is moving.
         */
        void updateSpeed(float speed, boolean isMoving);

        void showLocation();

        void showAndChangeButtonLabelToStop();

        void showAndChangeButtonLabelToStart();

        void fitVietNam();

        /**
         * Takes a filter string that limits what the current user's WMS tile layer draws.
         */
        void initWMSCurrentUserTileLayer(String cqlFilter);

        void toggleActivePolilines();

        void displayTrack(ArrayList<LatLng> latLngs);

        void addTrackToOldTracksList(ArrayList<LatLng> latLngs);

        void hideProgressDialog();

        void initProgressDialog();

        void zoomToLocation(CustomLocation location);

        /**
         * Overload that takes a duration in milliseconds along with the target location.
         */
        void zoomToLocation(CustomLocation location, int miliseconds);

        void showToast(String msg);

        void displayTracks(List<Track> trackList);

        void hideSpeedPanel();

        void showSpeedPanel();

        void requestPermissionBeforeDownloadMbtiles();

        void hideMbtilesLayer();

        void displayMbtiles(String fileName);

        /**
         * Counterpart of initWMSCurrentUserTileLayer for the raw WMS layer, also driven by a
         * filter string.
         */
        void initWMSRawTileLayer(String cqlFilter);

        void setMapClusterItems(List<StopPointClusterItem> clusterItems);

        void hideButtonAddStopPoint();

        void hideButtonStartStop();

        void showButtonAddStopPoint();

        void toggleMapCluster();

        void toggleWmsRaw();

        void toggleWmsAfterQC();

        void disablePOI();

        /**
         * The only View method that returns a value: the tile overlays created for the given file
         * names.
         */
        List<TileOverlay> displayListMbtiles(List<String> fileNames);

        void showMbtilesLayer();

        void showProgressDialog();

        void displayTodayKms(double todayKms);

        void showNewPointUI(CustomLocation location, String key);

        void warningOverTime();
    }

    interface Presenter extends BasePresenter {
        void initStartAndEndDate();

        void initBackgroundService();

        void onReceiveLocation(Location location);

        void startTracking();

        void stopTracking();

        void loadTracks();

        void setupViewStartStop();

        void startStopTracking();

        void saveTrack();

        void getTodayKms();

        /**
         * MapActivity calls this from its own onResume, after super.onResume.
         */
        void onResume();

        void downloadMbtiles();

        void initWMSLayer();

        void printScreen();

        void loadMap();

        /**
         * The only Presenter method that returns a value; it reports whether the mbtiles need to
         * be loaded again.
         */
        boolean isNeedReloadMbtiles();

        void loadMobileTile();

        void syncData();

        void loadSpeed();

        /**
         * MapActivity calls this instead of the default back handling, so leaving the screen
         * depends on it.
         */
        void onExit();

        void loadStopPoints();

        void downloadStopPoints();

        void addNewStopPoint();
    }
}
