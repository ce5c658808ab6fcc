/*
 * One Retrofit call that posts a free-form JsonObject with the TokenJWD header and maps the reply
 * to AuxResumoTransacoes.
 */
package com.obravia.pin_generator.services;

import com.google.gson.JsonObject;
import com.obravia.pin_generator.model.AuxResumoTransacoes;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ITransacoesService {

    @Headers({
            "Content-Type: application/json"
    })
    @POST("transacoes")
    Call<AuxResumoTransacoes> Resumo(@Header("Authorization") String TokenJWD, @Body JsonObject date);

}
