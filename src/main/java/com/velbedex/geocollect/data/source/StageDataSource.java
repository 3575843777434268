/*
 * Declares an asynchronous fetch of Stage lists, which ends in a success callback with the list or
 * a failure callback with the exception.
 */
package com.velbedex.geocollect.data.source;

import com.velbedex.geocollect.data.Stage;

import java.util.List;

public interface StageDataSource {
    interface GetListData {
        void onSuccess(List<Stage> data);
        void onFailed(Exception e);
    }

    void getListStages(GetListData data);
}
