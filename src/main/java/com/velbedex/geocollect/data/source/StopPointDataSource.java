package com.velbedex.geocollect.data.source;

import com.velbedex.geocollect.data.StopPoint;

import java.util.List;

/**
 * Stop points are stored locally and then pushed to the server; failures carry no exception.
 */
public interface StopPointDataSource {

    interface GetListCallback {
        void onSuccess(List<StopPoint> data);

        void onFailed();
    }

    interface SaveCallback{
        void onSuccess();

        void onFailed();
    }

    /**
     * Flags stop points for upload, keyed by a track id string.
     */
    void markStopPointToSync(String trackId, SaveCallback callback);

    void getStopPoints(int staffId, GetListCallback callback);

    void addStopPoint(StopPoint point, SaveCallback callback);

    void syncStopPoint(StopPoint point, SaveCallback callback);

    /**
     * Copies the server's stop points for the given id into local storage.
     */
    void downloadStopPointRemoteToLocal(int point, SaveCallback callback);


}
