/*
 * Defines the calls between the track history screen and its presenter. The view shows the track
 * list or an empty state, a progress dialog, toasts and a detail panel, and it asks for storage
 * permission. The presenter loads, syncs and saves tracks and stop points and backs up the
 * database.
 */
package com.velbedex.geocollect.ui.track_history;

import com.velbedex.geocollect.BasePresenter;
import com.velbedex.geocollect.BaseView;
import com.velbedex.geocollect.data.Track;

import java.io.File;
import java.util.List;

public interface TrackHistoryContract {

    interface View extends BaseView<Presenter> {

        void displayTracks(List<Track> tracks);

        void displayNoTrack();

        /**
         * Called from both sync buttons; the flag is passed unchanged to syncTracks and
         * syncStopPoints.
         */
        void onSyncTracks(boolean forceSync);

        void showToast(String message);

        void initProgressDialog();

        void showProgressDialog();

        void hideProgressDialog();

        void requestPermissionWriteExternalStorage();

        void requestPermissionToBackupDatabase();

        void showDetailPanel();

        void hideDetailPanel();

        void displayTrackDetail(Track track);
    }

    interface Presenter extends BasePresenter {

        void loadTracks();

        void syncTracks(boolean forceSync);

        void syncTrack(Track track);

        void saveTrack(Track track);

        void loadStopPoints();

        void initStartAndEndDate();

        void syncStopPoints(boolean forceSync);

        /**
         * Gets the database file located by the view once write permission is held.
         */
        void backupDatabase(File database);
    }
}
