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

    private interface Parser<T> {
        T parse(String body) throws JSONException;
    }

    private interface Delivery<T> {
        void deliver(T value);
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        send(JSONObject::new, listener::onResponse, listener::onError);
    }

    public void getAsJSONArray(JSONArrayRequestListener listener) {
        send(JSONArray::new, listener::onResponse, listener::onError);
    }

    private <T> void send(Parser<T> parser, Delivery<T> onResponse, Delivery<ANError> onError) {
        AndroidNetworking.getOkHttpClient().newCall(mRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(new ANError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response answer = response) {
                    String body = answer.body().string();
                    if (!answer.isSuccessful()) {
                        // The status and body end up only in the message, while the library's
                        // ANError hands them out through getErrorCode and getErrorBody.
                        fail(new ANError(answer.code() + " " + body));
                    } else {
                        T value = parser.parse(body);
                        mMainThread.post(() -> onResponse.deliver(value));
                    }
                } catch (IOException | JSONException e) {
                    fail(new ANError(e));
                }
            }

            private void fail(ANError error) {
                mMainThread.post(() -> onError.deliver(error));
            }
        });
    }

    public static class GetRequestBuilder {
        private final Request.Builder mBuilder;

        public GetRequestBuilder(String url) {
            mBuilder = new Request.Builder().url(url).get();
        }

        /**
         * The priority is ignored here, while the library orders its queued requests by it.
         */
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
            // Every file goes as application/octet-stream, while the library guesses the part's
            // type from the file name.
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
