/*
 * Retrofit calls for reference data. A filtered POST returns one JsonObject, and two GETs keyed by
 * a campeonato code in the path return JsonArray results that the caller must parse.
 */
package com.obravia.pin_generator.services;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obravia.pin_generator.model.Filter;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IDadosService {


    @Headers({
            "Content-Type: application/json"
    })
    @POST("dados/campeonatos")
    Call<JsonObject> campeonatos(@Header("Authorization") String TokenJWD, @Body Filter filter);

    /**
     * The result stays an untyped Gson array, so its element shape is fixed only by the server's
     * JSON.
     */
    @Headers({
            "Content-Type: application/json"
    })
    @GET("dados/mercados/{cod}")
    Call<JsonArray> mercados(@Header("Authorization") String TokenJWD, @Path("cod") String campeonato);


    @Headers({
            "Content-Type: application/json"
    })
    @GET("dados/jogos/{cod}")
    Call<JsonArray> jogos(@Header("Authorization") String TokenJWD, @Path("cod") String campeonato);

}
