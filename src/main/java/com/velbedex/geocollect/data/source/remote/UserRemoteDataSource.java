/*
 * Sends login credentials to the server. login wraps the username and password in a
 * LoginRequestModel, turns it into a JSON body through ApiUtil and posts it. The raw JSON reply
 * goes straight to the caller's listener without being parsed here. The logged-user methods keep
 * no state, and getLoggedUser always returns null.
 */
package com.velbedex.geocollect.data.source.remote;

import android.support.annotation.NonNull;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.velbedex.geocollect.data.source.remote.config.RemoteConfig;
import com.velbedex.geocollect.data.User;
import com.velbedex.geocollect.data.source.UserDataSource;
import com.velbedex.geocollect.data.source.remote.model.LoginRequestModel;
import com.velbedex.geocollect.data.source.remote.util.ApiUtil;

import org.json.JSONException;

public class UserRemoteDataSource implements UserDataSource {
    private static UserRemoteDataSource INSTANCE;

    public static UserRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UserRemoteDataSource();
        }
        return INSTANCE;
    }

    private UserRemoteDataSource() {
    }

    @Override
    public void login(@NonNull final String username, @NonNull String password, @NonNull JSONObjectRequestListener callback) {
        try {
            final LoginRequestModel loginRequestModel = new LoginRequestModel(username, password);

            ANRequest anRequest = AndroidNetworking
                    .post(ApiUtil.makeUrl(RemoteConfig.LOGIN))
                    .addJSONObjectBody(ApiUtil.makeJsonObject(loginRequestModel))
                    .setPriority(Priority.MEDIUM)
                    .build();

            // The caller's listener receives the reply or the ANError directly. If building the
            // body throws a JSONException, the trace is printed and the listener is not called.
            anRequest.getAsJSONObject(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public User getLoggedUser() {
        return null;
    }

    @Override
    public void logout() {

    }

    @Override
    public void setLoggedUser(@NonNull User user) {

    }
}
