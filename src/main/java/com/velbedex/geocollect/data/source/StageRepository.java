/*
 * Implements the stage list contract declared by StageDataSource.
 */
package com.velbedex.geocollect.data.source;

public class StageRepository implements StageDataSource {
    private static StageDataSource INSTANCE = null;

    @Override
    public void getListStages(GetListData data) {

    }
}
