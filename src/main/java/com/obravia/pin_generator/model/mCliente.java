/*
 * Holds a client's profile fields and converts them to and from JSON with Gson; getJsonString
 * writes every non-null field, senha included.
 */
package com.obravia.pin_generator.model;

import com.google.gson.Gson;

public class mCliente {
    public int id;
    public String username;
    public String nome;
    public String ide;
    public String cpf;
    public String telefone;
    public String email;

    public int bancaid;
    public String senha;

    public String getJsonString() {
        return new Gson().toJson(this);
    }

    public static mCliente loadFromJSON(String jsonString) {
        return new Gson().fromJson(jsonString, mCliente.class);
    }
}
