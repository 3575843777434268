/*
 * Holds the logged User in memory, lazily rebuilding it from a JSON profile stored in Prefs, and
 * sends login requests to the remote source. setLoggedUser and logout change only the in-memory
 * copy, so after logout getLoggedUser falls back to the stored profile.
 */
package com.velbedex.geocollect.data.source;

import android.util.Log;

import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.velbedex.geocollect.appconstants.AppConstant;
import com.velbedex.geocollect.data.User;
import com.pixplicity.easyprefs.library.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRepository implements UserDataSource{
    private final UserDataSource mUserLocalDataSource;
    private final UserDataSource mUserRemoteDataSource;

    private static UserRepository INSTANCE = null;

    private User mLoggedUser;

    public UserRepository(UserDataSource userLocalDataSource, UserDataSource userRemoteDataSource) {
        mUserLocalDataSource = userLocalDataSource;
        mUserRemoteDataSource = userRemoteDataSource;
    }

    /**
     * The sources from the first call are kept for the life of the process.
     */
    public static UserRepository getInstance(UserDataSource userLocalDataSource, UserDataSource userRemoteDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new UserRepository(userLocalDataSource, userRemoteDataSource);
        }
        return INSTANCE;
    }

    @Override
    public void login(String username, String password, JSONObjectRequestListener listener) {
        mUserRemoteDataSource.login(username, password, listener);
    }

    @Override
    public User getLoggedUser() {
        // Prefs is read only while no user is cached, so a stored profile is parsed once and then
        // reused.
        if (mLoggedUser == null){
            String userJSONStr = Prefs.getString(AppConstant.KEY_USER_PROFILE, "");
            if (!"".equals(userJSONStr)){
                try {
                    JSONObject jsonObject = new JSONObject(userJSONStr);
                    mLoggedUser = new User(jsonObject);
                } catch (JSONException e) {
                    Log.e(AppConstant.LOG_KEY, "Cannot parse user object");
                }
            }
        }
        return mLoggedUser;
    }

    @Override
    public void setLoggedUser(User user) {
        mLoggedUser = user;
    }

    @Override
    public void logout() {
        mLoggedUser = null;
    }
}
