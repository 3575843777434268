/*
 * Declares an asynchronous fetch of the Province list, which ends in either a success callback
 * with the list or a failure callback with the exception.
 */
package com.velbedex.geocollect.data.source;

import com.velbedex.geocollect.data.Province;

import java.util.List;

public interface ProvinceDataSource {
    interface GetListData {
        void onSuccess(List<Province> data);
        void onFailed(Exception e);
    }
    void getListProvince(GetListData data);
}
