/*
 * Declares the Retrofit calls for logging in and for the signed-in user's account. Login is a
 * form-encoded token request. The other calls send JSON and carry the caller's token in the
 * Authorization header. Retrofit sends that header string exactly as given, so callers must
 * include any scheme prefix themselves. Each method returns an unstarted Call that the caller
 * executes or enqueues.
 */
package com.obravia.pin_generator.services;

import com.google.gson.JsonObject;
import com.obravia.pin_generator.model.mChangePassword;
import com.obravia.pin_generator.model.mCliente;
import com.obravia.pin_generator.model.token;
import com.obravia.pin_generator.model.userInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface IAccountsService {

         /**
          * The four fields go out as an application/x-www-form-urlencoded body rather than JSON,
          * which is why this call lacks the static JSON content type the others declare.
          */
         @FormUrlEncoded
         @POST("token")
         Call<token> Authorization(
                 @Field("grant_type")String grant_type,
                 @Field("password")String password,
                 @Field("username")String username,
                 @Field("version")String version);


         @Headers( {
                 "Content-Type: application/json"
         } )
         @GET("permissoes/mobile")
         Call<userInfo> InfoUsuario(@Header("Authorization") String TokenJWD);

         @Headers( {
                 "Content-Type: application/json"
         } )
         @POST("account/ChangePassword")
         Call<Void> change(
                 @Header("Authorization") String TokenJWD,
                 @Body mChangePassword obj
         );
         @Headers( {
                 "Content-Type: application/json"
         } )
         @POST("usuarios/update-firebasetoken")
         Call<Void> firebase_token(
                 @Header("Authorization") String TokenJWD,
                 @Body mCliente obj
         );

         @Headers( {
                 "Content-Type: application/json"
         } )
         @GET("usuarios/limites")
         Call<JsonObject> limites(@Header("Authorization") String TokenJWD);



}
