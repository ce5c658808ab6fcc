/*
 * Retrofit calls for the bet endpoints, each sending the caller's TokenJWD as the Authorization
 * header. Lookups put their keys in the URL path, while the list filter and a new bet travel as
 * JSON bodies. Some responses map to model classes; others stay raw Gson JsonObject values for the
 * caller to read.
 */
package com.obravia.pin_generator.services;

import com.google.gson.JsonObject;
import com.obravia.pin_generator.model.Filter;
import com.obravia.pin_generator.model.mCupons;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IApostasService {

    @Headers({
            "Content-Type: application/json"
    })
    @GET("apostas/pin/{cod}")
    Call<mCupons> Pin(@Header("Authorization") String TokenJWD, @Path("cod") String cliente);


    /**
     * The Filter has to travel as a request body, so this read uses POST.
     */
    @Headers({
            "Content-Type: application/json"
    })
    @POST("apostas/aposta_cliente")
    Call<ArrayList<JsonObject>> GetApostasClientes(@Header("Authorization") String TokenJWD, @Body Filter filter);


    @Headers({
            "Content-Type: application/json"
    })
    @GET("apostas/all/{id}")
    Call<ArrayList<mCupons>> Todas(@Header("Authorization") String TokenJWD, @Path("id") String id);


    /**
     * The two path segments are filled in order, codigo then agencia, and Retrofit URL-encodes
     * each value, so a slash in either stays inside its own segment.
     */
    @Headers({
            "Content-Type: application/json"
    })
    @GET("apostas/detalhes/{id}/{id0}")
    Call<ArrayList<JsonObject>> ByCodigo(@Header("Authorization") String TokenJWD, @Path("id") String codigo, @Path("id0") String agencia);


    @Headers({
            "Content-Type: application/json"
    })
    @GET("apostas/detalhes2/{id}/{id0}")
    Call<JsonObject> ByCodigo2(@Header("Authorization") String TokenJWD, @Path("id") String codigo, @Path("id0") String agencia);


    @Headers({
            "Content-Type: application/json"
    })
    @POST("apostas/nova")
    Call<mCupons> NovaAposta(@Header("Authorization") String TokenJWD, @Body mCupons obj);



}
