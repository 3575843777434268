/*
 * Sends tracks to the server and downloads a user's tracks. syncTrack builds the track JSON
 * through ApiUtil and adds the dates, street total, user id and a synced flag. It embeds the
 * track's locations as a JSON text string before posting, and a track without a location list
 * fails at once. downloadTrack fetches an array of tracks and builds each through the Track JSON
 * constructor. The remaining TrackDataSource operations have empty bodies and never call their
 * callbacks.
 */
package com.velbedex.geocollect.data.source.remote;

import android.support.annotation.NonNull;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.velbedex.geocollect.data.source.remote.config.RemoteConfig;
import com.velbedex.geocollect.data.CustomLocation;
import com.velbedex.geocollect.data.Track;
import com.velbedex.geocollect.data.User;
import com.velbedex.geocollect.data.source.TrackDataSource;
import com.velbedex.geocollect.data.source.remote.util.ApiUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackRemoteDataSource implements TrackDataSource {
    private static TrackRemoteDataSource INSTANCE;

    public static TrackRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TrackRemoteDataSource();
        }
        return INSTANCE;
    }

    private TrackRemoteDataSource() {
    }

    @Override
    public void syncTrack(@NonNull Track track, @NonNull final User user, @NonNull final UpdateCallBack updateCallBack) {
        try {
            // Any JSONException from building or filling the object falls through to the outer
            // catch, which reports it to onFailed.
            JSONObject trackJson = ApiUtil.makeJsonObject(track);
            trackJson.put("startdate", track.getStartDate());
            trackJson.put("enddate", track.getEndDate());
            trackJson.put("total_street", track.getTotalStreet());

            JSONArray arr = new JSONArray();
            List<JSONObject> list = new ArrayList<>();
            // A null list fails with IllegalArgumentException. An empty list still goes through
            // and sends the text "[]" as its locations.
            if (track.getLocations() != null) {
                for (CustomLocation l :
                        track.getLocations()) {
                    JSONObject json = ApiUtil.makeJsonObject(l);
                    list.add(json);
                }
                // arr holds the whole list as its single element, serialized as one quoted string.
                // The substring drops the two wrapper characters at each end and replaceAll
                // deletes every backslash, so ["[{\"lat\":1}]"] becomes [{"lat":1}], which is sent
                // as a string rather than a nested array.
                arr.put(list);
                String rawJson = arr.toString();
                String locationsJson = rawJson.substring(2, rawJson.length() - 2);
                locationsJson = locationsJson.replaceAll("\\\\", "");
                trackJson.put("locations", locationsJson);
                trackJson.put("user", user.getId());
                trackJson.put("synced", true);
                // The POST runs asynchronously. syncTrack returns before the outcome is known, and
                // the outcome arrives only through updateCallBack.
                AndroidNetworking.post(ApiUtil.makeUrl(RemoteConfig.POST_TRACK))
                        .addJSONObjectBody(trackJson)
                        .setPriority(Priority.MEDIUM)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                updateCallBack.onSuccess();
                            }

                            @Override
                            public void onError(ANError anError) {
                                anError.printStackTrace();
                                updateCallBack.onFailed(anError);
                            }
                        });

            } else {
                updateCallBack.onFailed(new IllegalArgumentException("Track has no locations"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            updateCallBack.onFailed(e);
        }
    }

    @Override
    public void markTrackToSync(@NonNull String uuid, @NonNull UpdateCallBack updateCallBack) {
        // Không cần làm
    }

    @Override
    public void downloadTrack(int id, @NonNull final LoadTracksCallBack callback) {
        final List<Track> tracks = new ArrayList<>();
        ANRequest anRequest = AndroidNetworking
                .get(ApiUtil.makeUrl(RemoteConfig.GET_MINIMIZED_TRACKS + id))
                .setPriority(Priority.MEDIUM)
                .build();
        anRequest.getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
                // The first element that is not an object, or that Track rejects, ends the loop
                // with onDataNotAvailable and drops any tracks already parsed.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject rawTrack = response.getJSONObject(i);
                        tracks.add(new Track(rawTrack));
                    } catch (JSONException e) {
                        callback.onDataNotAvailable();
                        return;
                    }
                }

                callback.onTracksLoaded(tracks);
            }

            @Override
            public void onError(ANError anError) {
                callback.onDataNotAvailable();
            }
        });
    }

    @Override
    public void addTrack(@NonNull Track track, @NonNull UpdateCallBack updateCallBack) {
    }

    @Override
    public void addTracks(@NonNull List<Track> tracks, @NonNull UpdateCallBack updateCallBack) {
    }

    @Override
    public void getTrackByRangeDate(@NonNull Date from, @NonNull Date to, @NonNull LoadTracksCallBack loadTracksCallBack) {
    }

    @Override
    public void getAllTracks(@NonNull LoadTracksCallBack loadTracksCallBack) {
    }

    @Override
    public void getTodayKms(@NonNull GetDoubleCallback getDoubleCallback) {

    }
}
