/*
 * Declares blocking Track storage calls that Room implements from the annotations and their SQL.
 * Both insert methods replace any existing row whose key clashes, so they also act as an upsert.
 */
package com.velbedex.geocollect.data.source.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.velbedex.geocollect.data.Track;

import java.util.Date;
import java.util.List;

/**
 * Blocking track storage calls; getTrackById looks up by uuid, like deleteTrackById.
 */
@Dao
public interface TrackDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTrack(Track track);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTracks(Track... tracks);

    @Update
    int updateTrack(Track track);

    @Query("DELETE FROM track WHERE uuid = :uuid")
    int deleteTrackById(String uuid);

    @Query("DELETE FROM track")
    void deleteTracks();

    /**
     * Returns nothing, so a caller cannot tell whether any row was flagged.
     */
    @Query("UPDATE track SET synced = 1 WHERE uuid = :uuid")
    void updateTrackToSynced(String uuid);

    @Query("SELECT * FROM track")
    List<Track> getTracks();

    @Query("SELECT * FROM track WHERE uuid = :uuid")
    Track getTrackById(String uuid);

    /**
     * BETWEEN includes both bounds, so a track starting exactly at endDate is returned. Results
     * come newest first.
     */
    @Query("SELECT * FROM track WHERE startDate BETWEEN :startDate AND :endDate ORDER BY startDate DESC")
    List<Track> getTracksByRangeDate(Date startDate, Date endDate);
}
