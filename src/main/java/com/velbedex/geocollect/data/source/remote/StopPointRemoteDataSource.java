/*
 * Reads stop points from the server and uploads local ones. getStopPoints fetches a user's stop
 * points as a JSON array and builds each through the StopPoint JSON constructor. syncStopPoint
 * runs two requests in order: a multipart upload of the point's image files, whose reply yields
 * image ids, then a POST of the stop point JSON that references those ids. The point is therefore
 * sent only after its images upload succeeds. Callbacks here carry no error object, only success
 * or failure.
 */
package com.velbedex.geocollect.data.source.remote;

import android.support.annotation.NonNull;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.velbedex.geocollect.data.source.remote.config.RemoteConfig;
import com.velbedex.geocollect.appconstants.AppConstant;
import com.velbedex.geocollect.data.StopPoint;
import com.velbedex.geocollect.data.source.StopPointDataSource;
import com.velbedex.geocollect.data.source.remote.util.ApiUtil;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StopPointRemoteDataSource implements StopPointDataSource {
    private static StopPointRemoteDataSource INSTANCE;
    private List<JsonObject> imagesResult = new ArrayList<>();

    public static StopPointRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new StopPointRemoteDataSource();
        }
        return INSTANCE;
    }

    private StopPointRemoteDataSource() {
    }

    @Override
    public void getStopPoints(int userId, @NonNull final GetListCallback callback) {
        // The list is created per call and filled only inside the listener, then handed whole to
        // onSuccess.
        final List<StopPoint> stopPoints = new ArrayList<>();
        ANRequest anRequest = AndroidNetworking
                .get(ApiUtil.makeUrl(RemoteConfig.GET_STOP_POINTS) + userId)
                .setPriority(Priority.MEDIUM)
                .build();
        anRequest.getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                // One element that is not an object, or that the constructor rejects with a
                // JSONException, fails the whole load with no partial list.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject rawStopPoint = jsonArray.getJSONObject(i);
                        stopPoints.add(new StopPoint(rawStopPoint));
                    } catch (JSONException e) {
                        callback.onFailed();
                        return;
                    }
                }
                callback.onSuccess(stopPoints);
            }

            @Override
            public void onError(ANError anError) {
                callback.onFailed();
            }
        });
    }

    @Override
    public void downloadStopPointRemoteToLocal(int userId, @NonNull SaveCallback saveCallback) {

    }

    @Override
    public void addStopPoint(@NonNull StopPoint stopPoint, @NonNull SaveCallback callback) {

    }

    @Override
    public void syncStopPoint(@NonNull final StopPoint stopPoint, @NonNull final SaveCallback callback) {
        try {
            ANRequest.MultiPartBuilder multiPartBuilder = AndroidNetworking
                    .upload(ApiUtil.makeUrl(RemoteConfig.POST_UPLOAD));
            // localImage holds comma-separated paths: "a.jpg,b.jpg" gives two parts. If it is
            // null, split throws and the outer catch reports failure.
            String[] filePaths = stopPoint.getLocalImage().split(",");
            for (String filePath : filePaths) {
                File file = new File(filePath);
                // Paths whose file does not exist are skipped. The upload may then carry fewer
                // files than listed, or none at all, and the request is still sent.
                if (file.exists()) {
                    // Every file goes under the same part name "files", so the server receives
                    // them as one repeated field.
                    multiPartBuilder = multiPartBuilder.addMultipartFile("files", file);
                }
            }
            ANRequest anRequest = multiPartBuilder
                    .setPriority(Priority.HIGH)
                    .build();
            anRequest.getAsJSONArray(new JSONArrayRequestListener() {
                @Override
                public void onResponse(JSONArray response) {
                    final List<Integer> imgs = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++){
                        try {
                            // The upload reply must be an array of objects, each with an integer
                            // id. Those ids, in reply order, become the images array of the stop
                            // point.
                            imgs.add(((JSONObject) response.get(i)).getInt("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFailed();
                            return;
                        }
                    }
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("uuid", stopPoint.getUuid());
                        obj.put("note", stopPoint.getNote());
                        obj.put("latitude", stopPoint.getLatitude());
                        obj.put("longitude", stopPoint.getLongitude());
                        obj.put("reason", stopPoint.getReason());
                        obj.put("user", stopPoint.getUserId());
                        obj.put("images", new JSONArray(imgs));
                        obj.put("trackuuid", stopPoint.getTrackUUID());
                        // The second request starts only from inside the upload listener, so
                        // callback.onSuccess fires only after both requests succeed, and an error
                        // in either calls onFailed once.
                        AndroidNetworking.post(ApiUtil.makeUrl(RemoteConfig.STOP_POINTS))
                                .addJSONObjectBody(obj)
                                .setPriority(Priority.MEDIUM)
                                .build()
                                .getAsJSONObject(new JSONObjectRequestListener() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        Log.d(AppConstant.LOG_KEY, "Da dong bo 1 diem dung");
                                        callback.onSuccess();
                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                        callback.onFailed();
                                    }
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailed();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    anError.printStackTrace();
                    callback.onFailed();
                }
            });

        } catch (Exception e) {
            // This catches errors thrown while building the upload, such as a null image list.
            // Errors that happen inside the listeners are reported there instead.
            callback.onFailed();
        }
    }

    @Override
    public void markStopPointToSync(@NonNull String uuid, @NonNull SaveCallback callback) {
        // Không cần
    }
}
