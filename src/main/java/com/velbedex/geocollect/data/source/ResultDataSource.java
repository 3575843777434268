/*
 * Declares an asynchronous fetch of Result records for a token, which reports the list or the
 * exception through a callback.
 */
package com.velbedex.geocollect.data.source;

import com.velbedex.geocollect.data.Result;

import java.util.List;

public interface ResultDataSource {
    interface GetListResultsCallback {
        void onSuccess(List<Result> data);
        void onFailed(Exception e);
    }

    void getResults(String token, GetListResultsCallback  callback);
}
