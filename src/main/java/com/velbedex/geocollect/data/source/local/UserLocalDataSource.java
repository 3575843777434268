package com.velbedex.geocollect.data.source.local;

import androidx.annotation.NonNull;

import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.velbedex.geocollect.data.User;
import com.velbedex.geocollect.data.source.UserDataSource;

/**
 * Local side of the user repository. Logging in needs the server, and UserRepository keeps the
 * logged user itself, so there is nothing to do here.
 */
public class UserLocalDataSource implements UserDataSource {
    private static volatile UserLocalDataSource INSTANCE;
    private final UserDao mUserDao;

    public static UserLocalDataSource getInstance(@NonNull UserDao userDao) {
        if (INSTANCE == null) {
            INSTANCE = new UserLocalDataSource(userDao);
        }
        return INSTANCE;
    }

    private UserLocalDataSource(UserDao userDao) {
        mUserDao = userDao;
    }

    @Override
    public void login(String username, String password, JSONObjectRequestListener listener) {
        // do nothing in the case local data source
    }

    @Override
    public User getLoggedUser() {
        return null;
    }

    @Override
    public void setLoggedUser(User user) {
    }

    @Override
    public void logout() {
    }
}
