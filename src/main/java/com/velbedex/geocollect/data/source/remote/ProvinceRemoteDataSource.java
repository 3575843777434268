/*
 * Loads the list of province names from the server. getListProvince sends a GET to the provinces
 * endpoint and wraps each string in the JSON array in a Province. The singleton is created on
 * first use. The callback gets either the full list through onSuccess or the first error through
 * onFailed, never both.
 */
package com.velbedex.geocollect.data.source.remote;

import android.support.annotation.NonNull;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.velbedex.geocollect.data.source.remote.config.RemoteConfig;
import com.velbedex.geocollect.data.Province;
import com.velbedex.geocollect.data.source.ProvinceDataSource;
import com.velbedex.geocollect.data.source.remote.util.ApiUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ProvinceRemoteDataSource implements ProvinceDataSource {
    private static ProvinceRemoteDataSource INSTANCE;

    public static ProvinceRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ProvinceRemoteDataSource();
        }
        return INSTANCE;
    }

    private ProvinceRemoteDataSource() {
    }

    @Override
    public void getListProvince(final @NonNull GetListData callBack) {
        ANRequest anRequest = AndroidNetworking.get(ApiUtil.makeUrl(RemoteConfig.GET_PROVINCES)).setPriority(Priority.MEDIUM).build();
        anRequest.getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
                List<Province> provinces = new ArrayList<>();
                // Any element that cannot be read as a string ends parsing at once and reports the
                // JSONException, so no partial list is passed on.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        String province = response.getString(i);
                        provinces.add(new Province(province));
                    } catch (JSONException e) {
                        callBack.onFailed(e);
                        return;
                    }
                }
                callBack.onSuccess(provinces);
            }

            @Override
            public void onError(ANError anError) {
                // Network and HTTP errors from the library arrive here as an ANError and go
                // straight to the same failure path as parse errors.
                callBack.onFailed(anError);
            }
        });
    }
}
