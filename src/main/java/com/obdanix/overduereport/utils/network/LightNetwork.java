/*
 * Declares Retrofit login and user endpoints, each an RxJava Single emitting the Gson-converted
 * body. Relative paths resolve against HOME_URL.
 */
package com.obdanix.overduereport.utils.network;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface LightNetwork {

    @GET("cryptography/login/publickey")
    Single<ResponsePublicKey> getPublicKey(@Query("username") String username);

    /**
     * Given as an absolute URL, so Retrofit uses it instead of the base URL. RequestAuth is sent
     * as the body.
     */
    @POST("https://lender-portal.example/fineract-provider/api/oauth/token")
    Single<ResponseAuth> getAuthToken(@Body RequestAuth requestAuth);

    @GET("userdetails")
    Single<ResponseUserDetails> getUserDetails(@Query("access_token") String authToken);

    @GET("users/{userId}")
    Single<ResponseUser> getUserInfo(@Path("userId") String id, @Query("access_token") String authToken);

}
