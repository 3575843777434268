package com.velbedex.geocollect.data.source.remote.model;

/**
 * Body of POST auth/local. Gson writes the fields by name: identifier and password.
 */
public class LoginRequestModel {
    private final String identifier;

    private final String password;

    public LoginRequestModel(String username, String password) {
        this.identifier = username;
        this.password = password;
    }
}
