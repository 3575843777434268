package com.velbedex.geocollect.data.source.local;

import com.velbedex.geocollect.data.StopPoint;

import java.util.List;

/**
 * These calls block; StopPointLocalDataSource runs them on the disk IO executor.
 */
public interface StopPointDao {
    void insertTrack(StopPoint stopPoints);

    int updateStopPoint(StopPoint stopPoints);

    int deleteTrackById(String uuid);

    void deleteStopPoints();

    int updateStopPointToSynced(String uuid);

    List<StopPoint> getStopPoints();

    StopPoint getStopPointById(String id);
}
