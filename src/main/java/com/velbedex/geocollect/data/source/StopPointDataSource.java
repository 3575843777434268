/*
 * Contract for storing, listing, syncing and downloading StopPoint records, with completion
 * reported through parameterless success or failure callbacks. Records are listed by staff id,
 * marked by uuid and downloaded by user id.
 */
package com.velbedex.geocollect.data.source;

import com.velbedex.geocollect.data.StopPoint;

import java.util.List;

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
     * Marks the stop point with this uuid as synced.
     */
    void markStopPointToSync(String uuid, SaveCallback callback);

    void getStopPoints(int staffId, GetListCallback callback);

    void addStopPoint(StopPoint point, SaveCallback callback);

    void syncStopPoint(StopPoint point, SaveCallback callback);

    void downloadStopPointRemoteToLocal(int userId, SaveCallback callback);


}
