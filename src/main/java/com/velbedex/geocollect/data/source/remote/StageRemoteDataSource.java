/*
 * Stub stage data source whose getListStages does nothing, so its callback is never invoked.
 */
package com.velbedex.geocollect.data.source.remote;

import android.support.annotation.NonNull;

import com.velbedex.geocollect.data.source.StageDataSource;

public class StageRemoteDataSource implements StageDataSource {
    private static StageRemoteDataSource INSTANCE;

    @Override
    public void getListStages(@NonNull GetListData getListData) {

    }
}
