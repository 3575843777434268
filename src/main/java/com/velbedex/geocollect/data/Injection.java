/*
 * Builds the app's data repositories by pairing data sources for each domain. The user, track,
 * mbtiles and stop point providers pair a local source with a remote source, and each local source
 * is backed by a DAO from the GeoCollectDatabase obtained through the given context. The province,
 * FS and result providers pass only a remote source. The track, mbtiles and stop point local
 * sources also receive an AppExecutors instance. Callers get repositories through these static
 * methods rather than assembling the sources themselves.
 */
package com.velbedex.geocollect.data;

import android.content.Context;

import com.velbedex.geocollect.data.source.FSRepository;
import com.velbedex.geocollect.data.source.MbtilesRepository;
import com.velbedex.geocollect.data.source.ProvinceRepository;
import com.velbedex.geocollect.data.source.ResultRepository;
import com.velbedex.geocollect.data.source.StopPointRepository;
import com.velbedex.geocollect.data.source.TrackRepository;
import com.velbedex.geocollect.data.source.UserRepository;
import com.velbedex.geocollect.data.source.local.GeoCollectDatabase;
import com.velbedex.geocollect.data.source.local.MbtilesLocalDataSource;
import com.velbedex.geocollect.data.source.local.StopPointLocalDataSource;
import com.velbedex.geocollect.data.source.local.TrackLocalDataSource;
import com.velbedex.geocollect.data.source.local.UserLocalDataSource;
import com.velbedex.geocollect.data.source.remote.FSRemoteDataSource;
import com.velbedex.geocollect.data.source.remote.MbtilesRemoteDataSource;
import com.velbedex.geocollect.data.source.remote.ProvinceRemoteDataSource;
import com.velbedex.geocollect.data.source.remote.ResultRemoteDataSource;
import com.velbedex.geocollect.data.source.remote.StopPointRemoteDataSource;
import com.velbedex.geocollect.data.source.remote.TrackRemoteDataSource;
import com.velbedex.geocollect.data.source.remote.UserRemoteDataSource;
import com.velbedex.geocollect.util.AppExecutors;

public class Injection {

    /**
     * The user local source gets only the user DAO and no AppExecutors, unlike the track, mbtiles
     * and stop point sources.
     */
    public static UserRepository provideUserRepository(Context context) {
        return UserRepository.getInstance(
                UserLocalDataSource.getInstance(GeoCollectDatabase.getInstance(context).userDao()),
                UserRemoteDataSource.getInstance());
    }

    public static TrackRepository provideTrackRepository(Context context) {
        GeoCollectDatabase database = GeoCollectDatabase.getInstance(context);
        // A fresh AppExecutors is constructed on each call and handed to the local source together
        // with the track DAO.
        return TrackRepository.getInstance(TrackLocalDataSource.getInstance(new AppExecutors(), database.trackDao()),
                TrackRemoteDataSource.getInstance());
    }

    public static MbtilesRepository provideMbtilesRepository(Context context) {
        GeoCollectDatabase database = GeoCollectDatabase.getInstance(context);
        return MbtilesRepository.getInstance(MbtilesLocalDataSource.getInstance(new AppExecutors(), database.mbtilesDao()),
                MbtilesRemoteDataSource.getInstance());
    }

    public static StopPointRepository provideStopPointRepository(Context context) {
        GeoCollectDatabase database = GeoCollectDatabase.getInstance(context);
        return StopPointRepository.getInstance(StopPointLocalDataSource.getInstance(new AppExecutors(), database.stopPointDao()),
                StopPointRemoteDataSource.getInstance());
    }

    /**
     * Province data comes only from the remote source, with no local DAO involved, so the context
     * is not passed on.
     */
    public static ProvinceRepository provideProvinceRepository(Context context) {
        return ProvinceRepository.getInstance(
                ProvinceRemoteDataSource.getInstance());
    }

    public static FSRepository provideFSRepository(Context context) {
        return FSRepository.getInstance(
                FSRemoteDataSource.getInstance());
    }

    /**
     * Same shape as the province and FS providers: the repository wraps just a remote source.
     */
    public static ResultRepository provideResultRepository(Context context) {
        return ResultRepository.getInstance(
                ResultRemoteDataSource.getInstance());
    }
}
