/*
 * Holds access and refresh token data with userName and converts it to and from JSON with Gson;
 * expires_in is kept as a String.
 */
package com.obravia.pin_generator.model;

import com.google.gson.Gson;

public class token {
    public String access_token;
    public String refresh_token;
    public String expires_in;
    public String userName;


    public String getJsonString() {
        return new Gson().toJson(this);
    }

    public static token loadAccessTokenFromJSON(String jsonString) {
        return new Gson().fromJson(jsonString, token.class);
    }
}
