/*
 * Reads and writes the rows of downloaded map packages, keyed by url.
 */
package com.velbedex.geocollect.data.source.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.velbedex.geocollect.data.Mbtiles;

import java.util.List;

/**
 * The map packages already downloaded to this device.
 */
@Dao
public interface MbtilesDao {
    @Query("SELECT * FROM Mbtiles")
    List<Mbtiles> getMbtiless();

    /**
     * Inserting a package whose url is already stored replaces that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMbtiles(Mbtiles mbtiles);
}
