/*
 * Forwards Result requests, with their token, to a remote source that calls back directly.
 */
package com.velbedex.geocollect.data.source;

import com.velbedex.geocollect.data.source.remote.ResultRemoteDataSource;

public class ResultRepository implements ResultDataSource {
    private static ResultRepository INSTANCE = null;

    private final ResultRemoteDataSource mResultRemoteDataSource;

    private ResultRepository(ResultRemoteDataSource resultRemoteDataSource) {
        mResultRemoteDataSource = resultRemoteDataSource;
    }

    /**
     * Each call returns a new repository that wraps the given remote source.
     */
    public static ResultRepository getInstance(ResultRemoteDataSource resultRemoteDataSource) {
        return new ResultRepository(resultRemoteDataSource);
    }

    @Override
    public void getResults(String token, GetListResultsCallback callback) {
        // The token is passed on as given, and this layer neither checks nor stores it.
        mResultRemoteDataSource.getResults(token, callback);
    }
}
