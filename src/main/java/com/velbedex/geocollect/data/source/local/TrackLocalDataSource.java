/*
 * Serves tracks from the Room track table behind the TrackDataSource interface. Each read or write
 * is queued on the disk IO executor, and its result goes back to the caller's callback through the
 * main thread executor, so callbacks never run on the disk thread. Reads report an empty result as
 * onDataNotAvailable, and writes report onSuccess or onFailed. The sync and download methods
 * belong to the remote side and do nothing here.
 */
package com.velbedex.geocollect.data.source.local;

import androidx.annotation.NonNull;

import com.velbedex.geocollect.data.Track;
import com.velbedex.geocollect.data.User;
import com.velbedex.geocollect.data.source.TrackDataSource;
import com.velbedex.geocollect.util.AppExecutors;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * DAO work runs on the disk IO executor. Callbacks are posted to the main thread afterwards.
 */
public class TrackLocalDataSource implements TrackDataSource {
    /**
     * One instance for the process; AppTestCase resets it between tests.
     */
    private static volatile TrackLocalDataSource INSTANCE;
    private final AppExecutors mAppExecutors;
    private final TrackDao mTrackDao;

    /**
     * Later calls return the first instance and ignore the arguments passed.
     */
    public static TrackLocalDataSource getInstance(@NonNull AppExecutors appExecutors, @NonNull TrackDao trackDao) {
        if (INSTANCE == null) {
            INSTANCE = new TrackLocalDataSource(appExecutors, trackDao);
        }
        return INSTANCE;
    }

    private TrackLocalDataSource(AppExecutors appExecutors, TrackDao trackDao) {
        mAppExecutors = appExecutors;
        mTrackDao = trackDao;
    }

    @Override
    public void getAllTracks(LoadTracksCallBack callback) {
        mAppExecutors.diskIO().execute(() -> deliver(mTrackDao.getTracks(), callback));
    }

    @Override
    public void getTrackByRangeDate(Date startDate, Date endDate, LoadTracksCallBack callback) {
        mAppExecutors.diskIO().execute(() -> deliver(mTrackDao.getTracksByRangeDate(startDate, endDate), callback));
    }

    /**
     * Called on the disk thread; the list is inspected only once the task runs on the main thread.
     * An empty list gives onDataNotAvailable, so callers never get onTracksLoaded with no tracks.
     */
    private void deliver(List<Track> tracks, LoadTracksCallBack callback) {
        mAppExecutors.mainThread().execute(() -> {
            if (tracks.isEmpty()) {
                callback.onDataNotAvailable();
            } else {
                callback.onTracksLoaded(tracks);
            }
        });
    }

    @Override
    public void addTrack(Track track, UpdateCallBack callback) {
        update(() -> mTrackDao.insertTrack(track), callback);
    }

    @Override
    public void addTracks(List<Track> tracks, UpdateCallBack callback) {
        // The list is copied into an array so every track is passed to a single insertTracks call.
        update(() -> mTrackDao.insertTracks(tracks.toArray(new Track[0])), callback);
    }

    @Override
    public void markTrackToSync(String uuid, UpdateCallBack callback) {
        update(() -> mTrackDao.updateTrackToSynced(uuid), callback);
    }

    /**
     * Runs the write on the disk IO executor, then tells the caller on the main thread whether it
     * went through.
     */
    private void update(Runnable write, UpdateCallBack callback) {
        mAppExecutors.diskIO().execute(() -> {
            try {
                write.run();
                // onSuccess is posted only after the write returned without throwing.
                mAppExecutors.mainThread().execute(callback::onSuccess);
            } catch (RuntimeException e) {
                mAppExecutors.mainThread().execute(() -> callback.onFailed(e));
            }
        });
    }

    /**
     * Sums the length of the tracks started today, from local midnight to the next one, in km.
     */
    @Override
    public void getTodayKms(GetDoubleCallback callback) {
        // Today's bounds are computed on the calling thread in the device's default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date startOfDay = calendar.getTime();
        // Adding a day through Calendar handles month and year ends; e.g. from 31 Jan 00:00 it
        // gives 1 Feb 00:00, and subtracting 1 ms gives 31 Jan 23:59:59.999 as the end.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        Date startOfNextDay = new Date(calendar.getTimeInMillis() - 1);
        mAppExecutors.diskIO().execute(() -> {
            double meters = 0;
            for (Track track : mTrackDao.getTracksByRangeDate(startOfDay, startOfNextDay)) {
                // Sums getTotalStreet of every track in range; tracks of 1200 and 1300 give 2500,
                // reported as 2.5 after dividing by 1000. No tracks today gives 0.0, not
                // onDataNotAvailable.
                meters += track.getTotalStreet();
            }
            double kms = meters / 1000;
            mAppExecutors.mainThread().execute(() -> callback.onSuccess(kms));
        });
    }

    /**
     * The callback is never invoked here, so a caller waiting on it gets no answer from this
     * source.
     */
    @Override
    public void syncTrack(Track track, User user, UpdateCallBack callback) {
        // do nothing in the case local data source
    }

    @Override
    public void downloadTrack(int userId, LoadTracksCallBack callBack) {
        // do nothing in the case local data source
    }
}
