package com.velbedex.geocollect.data.source.local;

import com.velbedex.geocollect.data.Track;

import java.util.Date;
import java.util.List;

/**
 * Blocking track storage calls; gettrackById looks up by uuid, like deleteTrackById.
 */
public interface TrackDao {
    void insertTrack(Track track);

    void insertTracks(Track... tracks);

    int updateTrack(Track track);

    int deleteTrackById(String uuid);

    void deleteTracks();

    void updateTrackToSynced(String uuid);

    List<Track> getTracks();

    Track gettrackById(String uuid);

    List<Track> getTracksByRangeDate(Date startDate, Date endDate);
}
