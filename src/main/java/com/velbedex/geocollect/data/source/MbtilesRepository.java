/*
 * Routes Mbtiles calls to one of two sources given at construction. Offline listing and saving go
 * to the local source, while online listing and per-province lookup go to the remote one. Each
 * method passes the callback through unchanged, so results arrive from whichever source handles
 * the call.
 */
package com.velbedex.geocollect.data.source;

import com.velbedex.geocollect.data.Mbtiles;
import com.velbedex.geocollect.data.Province;

public class MbtilesRepository implements MbtilesDataSource {
    private static MbtilesRepository INSTANCE = null;

    private final MbtilesDataSource mMbtileLocalDataSource;
    private final MbtilesDataSource mMbtileRemoteDataSource;

    public MbtilesRepository(MbtilesDataSource mMbtileLocalDataSource, MbtilesDataSource mMbtileRemoteDataSource) {
        this.mMbtileLocalDataSource = mMbtileLocalDataSource;
        this.mMbtileRemoteDataSource = mMbtileRemoteDataSource;
    }

    /**
     * Keeps the first pair of sources; once an instance exists, the arguments of later calls are
     * ignored.
     */
    public static MbtilesRepository getInstance(MbtilesDataSource mbtilesLocalDataSource, MbtilesDataSource mbtilesRemoteDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new MbtilesRepository(mbtilesLocalDataSource, mbtilesRemoteDataSource);
        }
        return INSTANCE;
    }

    @Override
    public void getMbtilesOffline(GetMbtilesCallBack callBack) {
        mMbtileLocalDataSource.getMbtilesOffline(callBack);
    }

    @Override
    public void getMbtilesOnline(GetMbtilesCallBack callBack) {
        mMbtileRemoteDataSource.getMbtilesOnline(callBack);
    }

    @Override
    public void saveDownloadedMbtile(Mbtiles mbtiles, SaveMbtilesCallBack callBack) {
        mMbtileLocalDataSource.saveDownloadedMbtile(mbtiles, callBack);
    }

    @Override
    public void getMbtilesByProvince(Province province, GetMbtilesCallBack callBack) {
        // Filtering by Province is served by the remote source, not from locally saved tiles.
        mMbtileRemoteDataSource.getMbtilesByProvince(province, callBack);
    }

}
