/*
 * Builds the single Room database in GeoCollect.db that holds tracks, stop points and map
 * packages, converting dates and lists of locations through the two type converters. Callers get
 * it through getInstance and reach tables through its DAO methods. The stop point DAO is created
 * by hand and cached, while the others are generated by Room.
 */
package com.velbedex.geocollect.data.source.local;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.velbedex.geocollect.data.Mbtiles;
import com.velbedex.geocollect.data.StopPoint;
import com.velbedex.geocollect.data.Track;
import com.velbedex.geocollect.util.converter.DateTypeConverter;
import com.velbedex.geocollect.util.converter.ListLocationConverter;

/**
 * The app's database, in the file GeoCollect.db. One instance serves the whole process.
 */
@Database(entities = {Track.class, StopPoint.class, Mbtiles.class}, version = 1, exportSchema = false)
@TypeConverters({DateTypeConverter.class, ListLocationConverter.class})
public abstract class GeoCollectDatabase extends RoomDatabase {
    // Process-wide instance; AppTestCase clears it by reflection and closes it between tests.
    private static GeoCollectDatabase INSTANCE;

    private StopPointDao mStopPointDao;

    public abstract TrackDao trackDao();

    public abstract UserDao userDao();

    public abstract MbtilesDao mbtilesDao();

    // Synchronized so two threads calling at once cannot build two StopPointDao_Impl objects for
    // this database.
    public synchronized StopPointDao stopPointDao() {
        if (mStopPointDao == null) {
            mStopPointDao = new StopPointDao_Impl(this);
        }
        return mStopPointDao;
    }

    public static synchronized GeoCollectDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            // Uses the application context so the database does not keep an activity alive.
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                    GeoCollectDatabase.class, "GeoCollect.db")
                    .build();
        }
        return INSTANCE;
    }
}
