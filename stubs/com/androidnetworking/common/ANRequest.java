package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Fast Android Networking's request (see AndroidNetworking): sent on OkHttp's threads,
 * its answer parsed as JSON and handed to the listener on the main thread. A failed connection, a
 * status of 400 or more, or a body that is not the JSON asked for gives an ANError.
 */
public class ANRequest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FILE = MediaType.parse("application/octet-stream");

    private final Request mRequest;
    private final Handler mMainThread = new Handler(Looper.getMainLooper());

    private ANRequest(Request request) {
        mRequest = request;
    }

    private interface BodyListener {
        void onBody(String body) throws JSONException;

        void onError(ANError error);
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        send(new BodyListener() {
            @Override
            public void onBody(String body) throws JSONException {
                JSONObject response = new JSONObject(body);
                mMainThread.post(() -> listener.onResponse(response));
            }

            @Override
            public void onError(ANError error) {
                mMainThread.post(() -> listener.onError(error));
            }
        });
    }

    public void getAsJSONArray(JSONArrayRequestListener listener) {
        send(new BodyListener() {
            @Override
            public void onBody(String body) throws JSONException {
                JSONArray response = new JSONArray(body);
                mMainThread.post(() -> listener.onResponse(response));
            }

            @Override
            public void onError(ANError error) {
                mMainThread.post(() -> listener.onError(error));
            }
        });
    }

    private void send(BodyListener listener) {
        AndroidNetworking.getOkHttpClient().newCall(mRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(new ANError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response answer = response) {
                    String body = answer.body().string();
                    if (!answer.isSuccessful()) {
                        listener.onError(new ANError(answer.code() + " " + body));
                    } else {
                        listener.onBody(body);
                    }
                } catch (IOException | JSONException e) {
                    listener.onError(new ANError(e));
                }
            }
        });
    }

    public static class GetRequestBuilder {
        private final Request.Builder mBuilder;

        public GetRequestBuilder(String url) {
            mBuilder = new Request.Builder().url(url).get();
        }

        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(mBuilder.build());
        }
    }

    public static class PostRequestBuilder {
        private final String mUrl;
        private String mBody = "{}";

        public PostRequestBuilder(String url) {
            mUrl = url;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject body) {
            mBody = body.toString();
            return this;
        }

        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(new Request.Builder().url(mUrl).post(RequestBody.create(JSON, mBody)).build());
        }
    }

    public static class MultiPartBuilder {
        private final String mUrl;
        private final MultipartBody.Builder mBody = new MultipartBody.Builder().setType(MultipartBody.FORM);

        public MultiPartBuilder(String url) {
            mUrl = url;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            mBody.addFormDataPart(key, file.getName(), RequestBody.create(FILE, file));
            return this;
        }

        public MultiPartBuilder setPriority(Priority priority) {
            return this;
        }

        /**
         * A multipart body needs at least one part: with no file an empty body is sent, which the
         * server refuses.
         */
        public ANRequest build() {
            Request.Builder request = new Request.Builder().url(mUrl);
            try {
                request.post(mBody.build());
            } catch (IllegalStateException noPart) {
                request.post(RequestBody.create(FILE, new byte[0]));
            }
            return new ANRequest(request.build());
        }
    }
}
