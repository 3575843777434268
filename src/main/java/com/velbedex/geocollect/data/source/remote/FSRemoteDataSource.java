/*
 * Lists names under a remote directory. getList sends a GET to the file-system endpoint with the
 * relative path appended, and turns each string in the returned JSON array into a File that
 * carries only its name. A lazily created singleton is the only instance. Each call reports
 * exactly one outcome: either the whole list or the first failure.
 */
package com.velbedex.geocollect.data.source.remote;

import android.support.annotation.NonNull;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.velbedex.geocollect.data.source.remote.config.RemoteConfig;
import com.velbedex.geocollect.data.File;
import com.velbedex.geocollect.data.source.FSDataSource;
import com.velbedex.geocollect.data.source.remote.util.ApiUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FSRemoteDataSource implements FSDataSource {
    private static FSRemoteDataSource INSTANCE;

    public static FSRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FSRemoteDataSource();
        }
        return INSTANCE;
    }

    private FSRemoteDataSource() {
    }
    @Override
    public void getList(String relativePath, @NonNull GetListData getListData) {
        // relativePath is concatenated as is, with no separator added, so any slash it needs must
        // already be part of it.
        ANRequest anRequest = AndroidNetworking.get(ApiUtil.makeUrl(RemoteConfig.GET_FS) + relativePath)
                .setPriority(Priority.MEDIUM)
                .build();
        anRequest.getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
                List<File> data = new ArrayList<>();
                // A single element that cannot be read as a string aborts the loop. onFailed gets
                // the JSONException and onSuccess is not called, so a partial list is never
                // delivered.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        String name = response.getString(i);
                        File file = new File();
                        file.setName(name);
                        data.add(file);
                    } catch (JSONException e) {
                        getListData.onFailed(e);
                        return;
                    }
                }
                getListData.onSuccess(data);
            }

            @Override
            public void onError(ANError anError) {
                getListData.onFailed(anError);
            }
        });
    }
}
