/*
 * Reads and writes Mbtiles records in local storage by running MbtilesDao calls on the shared
 * disk-IO executor and reporting back through the caller's callback. One instance is kept in a
 * static field and is built on the first getInstance call. The callbacks here run on the disk-IO
 * thread itself and are not posted to the main thread, so a caller that touches views must switch
 * threads on its own.
 */
package com.velbedex.geocollect.data.source.local;

import androidx.annotation.NonNull;

import com.velbedex.geocollect.data.Mbtiles;
import com.velbedex.geocollect.data.Province;
import com.velbedex.geocollect.data.source.MbtilesDataSource;
import com.velbedex.geocollect.util.AppExecutors;

import java.util.List;

public class MbtilesLocalDataSource implements MbtilesDataSource {
    private static volatile MbtilesLocalDataSource INSTANCE;
    private final MbtilesDao mMbtilesDao;
    private AppExecutors mAppExecutors;

    /**
     * Returns the cached instance; the arguments only take effect on the very first call, and a
     * later call with a different DAO still gets the first one.
     */
    public static MbtilesLocalDataSource getInstance(@NonNull AppExecutors appExecutors, @NonNull MbtilesDao mbtilesDao) {
        if (INSTANCE == null) {
            INSTANCE = new MbtilesLocalDataSource(appExecutors, mbtilesDao);
        }
        return INSTANCE;
    }

    private MbtilesLocalDataSource(@NonNull AppExecutors appExecutors, @NonNull MbtilesDao mbtilesDao) {
        mMbtilesDao = mbtilesDao;
        this.mAppExecutors = appExecutors;
    }

    @Override
    public void getMbtilesOnline(GetMbtilesCallBack callBack) {

    }

    @Override
    public void getMbtilesOffline(GetMbtilesCallBack callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A blocking query, which is why it runs inside the runnable rather than on the
                // calling thread.
                final List<Mbtiles> mbtilesList = mMbtilesDao.getMbtiless();
                callback.onSuccess(mbtilesList);
            }
        };

        mAppExecutors.diskIO().execute(runnable);
    }

    @Override
    public void saveDownloadedMbtile(final Mbtiles mbtiles, final SaveMbtilesCallBack callBack) {
        Runnable runnable = () -> {
            mMbtilesDao.insertMbtiles(mbtiles);
            callBack.onSuccess();
        };
        mAppExecutors.diskIO().execute(runnable);
    }

    @Override
    public void getMbtilesByProvince(Province province, GetMbtilesCallBack callBack) {

    }
}
