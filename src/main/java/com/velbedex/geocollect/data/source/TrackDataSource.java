/*
 * Contract for Track storage and sync. It covers listing all tracks or those in a date range,
 * adding one or many, syncing a track for a User, downloading by user id, marking by uuid, and the
 * double returned by getTodayKms. Loads report data or its absence, while updates and the double
 * lookup report success or an exception.
 */
package com.velbedex.geocollect.data.source;

import com.velbedex.geocollect.data.Track;
import com.velbedex.geocollect.data.User;

import java.util.Date;
import java.util.List;

public interface TrackDataSource {

    interface LoadTrackCallBack {

        void onTrackLoaded(Track track);

        void onDataNotAvailable();
    }

    interface LoadTracksCallBack {

        void onTracksLoaded(List<Track> tracks);

        void onDataNotAvailable();
    }


    interface UpdateCallBack {

        void onSuccess();

        void onFailed(Exception e);
    }

    interface GetDoubleCallback {
        void onSuccess(double data);
        void onFailed(Exception e);
    }

    void getAllTracks(LoadTracksCallBack callback);

    void addTrack(Track track, UpdateCallBack callback);

    void addTracks(List<Track> tracks, UpdateCallBack callback);

    void syncTrack(Track track, User user, UpdateCallBack callback);

    void downloadTrack(int userId, LoadTracksCallBack callBack);

    void markTrackToSync(String uuid, UpdateCallBack callback);

    void getTrackByRangeDate(Date startDate, Date endDate, LoadTracksCallBack callback);

    void getTodayKms(GetDoubleCallback callback);
}
