/*
 * Builds one Retrofit service for the login server and one for the api server, using base URLs and
 * an api key read from manifest meta-data the first time init runs. Calls to the login server pass
 * the api key, language, device id, OS and package name as separate arguments. Calls to the api
 * server mostly pass a single Base64 token made by token(). The payment confirmations add role and
 * user values read from encrypted preferences. Every answer goes through a CancelableCallback on
 * the main thread.
 */
package com.selrifen.v5.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Sends the screens' and the hub's requests to the login server (AppotaLoginService) and the api
 * server (GamotaApiService), adding the api key, language, device and game (package name) they
 * need. Answers arrive on the main thread.
 */
public class NetworkOperator {

    private static final String SDK_VERSION = "5.1.30p8";

    /**
     * This instance is created lazily. init must run before any request method, otherwise context
     * and the services are still null and the call throws NullPointerException.
     */
    private static NetworkOperator instance;

    private Context context;
    private String apiKey;
    private AppotaLoginService loginService;
    private GamotaApiService apiService;
    private GamotaPreferencesHelper preferencesHelper;
    private EncryptedPreferences encryptedPreferences;

    public static NetworkOperator getInstance() {
        if (instance == null) {
            instance = new NetworkOperator();
        }
        return instance;
    }

    /**
     * The api key and both base URLs are manifest meta-data: com.gmo.apiKey, com.gmo.loginBaseUrl
     * and com.gmo.apiBaseUrl (each URL ending in "/").
     */
    public NetworkOperator init(Context context) {
        // The application context is stored so that this long-lived singleton does not keep an
        // Activity alive.
        this.context = context.getApplicationContext();
        preferencesHelper = GamotaPreferencesHelper.getInstance().init(context);
        // pref() and token() read these encrypted preferences for the session's user, access token
        // and game role.
        encryptedPreferences = new EncryptedPreferences.Builder(context).withEncryptionPassword("YOUR_ENCRYPTION_PASSWORD").build();
        // The services and the api key are built only on the first init. Later calls refresh the
        // two preference helpers but keep the URLs and key they were built with.
        if (loginService == null) {
            Bundle metaData;
            try {
                metaData = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException e) {
                // The app's own package should always be found, so this checked exception is
                // turned into an unchecked one.
                throw new IllegalStateException(e);
            }
            // metaData is null when the manifest declares no application meta-data, and this line
            // then throws.
            apiKey = metaData.getString("com.gmo.apiKey");
            loginService = retrofit(metaData.getString("com.gmo.loginBaseUrl")).create(AppotaLoginService.class);
            apiService = retrofit(metaData.getString("com.gmo.apiBaseUrl")).create(GamotaApiService.class);
        }
        return this;
    }

    private static Retrofit retrofit(String baseUrl) {
        // Retrofit picks the main thread for callbacks by itself only on Dalvik.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Passing mainHandler::post as the executor makes every CancelableCallback run on the main
        // thread, so callbacks can touch views directly.
        return new Retrofit.Builder().baseUrl(baseUrl).callbackExecutor(mainHandler::post).build();
    }

    public void quickLogin(CancelableCallback<ResponseBody> callback) {
        // Quick login identifies the user by device only. It sends the device id, the Android
        // release, the game's version name, the carrier name, the package name and SDK_VERSION.
        loginService.quickLogin(apiKey, lang(), deviceId(), "android", Build.VERSION.RELEASE, clientVersion(),
                carrier(), context.getPackageName(), SDK_VERSION).enqueue(callback);
    }

    public void login(String username, String password, CancelableCallback<ResponseBody> callback) {
        loginService.login(apiKey, lang(), username, password, deviceId(), "android", Build.VERSION.RELEASE,
                clientVersion(), context.getPackageName()).enqueue(callback);
    }

    public void register(String username, String password, String email, CancelableCallback<ResponseBody> callback) {
        loginService.register(apiKey, lang(), username, password, email, deviceId(), "android",
                Build.VERSION.RELEASE, context.getPackageName()).enqueue(callback);
    }

    public void loginFacebook(String facebookToken, CancelableCallback<ResponseBody> callback) {
        loginService.loginFacebook(apiKey, lang(), facebookToken, deviceId(), "android", Build.VERSION.RELEASE,
                clientVersion(), context.getPackageName()).enqueue(callback);
    }

    public void loginGoogle(String googleToken, CancelableCallback<ResponseBody> callback) {
        loginService.loginGoogle(apiKey, lang(), googleToken, deviceId(), "android", Build.VERSION.RELEASE,
                clientVersion(), context.getPackageName()).enqueue(callback);
    }

    public void logout(String accessToken, CancelableCallback<ResponseBody> callback) {
        // Logout sends only the access token: no api key, language or device.
        loginService.logout(accessToken).enqueue(callback);
    }

    public void getUserInfo(String accessToken, CancelableCallback<ResponseBody> callback) {
        loginService.getUserInfo(accessToken, lang()).enqueue(callback);
    }

    /** data: the profile changes as a JSON object; currentPassword: null unless the password changes. */
    public void updateUserInfo(String accessToken, String data, String currentPassword,
                               CancelableCallback<ResponseBody> callback) {
        loginService.updateUserInfo(accessToken, lang(), deviceId(), data, currentPassword).enqueue(callback);
    }

    public void userVIPInfo(CancelableCallback<ResponseBody> callback) {
        // This call has no fields of its own, so the token carries only the six common fields.
        apiService.userVIPInfo(token()).enqueue(callback);
    }

    public void saveEventTracking(String eventType, String eventData, CancelableCallback<ResponseBody> callback) {
        apiService.saveEventTracking(token("event_type", eventType, "event_data", eventData)).enqueue(callback);
    }

    public void trackConfig(CancelableCallback<ResponseBody> callback) {
        apiService.trackConfig(token()).enqueue(callback);
    }

    public void registerPush(String firebaseToken, CancelableCallback<ResponseBody> callback) {
        apiService.registerPush(token("firebase_token", firebaseToken)).enqueue(callback);
    }

    public void popup(CancelableCallback<ResponseBody> callback) {
        apiService.popup(token()).enqueue(callback);
    }

    /** Sends the game's version name as "version". */
    public void checkUpdate(CancelableCallback<ResponseBody> callback) {
        apiService.checkUpdate(token("version", clientVersion())).enqueue(callback);
    }

    public void clientGetPaymentConfig(CancelableCallback<ResponseBody> callback) {
        apiService.clientGetPaymentConfig(token()).enqueue(callback);
    }

    public void createBillCode(String packageId, String amount, CancelableCallback<ResponseBody> callback) {
        apiService.createBillCode(token("package_id", packageId, "amount", amount)).enqueue(callback);
    }

    /** Play's purchase data and signature, with the game role and the session's user. */
    public void confirmPayment(String purchaseData, String signature, String state, String target,
                               CancelableCallback<ResponseBody> callback) {
        // Role, server and user values come from encrypted preferences. Any that were never stored
        // are sent as empty strings, because pref() defaults to "".
        apiService.confirmPayment(apiKey, purchaseData, signature, state, target, pref("roleId"), pref("roleName"),
                pref("serverId"), pref("serverName"), "android", pref("userId"), pref("userName")).enqueue(callback);
    }

    /** As confirmPayment, plus "sign": hex SHA-256 of the api key, the purchase data and its signature. */
    public void logReceiptConfirm(String purchaseData, String state, String target, String signature,
                                  CancelableCallback<ResponseBody> callback) {
        String sign;
        try {
            // Worked example: the 32-byte digest becomes a non-negative BigInteger because the
            // signum is 1. "%064x" pads with zeros, so a digest that begins with a zero byte still
            // gives exactly 64 hex characters.
            sign = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256")
                    .digest((apiKey + purchaseData + signature).getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The argument order differs from confirmPayment: here the signature goes after userName
        // and sign goes last.
        apiService.logReceiptConfirm(apiKey, purchaseData, state, target, pref("roleId"), pref("roleName"),
                pref("serverId"), pref("serverName"), "android", pref("userId"), pref("userName"), signature, sign)
                .enqueue(callback);
    }

    private String pref(String key) {
        // Returns "" when the key was never stored, never null.
        return encryptedPreferences.getString(key, "");
    }

    public void setRole(String roleName, String roleId, String serverName, String serverId, CancelableCallback<ResponseBody> callback) {
        apiService.setRole(token("role_name", roleName, "role_id", roleId, "server_name", serverName,
                "server_id", serverId)).enqueue(callback);
    }

    /**
     * The "token" the api server's calls carry: URL-safe Base64 of a form-encoded list of the api
     * key, language, device id, package name, the session's user id and access token, then the
     * call's own name/value pairs.
     */
    private String token(String... pairs) {
        // Uri.Builder is used only to build a form-encoded query string, with each name and value
        // percent-encoded.
        Uri.Builder query = new Uri.Builder()
                .appendQueryParameter("api_key", apiKey)
                .appendQueryParameter("lang", lang())
                .appendQueryParameter("device_id", deviceId())
                .appendQueryParameter("package_name", context.getPackageName())
                .appendQueryParameter("user_id", encryptedPreferences.getString("userId", ""))
                .appendQueryParameter("access_token", encryptedPreferences.getString("accessToken", ""));
        // Pairs are read two at a time as name then value. An odd number of arguments throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < pairs.length; i += 2) {
            query.appendQueryParameter(pairs[i], pairs[i + 1]);
        }
        // Example: token("version", "1.2") encodes
        // "api_key=…&lang=…&device_id=…&package_name=…&user_id=…&access_token=…&version=1.2".
        // URL_SAFE uses - and _ in place of + and /, and NO_WRAP keeps the result on one line with
        // no newlines.
        return Base64.encodeToString(query.build().getEncodedQuery().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    private String lang() {
        return preferencesHelper.getLang();
    }

    private String deviceId() {
        return Util.getGMODeviceId(preferencesHelper);
    }

    private String carrier() {
        // This is the registered network operator's name, which can be an empty string when the
        // device has no mobile network.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }

    private String clientVersion() {
        try {
            // versionName can be null if the app declares none. checkUpdate and the login calls
            // would then send null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
