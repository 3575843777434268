/*
 * Routes Track operations between two sources. Listing, date-range queries, adding, marking and
 * getTodayKms all use the local source, while syncing and downloading use the remote one. Every
 * method hands the callback straight through, so the source that serves a call decides when it
 * completes.
 */
package com.velbedex.geocollect.data.source;

import com.velbedex.geocollect.data.Track;
import com.velbedex.geocollect.data.User;
import com.velbedex.geocollect.data.source.local.TrackLocalDataSource;
import com.velbedex.geocollect.data.source.remote.TrackRemoteDataSource;

import java.util.Date;
import java.util.List;

public class TrackRepository implements TrackDataSource {

    private static TrackRepository INSTANCE = null;

    private final TrackDataSource mTrackLocalDataSource;

    private final TrackDataSource mTrackRemoteDataSource;
    
    /**
     * This flag is public and static, so every repository instance shares it and any class can set
     * or read it.
     */
    public static boolean dirtyData = false;

    private TrackRepository(TrackDataSource trackLocalDataSource,
                                TrackDataSource trackRemoteDataSource) {
        mTrackLocalDataSource = trackLocalDataSource;
        mTrackRemoteDataSource = trackRemoteDataSource;
    }

    /**
     * Takes the concrete local and remote types but stores them as TrackDataSource. A new
     * repository is built on each call.
     */
    public static TrackRepository getInstance(TrackLocalDataSource trackLocalDataSource,
                                                      TrackRemoteDataSource trackRemoteDataSource) {
        return new TrackRepository(trackLocalDataSource, trackRemoteDataSource);
    }

    @Override
    public void getAllTracks(LoadTracksCallBack callback) {
        mTrackLocalDataSource.getAllTracks(callback);
    }

    @Override
    public void getTrackByRangeDate(Date startDate, Date endDate, LoadTracksCallBack callback) {
        mTrackLocalDataSource.getTrackByRangeDate(startDate, endDate, callback);
    }

    @Override
    public void addTrack(Track track, UpdateCallBack callback) {
        mTrackLocalDataSource.addTrack(track, callback);
    }

    @Override
    public void addTracks(List<Track> tracks, UpdateCallBack callback) {
        mTrackLocalDataSource.addTracks(tracks, callback);
    }

    @Override
    public void syncTrack(Track track, User user, UpdateCallBack callback) {
        mTrackRemoteDataSource.syncTrack(track, user, callback);
    }

    @Override
    public void downloadTrack(int userId, LoadTracksCallBack callBack) {
        // Downloaded tracks come back through the callback and are not saved locally by this
        // method.
        mTrackRemoteDataSource.downloadTrack(userId, callBack);
    }

    @Override
    public void markTrackToSync(String uuid, UpdateCallBack callback) {
        mTrackLocalDataSource.markTrackToSync(uuid, callback);
    }

    @Override
    public void getTodayKms(GetDoubleCallback callback) {
        mTrackLocalDataSource.getTodayKms(callback);
    }
}
