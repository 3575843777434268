/*
 * Declares the blocking StopPoint storage calls; each int result is the number of rows an update
 * or delete touched.
 */
package com.velbedex.geocollect.data.source.local;

import com.velbedex.geocollect.data.StopPoint;

import java.util.List;

public interface StopPointDao {
    void insertStopPoint(StopPoint stopPoint);

    int updateStopPoint(StopPoint stopPoint);

    int deleteStopPointById(String uuid);

    void deleteStopPoints();

    int updateStopPointToSynced(String uuid);

    List<StopPoint> getStopPoints();

    StopPoint getStopPointById(String id);
}
