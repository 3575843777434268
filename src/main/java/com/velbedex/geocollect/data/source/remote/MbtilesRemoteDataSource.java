/*
 * Fetches descriptions of map tile packages from the server and hands them to a GetMbtilesCallBack
 * as Mbtiles objects. getMbtilesOnline parses a JSON array of objects through the Mbtiles JSON
 * constructor. getMbtilesByProvince reads a province's array of relative paths and builds each
 * Mbtiles from the path itself. Unlike the other remote sources, a parse error on one element is
 * printed and skipped, so the callback still receives the remaining entries. The offline and save
 * operations have empty bodies.
 */
package com.velbedex.geocollect.data.source.remote;

import android.support.annotation.NonNull;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.velbedex.geocollect.data.source.remote.config.RemoteConfig;
import com.velbedex.geocollect.data.Mbtiles;
import com.velbedex.geocollect.data.Province;
import com.velbedex.geocollect.data.source.MbtilesDataSource;
import com.velbedex.geocollect.data.source.remote.util.ApiUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MbtilesRemoteDataSource implements MbtilesDataSource {
    /**
     * The field is typed as the interface, so getInstance gives callers a MbtilesDataSource rather
     * than this class.
     */
    private static MbtilesDataSource INSTANCE;

    public static MbtilesDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MbtilesRemoteDataSource();
        }
        return INSTANCE;
    }

    private MbtilesRemoteDataSource() {
    }

    @Override
    public void getMbtilesOnline(@NonNull final GetMbtilesCallBack getMbtilesCallBack) {
        ANRequest anRequest = AndroidNetworking.get(ApiUtil.makeUrl(RemoteConfig.GET_MBTILES)).setPriority(Priority.MEDIUM).build();
        anRequest.getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
                List<Mbtiles> mbtiles = new ArrayList<>();
                // An element that fails to parse is printed and dropped and the loop goes on.
                // onSuccess may therefore get fewer entries than the response held, or an empty
                // list.
                for(int i = 0 ; i < response.length(); i++){
                    try {
                        mbtiles.add(new Mbtiles((JSONObject) response.get(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                getMbtilesCallBack.onSuccess(mbtiles);
            }

            @Override
            public void onError(ANError anError) {

            }
        });
    }

    @Override
    public void getMbtilesByProvince(@NonNull Province province, @NonNull final GetMbtilesCallBack getMbtilesCallBack) {
        // The province name is joined to the provinces endpoint with a slash, so each province has
        // its own URL under that endpoint.
        ANRequest anRequest = AndroidNetworking.get(ApiUtil.makeUrl(RemoteConfig.GET_PROVINCES) + "/" + province.getName()).setPriority(Priority.MEDIUM).build();
        anRequest.getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
                List<Mbtiles> mbtiles = new ArrayList<>();
                for(int i = 0 ; i < response.length(); i++){
                    try {
                        String path = response.getString(i);
                        // The title is the last path segment: for "maps/north/area.mbtiles" it is
                        // "area.mbtiles". A path made only of slashes splits into an empty array,
                        // which the length check guards against, leaving the title unset.
                        String[] arr = path.split("/");
                        Mbtiles mb = new Mbtiles();
                        if (arr.length > 0) mb.setTitle(arr[arr.length - 1]);
                        // The URL is the base from makeUrl with an empty endpoint, followed by the
                        // relative path exactly as returned.
                        mb.setUrl(ApiUtil.makeUrl("") + path);
                        mbtiles.add(mb);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                getMbtilesCallBack.onSuccess(mbtiles);
            }

            @Override
            public void onError(ANError anError) {

            }
        });
    }

    @Override
    public void getMbtilesOffline(@NonNull GetMbtilesCallBack getMbtilesCallBack) {

    }

    @Override
    public void saveDownloadedMbtile(@NonNull Mbtiles mbtiles, @NonNull SaveMbtilesCallBack saveMbtilesCallBack) {

    }
}
