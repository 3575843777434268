/*
 * Passes Province list requests straight to a remote source, which then calls the caller's
 * callback itself.
 */
package com.velbedex.geocollect.data.source;

import com.velbedex.geocollect.data.source.remote.ProvinceRemoteDataSource;

public class ProvinceRepository implements ProvinceDataSource {
    private static ProvinceRepository INSTANCE = null;

    private final ProvinceRemoteDataSource mProvinceRemoteDataSource;

    private ProvinceRepository(ProvinceRemoteDataSource provinceRemoteDataSource) {
        mProvinceRemoteDataSource = provinceRemoteDataSource;
    }

    /**
     * Builds a new repository around the given remote source on each call.
     */
    public static ProvinceRepository getInstance(ProvinceRemoteDataSource provinceRemoteDataSource) {
        return new ProvinceRepository(provinceRemoteDataSource);
    }

    @Override
    public void getListProvince(GetListData data) {
        // Nothing is cached, so every call reaches the remote source.
        mProvinceRemoteDataSource.getListProvince(data);
    }
}
