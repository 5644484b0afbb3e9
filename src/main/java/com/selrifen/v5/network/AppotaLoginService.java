/*
 * Retrofit declaration of the account endpoints: device-based quick login, username and password
 * login and registration, three token-based logins, profile read and update, logout, and a token
 * exchange with a user info lookup. Each method returns an unexecuted Call whose raw ResponseBody
 * the caller must run and parse itself. The login and registration calls put the api key and
 * language in the query string and the device details in a form body, while the profile and logout
 * calls identify the user by access token instead.
 */
package com.selrifen.v5.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AppotaLoginService {

    /**
     * No user credentials are sent; the device fields and game pid are the only identity in the
     * body, and this is the only login that also sends sdk_version and carrier.
     */
    @POST("game/quickLogin")
    @FormUrlEncoded
    Call<ResponseBody> quickLogin(@Query("api_key") String apiKey,
                                  @Query("lang") String lang,
                                  @Field("device_id") String deviceId,
                                  @Field("device_os") String deviceOs,
                                  @Field("device_os_version") String deviceOsVer,
                                  @Field("client_version") String clientVer,
                                  @Field("carrier") String carrier,
                                  @Field("pid") String gameId,
                                  @Field("sdk_version") String sdkVersion);

    @POST("game/login")
    @FormUrlEncoded
    Call<ResponseBody> login(@Query("api_key") String apiKey,
                             @Query("lang") String lang,
                             @Field("username") String username,
                             @Field("password") String password,
                             @Field("device_id") String deviceId,
                             @Field("device_os") String deviceOs,
                             @Field("device_os_version") String deviceOsVer,
                             @Field("client_version") String clientVer,
                             @Field("pid") String gameId);

    /**
     * Unlike the logins it sends email and no client_version, so a caller copying login arguments
     * must drop that one and add the email in its place; every parameter is a String, so a
     * misordered call still compiles.
     */
    @POST("game/register")
    @FormUrlEncoded
    Call<ResponseBody> register(@Query("api_key") String apiKey,
                                @Query("lang") String lang,
                                @Field("username") String username,
                                @Field("password") String password,
                                @Field("email") String email,
                                @Field("device_id") String deviceId,
                                @Field("device_os") String deviceOs,
                                @Field("device_os_version") String deviceOsVer,
                                @Field("pid") String gameId);

    /**
     * The three token logins differ only in path and in the name of the token field; the other
     * arguments follow the same order.
     */
    @POST("game/login_facebook")
    @FormUrlEncoded
    Call<ResponseBody> loginFacebook(@Query("api_key") String apiKey,
                                     @Query("lang") String lang,
                                     @Field("facebook_access_token") String accessToken,
                                     @Field("device_id") String deviceId,
                                     @Field("device_os") String deviceOs,
                                     @Field("device_os_version") String deviceOsVer,
                                     @Field("client_version") String clientVer,
                                     @Field("pid") String gameId);

    @POST("game/login_google")
    @FormUrlEncoded
    Call<ResponseBody> loginGoogle(@Query("api_key") String apiKey,
                                   @Query("lang") String lang,
                                   @Field("google_access_token") String accessToken,
                                   @Field("device_id") String deviceId,
                                   @Field("device_os") String deviceOs,
                                   @Field("device_os_version") String deviceOsVer,
                                   @Field("client_version") String clientVer,
                                   @Field("pid") String gameId);

    @POST("game/login_aw")
    @FormUrlEncoded
    Call<ResponseBody> loginAW(@Query("api_key") String apiKey,
                               @Query("lang") String lang,
                               @Field("aw_token") String awToken,
                               @Field("device_id") String deviceId,
                               @Field("device_os") String deviceOs,
                               @Field("device_os_version") String deviceOsVer,
                               @Field("client_version") String clientVer,
                               @Field("pid") String gameId);

    /**
     * Profile changes travel as one data string plus the current password, and the user is found
     * by the access token in the query string.
     */
    @POST("game/update_profile")
    @FormUrlEncoded
    Call<ResponseBody> updateUserInfo(@Query("access_token") String accessToken,
                                      @Query("lang") String lang,
                                      @Field("device_id") String deviceId,
                                      @Field("data") String data,
                                      @Field("current_password") String currentPass);

    /**
     * No form annotation and no fields, so the POST carries an empty body and both values go in
     * the URL.
     */
    @POST("game/get_user_info")
    Call<ResponseBody> getUserInfo(@Query("access_token") String accessToken,
                                   @Query("lang") String lang);

    @POST("game/logout")
    Call<ResponseBody> logout(@Query("access_token") String accessToken);

    /**
     * The leading slash makes Retrofit resolve this path and the next one from the host root,
     * dropping any path on the base URL that the game/ paths are appended to.
     */
    @FormUrlEncoded
    @POST("/oauth/access_token")
    Call<ResponseBody> getAccessToken(@Field("client_id") String cliendId,
                                             @Field("grant_type") String grantType,
                                             @Field("request_token") String requestToken
    );

    @GET("/api/v1/users/info")
    Call<ResponseBody> getInfoUser(@Query("access_token") String accessToken);
}
