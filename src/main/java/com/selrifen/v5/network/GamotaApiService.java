/*
 * Retrofit declaration of the SDK's backend calls: device check-in, VIP and phone lookups, payment
 * configuration, receipt confirmation and logging, tracking pings, role, popup, version check,
 * push registration and concurrent-user logging. Each method returns a raw Call<ResponseBody> for
 * the caller to execute and parse. Most calls send a single token value, as a query parameter on
 * GET or a form field on POST, so everything the server needs must already be packed into that
 * string.
 */
package com.selrifen.v5.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface GamotaApiService {
    /**
     * All 22 parameters are Strings matched to form names only by annotation, so passing them out
     * of order still compiles but sends values under the wrong names; the package name, for
     * example, goes in the field bc.
     */
    @FormUrlEncoded
    @POST("/checkin.php")
    Call<ResponseBody> clientCheckIn(
            @Field("api_key") String apiKey,
            @Field("os_version") String osVersion,
            @Field("lang") String lang,
            @Field("id") String id,
            @Field("sdk_version") String sdkVersion,
            @Field("model") String model,
            @Field("sdk_build") String sdkBuild,
            @Field("client") String client,
            @Field("bc") String pakageName,
            @Field("token") String deviceToken,
            @Field("user_groups") String userGroup,
            @Field("ad_id") String adsId,
            @Field("attr") String attr,
            @Field("user_id") String userId,
            @Field("mccmnc") String mceMnc,
            @Field("name") String name,
            @Field("resolution") String resolution,
            @Field("is_tablet") String isTablet,
            @Field("network") String network,
            @Field("status") String status,
            @Field("version") String version,
            @Field("pid") String gameId
    );

    /**
     * The token is placed inside the path and URL-encoded by Retrofit, so characters such as a
     * slash cannot split the path.
     */
    @GET("gamota/user-vip-info/{token}")
    Call<ResponseBody> userVIPInfo(@Path("token") String token);

    /**
     * The only call keyed by apikey and signature instead of a token.
     */
    @GET("read/getphone")
    Call<ResponseBody> getPhonenumber(
            @Query("apikey") String apiKey,
            @Query("signature") String signature
    );

    @GET("sdk/get-payment-config")
    Call<ResponseBody> clientGetPaymentConfig(
            @Query("token") String token
    );

    // Tracking
    @GET("sdk/open")
    Call<ResponseBody> trackOpen(
            @Query("token") String token
    );

    /**
     * Despite the method name, this requests sdk/news with the token as a query parameter.
     */
    @GET("sdk/news")
    Call<ResponseBody> trackConfig(
            @Query("token") String token
    );

    @GET("sdk/login")
    Call<ResponseBody> trackLogin(
            @Query("token") String token
    );

    // Gamota API
    @FormUrlEncoded
    @POST("sdk/set-role")
    Call<ResponseBody> setRole(
            @Field("token") String token
    );

    @GET("sdk/popup")
    Call<ResponseBody> popup(
            @Query("token") String token
    );

    /**
     * Form names here are snake_case, while logReceiptConfirm below sends the same receipt data
     * under camelCase names plus an extra sign field, so the two cannot share one parameter map.
     */
    @FormUrlEncoded
    @POST("sdk/google-receipt-confirm")
    Call<ResponseBody> confirmPayment(
            @Field("api_key") String apiKey,
            @Field("receipt") String receipt,
            @Field("signature") String signature,
            @Field("state") String state,
            @Field("target") String target,
            @Field("role_id") String roleid,
            @Field("role_name") String rolename,
            @Field("server_id") String serverId,
            @Field("server_name") String serverName,
            @Field("ref_platform") String refPlatform,
            @Field("appota_userid") String appotaUserId,
            @Field("appota_username") String appotaUsername
    );

    @FormUrlEncoded
    @POST("sdk/check-version")
    Call<ResponseBody> checkUpdate(@Field("token") String token);

    @GET("sdk/check-me")
    Call<ResponseBody> ckme(
            @Query("token") String token
    );

    @FormUrlEncoded
    @POST("sdk/log-receipt-confirm")
    Call<ResponseBody> logReceiptConfirm(
            @Field("apiKey") String apiKey,
            @Field("receipt") String receipt,
            @Field("state") String state,
            @Field("target") String target,
            @Field("roleID") String roleID,
            @Field("roleName") String roleName,
            @Field("serverID") String serverID,
            @Field("serverName") String serverName,
            @Field("refPlatform") String refPlatform,
            @Field("appotaUserID") String appotaUserID,
            @Field("appotaUsername") String appotaUsername,
            @Field("signature") String signature,
            @Field("sign") String sign
    );

    @FormUrlEncoded
    @POST("write/save-event-tracking")
    Call<ResponseBody> saveEventTracking(
            @Field("token") String token
    );

    /**
     * Like checkin.php, this path starts with a slash and is resolved from the host root rather
     * than appended to the base URL path.
     */
    @FormUrlEncoded
    @POST("/sdk/create-bill-code")
    Call<ResponseBody> createBillCode(
            @Field("token") String token
    );

    @FormUrlEncoded
    @POST("sdk/register-push")
    Call<ResponseBody> registerPush(
            @Field("token") String token
    );

    @FormUrlEncoded
    @POST("sdk/ccu")
    Call<ResponseBody> logCCU(
            @Field("token") String token
    );
}
