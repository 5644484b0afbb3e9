/*
 * Singleton that routes the plugin's results to the game's listener and talks to the Soda server
 * over HTTP GET. A login comes in as JSON through onLoginResult, is reported to the game, and is
 * then checked at the verify endpoint. On success the answer becomes the stored token, which auth
 * later sends with the chosen game server and onLogout clears. The listener, the activity and the
 * token are shared by these steps, so init must run before any result arrives and setSodaUrl must
 * run before any request. Activity lifecycle calls are passed on unchanged to the current callback
 * adapter.
 */
package com.ixmevia.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.github.kevinsawicki.http.HttpRequest;
import com.ixmevia.sdk.log.Log;
import com.ixmevia.sdk.platform.SodaInitListener;
import com.ixmevia.sdk.plugin.SodaUser;
import com.ixmevia.sdk.utils.AppUtils;
import com.ixmevia.sdk.utils.PluginsUtils;
import com.ixmevia.sdk.verify.SServer;
import com.ixmevia.sdk.verify.SToken;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK core: settings, the plugin's results routed to the game's listener, the Soda server
 * (login verification, game-server auth, orders) and the activity events for the plugin.
 */
public class SodaSDK {
    /** The Soda server's endpoints, under the base URL loadConfig takes from platform.json "bdm". */
    public static final String PATH_VERIFY = "soda/verify";
    /**
     * auth uses this path; SodaPlatform.pay uses PATH_ORDER.
     */
    public static final String PATH_AUTH = "soda/auth";
    public static final String PATH_ORDER = "soda/order";

    /**
     * Created on the first getInstance call and kept from then on.
     */
    private static SodaSDK instance;
    /**
     * Set by init; getLocalization and the exit dialog read it, so init has to run before either
     * is used.
     */
    private Activity context;
    private SodaInitListener listener;
    private ActivityCallbackAdapter activityCallback = new ActivityCallbackAdapter();
    private final SDKParams sdkParams = new SDKParams();
    /**
     * request appends the path right after this value with no separator, so base "B/" and
     * "soda/auth" give "B/soda/auth?".
     */
    private String sodaUrl;
    /**
     * Empty until a verification succeeds. onLoginResult and onSwitchAccount replace it only on
     * success, and onLogout resets it.
     */
    private SToken token = new SToken();

    /** A Soda server answer with code 0, or null for a refusal or a failed request. */
    public interface Answer {
        /**
         * Called on the main thread, once for each request.
         */
        void onAnswer(JSONObject answer);
    }

    public static SodaSDK getInstance() {
        if (instance == null) {
            instance = new SodaSDK();
        }
        return instance;
    }

    public void init(Activity activity, SodaInitListener listener) {
        this.context = activity;
        this.listener = listener;
    }

    public Activity getContext() {
        return context;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public void setSodaUrl(String sodaUrl) {
        this.sodaUrl = sodaUrl;
    }

    public String getAppKey() {
        return PluginsUtils.getInstance().getConfig("appKey");
    }

    public int getCurrChannel() {
        // channelId must hold a decimal integer; a missing key gives "" and parseInt then throws
        // NumberFormatException.
        return Integer.parseInt(PluginsUtils.getInstance().getConfig("channelId"));
    }

    public String getCurrChannelName() {
        return PluginsUtils.getInstance().getConfig("channelName");
    }

    public boolean isSDKShowSplash() {
        // Only "true", in any letter case, gives true; a missing key gives "" and so false.
        return Boolean.parseBoolean(PluginsUtils.getInstance().getConfig("showSplash"));
    }

    /** The string resource of that name; the key itself when there is none. */
    public String getLocalization(String key) {
        // getIdentifier returns 0 when the app's package has no string resource of that name.
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? key : context.getString(id);
    }

    public void runOnMainThread(Runnable runnable) {
        // A new Handler is made on each call; the runnable is queued, so it runs later even when
        // called from the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void login(String isAutoLogin) {
        // isAutoLogin is only logged and is not passed to the plugin.
        Log.d("SodaSDK", "login. isAutoLogin:" + isAutoLogin);
        SodaUser.getInstance().login();
    }

    /** Sends the chosen game server with the verified user; the answer goes to OnLoginResult. */
    public void auth(Activity activity, SodaExtraData data) {
        // Query: the fields of data, then userID and token from the stored token. A failed or
        // refused request reports 5 through onAuthResult, the same code a failed login gives.
        request(PATH_AUTH, data, new Answer() {
            @Override
            public void onAnswer(JSONObject answer) {
                if (answer == null) {
                    listener.onAuthResult(5, null);
                    return;
                }
                listener.OnLoginResult(new SServer(answer));
            }
        }, "userID", token.getUserID(), "token", token.getToken());
    }

    /** Code 1 and 2 are init results, 5 a failed login; the rest go to onResult. */
    public void onResult(int code, String msg) {
        // Example: onResult(2, msg) goes to onInitResult, onResult(5, msg) drops msg and reports a
        // failed auth, and onResult(3, msg) goes to onResult unchanged.
        switch (code) {
            case 1:
            case 2:
                listener.onInitResult(code, msg);
                break;
            case 5:
                listener.onAuthResult(5, null);
                break;
            default:
                listener.onResult(code, msg);
        }
    }

    /** The plugin's login ({"uid","token","result"}): reported to the game, then verified. */
    public void onLoginResult(String result) {
        try {
            JSONObject login = new JSONObject(result);
            // getInt throws JSONException when result is missing or not a number, and that also
            // ends in code 5.
            if (login.getInt("result") != 0) {
                listener.onAuthResult(5, null);
                return;
            }
            // The game hears the channel uid before the Soda server has checked it.
            listener.onSDKLoginResult(login.getString("uid"));
            // Example: {"uid":"42","token":"t","result":0} becomes a verify request with uid=42,
            // token=t, appKey and channel.
            verify(login, new Answer() {
                @Override
                public void onAnswer(JSONObject answer) {
                    if (answer == null) {
                        listener.onAuthResult(5, null);
                        return;
                    }
                    // Replaced only on code 0, so a failed verification leaves the previous token
                    // in place.
                    token = new SToken(answer);
                    // Success is reported with code 58; every failure path above uses 5.
                    listener.onAuthResult(58, token);
                }
            });
        } catch (JSONException e) {
            listener.onAuthResult(5, null);
        }
    }

    /** The plugin's login after an account switch: verified the same way; null when it fails. */
    public void onSwitchAccount(String result) {
        try {
            // Unlike onLoginResult, no result field is checked and no onSDKLoginResult is sent. A
            // missing uid or token throws here, before any request starts.
            verify(new JSONObject(result), new Answer() {
                @Override
                public void onAnswer(JSONObject answer) {
                    if (answer != null) {
                        token = new SToken(answer);
                    }
                    // On failure the old token stays stored, but the game receives null.
                    listener.onSwitchAccount(answer == null ? null : token);
                }
            });
        } catch (JSONException e) {
            listener.onSwitchAccount(null);
        }
    }

    public void onLogout() {
        // org.json drops a key whose value is put as null, so after this a later auth request
        // carries no userID or token.
        token = new SToken();
        listener.onLogout();
    }

    /**
     * uid and token are read before the request thread starts, so a login JSON missing either
     * throws JSONException to the caller at once.
     */
    private void verify(JSONObject login, Answer answer) throws JSONException {
        request(PATH_VERIFY, null, answer, "uid", login.getString("uid"), "token", login.getString("token"),
                "appKey", getAppKey(), "channel", PluginsUtils.getInstance().getConfig("channelId"));
    }

    /**
     * GETs sodaUrl + path off the main thread, with data's fields and the name/value pairs as the
     * query; the answer comes on the main thread.
     */
    public void request(final String path, final Object data, final Answer answer, final String... pairs) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                try {
                    // The data object's fields come first; pairs are put afterwards and replace
                    // any field of the same name.
                    JSONObject params = data == null ? new JSONObject() : AppUtils.wrapToJson(data);
                    // pairs must come as name/value couples; with an odd count pairs[i + 1]
                    // throws, and the catch turns that into a null answer.
                    for (int i = 0; i < pairs.length; i += 2) {
                        params.put(pairs[i], pairs[i + 1]);
                    }
                    StringBuilder url = new StringBuilder(sodaUrl + path + "?");
                    // Values are URL-encoded as UTF-8 and keys are not. The order follows the
                    // JSONObject's key iteration, and the URL keeps a trailing '&'.
                    for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        url.append(key).append('=').append(URLEncoder.encode(params.getString(key), "UTF-8")).append('&');
                    }
                    // Runs on this worker thread because Android refuses network access on the
                    // main thread.
                    String body = HttpRequest.get(url).body();
                    Log.d("SodaSDK", path + " answered " + body);
                    result = new JSONObject(body);
                } catch (Exception e) {
                    Log.e("SodaSDK", path + " failed:" + e.toString());
                }
                // Only an answer whose code is 0 is passed on. A missing code reads as -1, so
                // {"msg":"x"} also becomes null.
                final JSONObject accepted = result != null && result.optInt("code", -1) == 0 ? result : null;
                // The answer goes back to the main thread, so callbacks can use the listener and
                // the UI directly.
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        answer.onAnswer(accepted);
                    }
                });
            }
        }).start();
    }

    /** The game's exit dialog: on confirm the game ends (the game passes null for onConfirm). */
    public void OnGameExitAlert(Runnable onConfirm) {
        // Cancel only dismisses the dialog and the game keeps running.
        new AlertDialog.Builder(context)
                .setTitle(getLocalization("soda_exit_title"))
                .setMessage(getLocalization("soda_exit_message"))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is told before the activity finishes; killProcess then ends
                        // the app.
                        listener.onDestroy();
                        context.finish();
                        Process.killProcess(Process.myPid());
                    }
                }).show();
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        // The lifecycle forwards below, and the onCreate and back-press calls in PluginsUtils,
        // read this field on every call, so a replacement takes effect at once.
        activityCallback = callback;
    }

    public ActivityCallbackAdapter getActivityCallback() {
        return activityCallback;
    }

    /**
     * Each of these lifecycle methods passes its event to the current adapter and does nothing
     * else.
     */
    public void onStart() {
        activityCallback.onStart();
    }

    public void onStop() {
        activityCallback.onStop();
    }

    public void onRestart() {
        activityCallback.onRestart();
    }

    public void onResume() {
        activityCallback.onResume();
    }

    public void onPause() {
        activityCallback.onPause();
    }

    public void onDestroy() {
        activityCallback.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        activityCallback.onNewIntent(intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        activityCallback.onConfigurationChanged(newConfig);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        activityCallback.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        activityCallback.onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
