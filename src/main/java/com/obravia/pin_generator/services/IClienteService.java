/*
 * Retrofit calls that save and list clients and read configuration. Every call but salvarCliente
 * sends the TokenJWD Authorization header; salvarCliente posts its mCliente without a token.
 */
package com.obravia.pin_generator.services;

import com.obravia.pin_generator.model.bancaConfig;
import com.obravia.pin_generator.model.mCliente;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface IClienteService {

    @Headers( {
            "Content-Type: application/json"
    } )
    @POST("clientes/novo")
    Call<Void> salvarCliente(
    @Body mCliente obj
    );

    @Headers( {
            "Content-Type: application/json"
    } )
    @POST("usuarios/clientes")
    Call<Void> salvar(
            @Header("Authorization") String TokenJWD,
            @Body mCliente obj
    );


    @Headers( {
            "Content-Type: application/json"
    } )
    @GET("bancas/config-mobile")
    Call<bancaConfig> getConfig(@Header("Authorization") String TokenJWD);


    @Headers( {
            "Content-Type: application/json"
    } )
    @GET("usuarios/clientes")
    Call<ArrayList<mCliente>> getClientes(@Header("Authorization") String TokenJWD);

}
