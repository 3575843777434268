/*
 * Contract for user sessions: a login that reports the raw JSON response to a listener, plus
 * getting, setting and clearing the logged User.
 */
package com.velbedex.geocollect.data.source;

import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.velbedex.geocollect.data.User;

import org.json.JSONException;

public interface UserDataSource {
    void login(String username, String password, JSONObjectRequestListener listener);

    User getLoggedUser() throws JSONException;

    void setLoggedUser(User user);

    void logout();
}
