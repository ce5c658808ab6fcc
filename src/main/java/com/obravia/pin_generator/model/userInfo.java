/*
 * Holds a user's identity fields and two limits, converting them to and from JSON with Gson; the
 * limits are Double, so absent values stay null.
 */
package com.obravia.pin_generator.model;

import com.google.gson.Gson;

public class userInfo {
    public String id;
    public String nome;
    public String perfil;
    public String bancaId;
    public Double limite_geral;
    public Double limite_simples;

    public String getJsonString() {
        return new Gson().toJson(this);
    }

    public static userInfo loadFromJSON(String jsonString) {
        return new Gson().fromJson(jsonString, userInfo.class);
    }
}
