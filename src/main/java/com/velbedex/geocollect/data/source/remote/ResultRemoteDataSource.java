/*
 * Fetches report results for one user. getResults reads the whole report list from a fixed address
 * and keeps only entries whose username field matches. Each kept entry becomes a Result with a
 * date and three numeric values. Filtering happens on the device, so every user's entries are
 * downloaded. Entries with a non-positive raw value are skipped, and the first malformed entry
 * among the matching ones fails the whole request.
 */
package com.velbedex.geocollect.data.source.remote;

import android.support.annotation.NonNull;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.velbedex.geocollect.data.Result;
import com.velbedex.geocollect.data.source.ResultDataSource;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultRemoteDataSource implements ResultDataSource {
    private static ResultRemoteDataSource INSTANCE;

    public static ResultRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ResultRemoteDataSource();
        }
        return INSTANCE;
    }

    private ResultRemoteDataSource() {
    }

    @Override
    public void getResults(@NonNull final String username, @NonNull final GetListResultsCallback callback) {
        // This address is not built through ApiUtil, so it does not follow the configured base URL
        // used by the other sources.
        ANRequest anRequest = AndroidNetworking.get("http://reports.example:8181/api/report").setPriority(Priority.MEDIUM).build();
        anRequest.getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
                List<Result> results = new ArrayList<>();
                for(int i = 0; i < response.length(); i++) {
                    try {
                        final Result result = new Result();
                        JSONObject rawResult = response.getJSONObject(i);
                        String name = rawResult.getString(Result.USERNAME);
                        // Entries for other users are dropped before their date or numbers are
                        // read, so malformed fields in those entries cause no failure.
                        if (!username.equals(name)) continue;
                        String time = rawResult.getString(Result.DATE);
                        // The date is expected in year-month-day form. Text that cannot be parsed
                        // throws ParseException, which fails the whole call.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        result.setDate(simpleDateFormat.parse(time));
                        double raw = rawResult.getDouble(Result.RAW);
                        // A raw value of zero or less leaves the entry out: for example, 0.0 is
                        // skipped while 0.5 is kept.
                        if (raw <=0) {
                            continue;
                        }
                        result.setRaw(raw);
                        result.setAfterqc(rawResult.getDouble(Result.AFTERQC));
                        result.setApp(rawResult.getDouble(Result.APP));
                        results.add(result);

                    } catch (JSONException e) {
                        callback.onFailed(e);
                        return;
                    } catch (ParseException e) {
                        callback.onFailed(e);
                        return;
                    }
                }
                callback.onSuccess(results);
            }

            @Override
            public void onError(ANError anError) {
                callback.onFailed(anError);
            }
        });
    }
}
