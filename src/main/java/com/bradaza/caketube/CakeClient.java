/*
 * Retrofit turns these declarations into HTTP calls against the configured host. Each method
 * returns nothing and passes the parsed JSON answer, or a RetrofitError, to its Callback. POST
 * endpoints send form-encoded fields and GET endpoints send query parameters. Every call except
 * login and verify names the session by its access_token.
 */
package com.bradaza.caketube;

import com.bradaza.caketube.pojo.CredentialsResponse;
import com.bradaza.caketube.pojo.LoginResponse;
import com.bradaza.caketube.pojo.LogoutResponse;
import com.bradaza.caketube.pojo.RemainingTrafficResponse;
import com.bradaza.caketube.pojo.ServersResponse;
import com.bradaza.caketube.pojo.SubscriberResponse;
import com.bradaza.caketube.pojo.VerifyResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * The backend's REST API. A null parameter is left out of the request.
 */
public interface CakeClient {

    /**
     * Each argument becomes a form key of the name shown. An argument passed as null is left out,
     * so a login without a token sends no auth_token key at all.
     */
    @FormUrlEncoded
    @POST("/api/v1/user/login")
    void login(@Field("auth_token") String token,
               @Field("device_reference") String deviceReference,
               @Field("auth_method") String provider,
               @Field("carrier_id") String carrierId,
               @Field("device_id") String deviceId,
               @Field("device_type") String deviceType,
               @Field("device_name") String deviceName,
               @Field("mnc") String mnc,
               @Field("mcc") String mcc,
               Callback<LoginResponse> callback);

    @FormUrlEncoded
    @POST("/api/v1/user/logout")
    void logout(@Field("access_token") String accessToken, Callback<LogoutResponse> callback);

    @GET("/api/v1/user/subscriber")
    void subscriber(@Query("access_token") String accessToken, Callback<SubscriberResponse> callback);

    @GET("/api/v1/user/remaining_traffic")
    void remainingTraffic(@Query("access_token") String accessToken, Callback<RemainingTrafficResponse> callback);

    @GET("/api/v1/countries")
    void countries(@Query("access_token") String accessToken, @Query("protocol") String protocol,
                   Callback<ServersResponse> callback);

    /**
     * A null country leaves the country key out of the body. The service relies on this to ask for
     * any server once the chosen one is dropped.
     */
    @FormUrlEncoded
    @POST("/api/v1/credentials")
    void credentials(@Field("access_token") String accessToken, @Field("country") String country,
                     @Field("protocol") String protocol, Callback<CredentialsResponse> callback);

    /**
     * Takes no access_token, because only the username and password pair is checked.
     */
    @FormUrlEncoded
    @POST("/api/v1/credentials/verify")
    void verify(@Field("username") String username, @Field("password") String password,
                Callback<VerifyResponse> callback);
}
