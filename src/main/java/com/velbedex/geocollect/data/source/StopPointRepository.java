/*
 * Splits StopPoint work between a local and a remote source. Marking, listing and adding go to the
 * local store, and syncing goes to the remote one. Downloading chains the two sources: it reads
 * the remote list for a user, writes each point into the local store, and then signals completion
 * once.
 */
package com.velbedex.geocollect.data.source;

import com.velbedex.geocollect.data.StopPoint;
import com.velbedex.geocollect.data.source.local.StopPointLocalDataSource;
import com.velbedex.geocollect.data.source.remote.StopPointRemoteDataSource;

import java.util.List;

public class StopPointRepository implements StopPointDataSource {
    private static StopPointRepository INSTANCE = null;

    private final StopPointLocalDataSource mStopPointLocalDataSource;
    private final StopPointRemoteDataSource mStopPointRemoteDataSource;

    private StopPointRepository(StopPointLocalDataSource localDataSource, StopPointRemoteDataSource remoteDataSource) {
        mStopPointLocalDataSource = localDataSource;
        mStopPointRemoteDataSource = remoteDataSource;
    }

    public static StopPointRepository getInstance(StopPointLocalDataSource stopPointLocalDataSource,
                                                  StopPointRemoteDataSource stopPointRemoteDataSource) {
        return new StopPointRepository(stopPointLocalDataSource, stopPointRemoteDataSource);
    }

    @Override
    public void markStopPointToSync(String uuid, SaveCallback callback) {
        mStopPointLocalDataSource.markStopPointToSync(uuid, callback);
    }

    @Override
    public void getStopPoints(int staffId, GetListCallback callback) {
        mStopPointLocalDataSource.getStopPoints(staffId, callback);
    }

    @Override
    public void addStopPoint(StopPoint point, SaveCallback callback) {
        mStopPointLocalDataSource.addStopPoint(point, callback);
    }

    @Override
    public void syncStopPoint(StopPoint point, SaveCallback callback) {
        mStopPointRemoteDataSource.syncStopPoint(point, callback);
    }

    // Fetches the remote stop points and stores each one locally.
    @Override
    public void downloadStopPointRemoteToLocal(int id, SaveCallback callback) {
        // The callback is called once, when the last point is stored, or at once for an empty
        // list. A failed fetch calls onFailed.
        mStopPointRemoteDataSource.getStopPoints(id, new GetListCallback() {
            @Override
            public void onSuccess(List<StopPoint> data) {
                // The counter sits in a one-element array because the inner callbacks can capture
                // only effectively final locals but still have to decrement it. It starts at the
                // number of points to store.
                final int[] left = {data.size()};
                // Without this branch, an empty list would run no saves, so the counter would
                // never be reached and the caller would never hear back.
                if (data.isEmpty()) {
                    callback.onSuccess();
                }
                for (StopPoint p:data){
                    mStopPointLocalDataSource.addStopPoint(p, new SaveCallback() {
                        @Override
                        public void onSuccess() {
                            // The pre-decrement means the last save brings the count to zero. For
                            // three points the count goes 3, 2, 1, 0, and onSuccess fires only on
                            // that final save, whatever order the saves finish in.
                            if (--left[0] == 0) {
                                callback.onSuccess();
                            }
                        }

                        @Override
                        public void onFailed() {
                            // A failed save forwards onFailed for that point and leaves the
                            // counter above zero, so onSuccess is not reached for this download.
                            // If several saves fail, each one calls onFailed.
                            callback.onFailed();
                        }
                    });
                }
            }

            @Override
            public void onFailed() {
                callback.onFailed();
            }
        });
    }


}
