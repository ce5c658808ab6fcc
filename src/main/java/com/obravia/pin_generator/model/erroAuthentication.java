/*
 * Parses a JSON body with error and error_description string fields into an object through Gson.
 */
package com.obravia.pin_generator.model;

import com.google.gson.Gson;

public class erroAuthentication {
    public String error;
    public String error_description;

    public static erroAuthentication loadFromJSON(String jsonString) {
        return new Gson().fromJson(jsonString, erroAuthentication.class);
    }
}
