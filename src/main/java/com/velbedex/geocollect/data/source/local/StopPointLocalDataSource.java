/*
 * Wraps StopPointDao so each StopPoint read or write runs on the disk-IO executor, and its
 * callback is then posted to the main thread. Each operation builds a runnable that makes one
 * blocking DAO call, then hands the result or the success signal to mainThread(). Exceptions are
 * not caught: if the DAO throws, the runnable ends and no callback method is called. getInstance
 * keeps one shared instance, though the public constructor also allows separate ones.
 */
package com.velbedex.geocollect.data.source.local;

import androidx.annotation.NonNull;

import com.velbedex.geocollect.data.StopPoint;
import com.velbedex.geocollect.data.source.StopPointDataSource;
import com.velbedex.geocollect.util.AppExecutors;

import java.util.List;

public class StopPointLocalDataSource implements StopPointDataSource {
    private static volatile StopPointLocalDataSource INSTANCE;
    private AppExecutors mAppExecutors;
    private final StopPointDao mStopPointDao;

    public static StopPointLocalDataSource getInstance(@NonNull AppExecutors appExecutors, @NonNull StopPointDao stopPointDao) {
        if (INSTANCE == null) {
            INSTANCE = new StopPointLocalDataSource(appExecutors, stopPointDao);
        }
        return INSTANCE;
    }

    public StopPointLocalDataSource(AppExecutors appExecutors, StopPointDao stopPointDao){
        mAppExecutors = appExecutors;
        mStopPointDao = stopPointDao;
    }

    @Override
    public void syncStopPoint(StopPoint stopPoint, SaveCallback callback) {
        // do nothing in the case local data source
    }

    @Override
    public void markStopPointToSync(String uuid, SaveCallback callback) {
        Runnable runnable = () -> {
            // The affected-row count is dropped, so onSuccess fires even when no row had that
            // uuid.
            mStopPointDao.updateStopPointToSynced(uuid);
            // On the main thread, notify the caller about the success.
            mAppExecutors.mainThread().execute(callback::onSuccess);
        };
        mAppExecutors.diskIO().execute(runnable);
    }

    /**
     * userId is not passed to the query, so every stored StopPoint is returned whoever owns it.
     */
    @Override
    public void getStopPoints(int userId, GetListCallback callback) {
        Runnable runnable = () -> {
            // The list is read on the disk-IO thread and only the finished list crosses to the
            // main thread.
            final List<StopPoint> stopPoints = mStopPointDao.getStopPoints();
            mAppExecutors.mainThread().execute(() -> {
                callback.onSuccess(stopPoints);
            });
        };
        mAppExecutors.diskIO().execute(runnable);
    }

    @Override
    public void addStopPoint(StopPoint stopPoint, SaveCallback callback) {
        Runnable runnable = () -> {
            mStopPointDao.insertStopPoint(stopPoint);
            // On the main thread, notify the caller about the success.
            mAppExecutors.mainThread().execute(callback::onSuccess);
        };
        mAppExecutors.diskIO().execute(runnable);
    }

    @Override
    public void downloadStopPointRemoteToLocal(int userId, SaveCallback callback) {

    }
}
