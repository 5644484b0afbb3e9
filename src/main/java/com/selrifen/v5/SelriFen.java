/*
 * Runs the SDK side a game embeds. getInstance hands out one shared hub, and configure wires it to
 * the game's activity and callback, then fetches the server config, update info and popups. On the
 * next main-loop turn configure drops or keeps the stored session and may open the login view. The
 * session lives in encrypted preferences under keys such as isLogin and accessToken, which
 * isUserLoggedIn, getUserInfo, clearSession and logout read or remove. The screens answer over the
 * EventBus, and tagged subscriber methods turn those events into callback calls, tracking and new
 * screens. configure must run before the other instance methods, since they use the activity,
 * preferences and callback it sets.
 */
package com.selrifen.v5;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.selrifen.v5.model.FloatMenuModel;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseActivity;
import com.selrifen.v5.widget.FloatingButton;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SDK hub the game talks to: configure, the login view, the kept session and logout. The
 * screens report to it on the EventBus; a "LoginSuccess" becomes sdkCallback.onUserLoginSuccess.
 */
public class SelriFen {

    /**
     * Also the tag given to every CancelableCallback made here.
     */
    private static final String TAG = "SelriFen";

    /**
     * Made on the first getInstance call and then kept, so all callers share one configured hub.
     */
    private static SelriFen instance;

    /**
     * Set by configure. Every report to the game (login, logout, share) goes through it, so it
     * must be set before any of them fires.
     */
    public GMOSDKCallback sdkCallback;

    /**
     * The configured activity, from which every screen, alert and share dialog here is started.
     */
    private Activity mActivity;
    private GamotaPreferencesHelper preferencesHelper;
    /**
     * Holds the session keys, shouldUpdateInfo and the role. It is built from a fixed password, so
     * a later configure can read what an earlier run stored.
     */
    private EncryptedPreferences encryptedPreferences;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Read only once, on the main-loop turn posted by configure, so changing it after that turn
     * has no effect on this run.
     */
    private boolean autoShowLoginDialog = true;
    /**
     * Read together with autoShowLoginDialog on that same posted turn.
     */
    private boolean keepLoginSession = true;
    /**
     * Remembered so onLoginSuccess shows the button only if the game asked for it.
     */
    private boolean sdkButtonVisible;
    /**
     * Null until setSDKButtonVisibility runs, and set back to null by destroySDK.
     */
    private FloatingButton floatingButton;
    /** The hub menu from the server config, in FloatMenuGridAdapter's order. */
    List<FloatMenuModel> floatMenu = new ArrayList<>();

    public static SelriFen getInstance() {
        if (instance == null) {
            instance = new SelriFen();
        }
        return instance;
    }

    /**
     * Needs the "com.gmo.apiKey" meta-data (else GMOSDKException). The flags set right after this
     * call (auto-show, keep session) take effect once the caller's current task has returned.
     */
    public void configure(Activity activity, GMOSDKCallback callback) {
        // Throws before any field is set, so a missing key leaves the hub unconfigured.
        SelriFenException.gamotaAPIKeyException(activity);
        mActivity = activity;
        sdkCallback = callback;
        // Binds the shared helper to this app; loadConfig, registerPush, showPopups and
        // onLoginSuccess all use it.
        preferencesHelper = GamotaPreferencesHelper.getInstance().init(activity);
        encryptedPreferences = new EncryptedPreferences.Builder(activity).withEncryptionPassword("YOUR_ENCRYPTION_PASSWORD").build();
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        NetworkOperator.getInstance().init(activity);
        // Registers the @Subscriber methods below; destroySDK unregisters them.
        EventBus.getDefault().register(this);
        GMOAFEventTracking.startTracking(activity);
        GMOAFEventTracking.trackAppLaunch(activity);
        GMOFBEventTracking.trackAppOpen(firebaseAnalytics);
        // These four calls do not wait on one another, so the update alert and the popups can open
        // in either order.
        loadConfig();
        registerPush();
        checkUpdate();
        showPopups();
        // Posting defers the session check until the caller's current main-thread task returns.
        // That way setKeepLoginSession and setAutoShowLoginDialog, called right after configure,
        // still count.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Clearing first also makes isUserLoggedIn false, so with auto-show on, a dropped
                // session always leads to the login view.
                if (!keepLoginSession) {
                    clearSession();
                }
                if (autoShowLoginDialog && !isUserLoggedIn()) {
                    showLoginView();
                }
            }
        });
    }

    /**
     * The server config the login view reads (age warning, forgot-password and terms links) and the
     * hub's: its tab buttons and links, startup tab, support text and menu.
     */
    private void loadConfig() {
        NetworkOperator.getInstance().trackConfig(new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject body = JsonUtil.getResponseData(response);
                try {
                    // errorCode 0 means success; with any other code or no body, the stored config
                    // and the menu stay as they were.
                    if (body != null && body.getInt("errorCode") == 0) {
                        JSONObject data = body.getJSONObject("data");
                        // The opt getters turn a missing field into false, "" or 0 instead of
                        // throwing.
                        preferencesHelper.setAgeWarningStatus(data.optBoolean("age_warning"));
                        preferencesHelper.setAgeWarningMessage(data.optString("age_warning_message"));
                        preferencesHelper.setAgeWarningImage(data.optString("age_warning_image"));
                        preferencesHelper.setSupportForgotPassword(data.optString("forgot_password_url"));
                        preferencesHelper.setTerms(data.optString("terms_url"));
                        preferencesHelper.setFloatButtonConfig(data.optBoolean("news_status"), data.optString("news_link"),
                                data.optBoolean("event_status"), data.optString("event_link"),
                                data.optBoolean("gc_status"), data.optString("gc_link"),
                                data.optInt("startup_menu"), data.optString("support"));
                        // float_menu is a JSON array held as a string, and a missing one gives an
                        // empty menu. A malformed one throws before the list is replaced, so the
                        // old menu stays.
                        JSONArray menu = new JSONArray(data.optString("float_menu", "[]"));
                        // A fresh list on each load, so the menu is replaced rather than appended
                        // to. The positions sent with FloatButtonOnClick index into it.
                        floatMenu = new ArrayList<>();
                        for (int i = 0; i < menu.length(); i++) {
                            JSONObject item = menu.getJSONObject(i);
                            floatMenu.add(new FloatMenuModel(item.optString("type"), item.optString("title"),
                                    item.optString("image"), item.optString("link")));
                        }
                    }
                } catch (JSONException e) {
                    // A bad field stops the rest: settings written before it keep their new
                    // values, and the later ones keep their old ones.
                    Log.e(TAG, "config: " + e);
                }
            }

            // Failures are dropped, and whatever config an earlier run stored stays in use.
            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    /** Sends the Firebase token the push services stored, if any, to the api server. */
    private void registerPush() {
        String firebaseToken = preferencesHelper.getFirebaseToken();
        if (TextUtils.isEmpty(firebaseToken)) {
            return;
        }
        NetworkOperator.getInstance().registerPush(firebaseToken, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    /** A newer version at the api server opens its update alert, which OK does not close. */
    private void checkUpdate() {
        NetworkOperator.getInstance().checkUpdate(new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject body = JsonUtil.getResponseData(response);
                // An answer without a data object means there is no update to show.
                if (body != null && body.optJSONObject("data") != null) {
                    showAlert(body.optJSONObject("data"), "check-update");
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    /** Each of the api server's popups opens as its alert, unless muted for today. */
    private void showPopups() {
        NetworkOperator.getInstance().popup(new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject body = JsonUtil.getResponseData(response);
                // A missing body or data array shows nothing.
                JSONArray popups = body == null ? null : body.optJSONArray("data");
                for (int i = 0; popups != null && i < popups.length(); i++) {
                    JSONObject popup = popups.optJSONObject(i);
                    // A mute stores the day it was set, so a mute from an earlier day no longer
                    // hides the alert.
                    if (!preferencesHelper.getIsNotShowToday(popup.optString("alertID"))) {
                        showAlert(popup, "popup");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    /** The alert's kind is its "webview", "fullscreen" or (else) "native" object. */
    private void showAlert(JSONObject alert, String actionType) {
        JSONObject fullscreen = alert.optJSONObject("fullscreen");
        // webview wins over fullscreen. For example, an alert with both opens AlertWebview, and
        // one with neither opens the plain Alert.
        String kind = alert.has("webview") ? "AlertWebview" : fullscreen != null ? "AlertFullScreen" : "Alert";
        // The whole alert travels as its JSON text. htmlData carries the fullscreen object's html
        // when there is one, and is null otherwise.
        mActivity.startActivity(new Intent(mActivity, BaseActivity.class).putExtra("fragment", kind)
                .putExtra("jsonStringData", alert.toString()).putExtra("actionType", actionType)
                .putExtra("htmlData", fullscreen == null ? null : fullscreen.optString("html")));
    }

    public void setAutoShowLoginDialog(boolean autoShowLoginDialog) {
        this.autoShowLoginDialog = autoShowLoginDialog;
    }

    /** Whether the floating button shows while a user is logged in; it is made anew on the configured activity. */
    public void setSDKButtonVisibility(boolean visible) {
        // Stored first so that a later login applies the same choice.
        this.sdkButtonVisible = visible;
        // The old button's resources are released before it is replaced.
        if (floatingButton != null) {
            floatingButton.cleanResources();
        }
        // The flag passed is true when the game hides the button or no user is logged in. For
        // example, visible=true before login passes true, and onLoginSuccess then calls
        // setVisibility(true).
        floatingButton = new FloatingButton(mActivity, !visible || !isUserLoggedIn(), false);
        floatingButton.commit();
    }

    /** false: the session stored by an earlier run is dropped at configure. */
    public void setKeepLoginSession(boolean keepLoginSession) {
        this.keepLoginSession = keepLoginSession;
    }

    public boolean isUserLoggedIn() {
        // Needs both the flag and a non-empty token; clearSession removes the token and sets the
        // flag false.
        return encryptedPreferences.getBoolean("isLogin", false)
                && !TextUtils.isEmpty(encryptedPreferences.getString("accessToken", ""));
    }

    /** The stored session's user, as the login screens saved it. */
    public GMOUserLoginResult getUserInfo() {
        // Missing keys read as "", so with no session every field except the package name is
        // empty.
        GMOUserLoginResult userInfo = new GMOUserLoginResult();
        userInfo.setUserName(encryptedPreferences.getString("userName", ""));
        userInfo.setLoginType(encryptedPreferences.getString("loginType", ""));
        userInfo.setUserId(encryptedPreferences.getString("userId", ""));
        userInfo.setEmail(encryptedPreferences.getString("userEmail", ""));
        userInfo.setAccessToken(encryptedPreferences.getString("accessToken", ""));
        // Taken from the activity, so it is filled even with no session.
        userInfo.setPackageName(mActivity.getPackageName());
        return userInfo;
    }

    public void showLoginView() {
        // The outcome comes back as EventBus events handled by the subscribers below.
        mActivity.startActivity(new Intent(mActivity, BaseActivity.class).putExtra("fragment", "Login"));
    }

    /**
     * Ends the session here at once and at the login server; onUserLogout gets the server's message
     * (or the failure's) when it answers.
     */
    public void logout() {
        // Read before clearSession removes it, so the server call still gets the token to end.
        String accessToken = encryptedPreferences.getString("accessToken", "");
        clearSession();
        LoginManager.getInstance().logOut();
        // The local session is already gone, so the game's user is logged out here even if this
        // request fails.
        NetworkOperator.getInstance().logout(accessToken, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject body = JsonUtil.getResponseData(response);
                // An unreadable body gives an empty message.
                sdkCallback.onUserLogout(body == null ? "" : body.optString("message"));
            }

            @Override
            public void onFailure(Throwable t) {
                // valueOf turns a null message into the text "null".
                sdkCallback.onUserLogout(String.valueOf(t.getMessage()));
            }
        });
    }

    /** Opens the login view; the next login replaces the current session. */
    public void switchAccount() {
        showLoginView();
    }

    /** Stops listening to the screens and drops pending answers; configure starts it again. */
    public void destroySDK() {
        // From here on, the screens' events reach nobody until configure registers again.
        EventBus.getDefault().unregister(this);
        if (floatingButton != null) {
            floatingButton.cleanResources();
            floatingButton = null;
        }
        CancelableCallback.cancelAll();
    }

    private void clearSession() {
        // One edit applied together: the five session keys go and isLogin becomes false, while the
        // role keys and shouldUpdateInfo are kept.
        encryptedPreferences.edit()
                .remove("accessToken")
                .remove("userId")
                .remove("userName")
                .remove("userEmail")
                .remove("loginType")
                .putBoolean("isLogin", false)
                .apply();
        // The button is hidden, not destroyed, so a later login can show it again.
        if (floatingButton != null) {
            floatingButton.setVisibility(false);
        }
    }

    /** Kept in the encrypted preferences (the screens and tracking read them) and sent to sdk/set-role. */
    public void setRoleWithRoleName(String roleName, String roleId, String serverName, String serverId) {
        // Stored before the request, so the local role is set even if the server call fails.
        encryptedPreferences.edit()
                .putString("roleName", roleName)
                .putString("roleId", roleId)
                .putString("serverName", serverName)
                .putString("serverId", serverId)
                .apply();
        // The answer is only logged, and nothing is retried.
        NetworkOperator.getInstance().setRole(roleName, roleId, serverName, serverId, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d(TAG, "set-role: " + JsonUtil.getResponseData(response));
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, "set-role: " + t);
            }
        });
    }

    public void trackLevel(int level) {
        GMOAFEventTracking.trackLevel(level, mActivity);
        // getUserInfo reads the stored session, so a level tracked with no login carries empty
        // user fields.
        GMOFBEventTracking.trackLevel(firebaseAnalytics, getUserInfo(), level);
    }

    /**
     * Request code that lets closePaymentView finish exactly the activity that
     * showPaymentViewWithPackageID started.
     */
    private static final int PAYMENT_VIEW = 1001;

    /** Opens the user hub on its top-up tab for that package. */
    public void showPaymentViewWithPackageID(String packageID) {
        mActivity.startActivityForResult(new Intent(mActivity, BaseActivity.class).putExtra("fragment", "UserAbout")
                .putExtra("tabHostCurentItem", 0).putExtra("packageID", packageID), PAYMENT_VIEW);
    }

    /** Closes the payment view if it is open. */
    public void closePaymentView() {
        // finishActivity closes the activity started with this request code, and does nothing if
        // none is open.
        mActivity.finishActivity(PAYMENT_VIEW);
    }

    /** Shares the link on Facebook; the answer goes to onShareFacebookSuccess or onShareFacebookFail. */
    public void shareScreenFacebook(String uri) {
        ShareDialog dialog = new ShareDialog(mActivity);
        // Each share builds its own callback, which carries its uri.
        dialog.registerCallback(CallbackManager.Factory.create(), shareCallback(uri, false));
        dialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(uri)).build());
    }

    /** Sends the link through Messenger; answered like shareScreenFacebook. */
    public void shareScreenMessenger(String uri) {
        MessageDialog dialog = new MessageDialog(mActivity);
        dialog.registerCallback(CallbackManager.Factory.create(), shareCallback(uri, true));
        dialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(uri)).build());
    }

    /**
     * Shared by both share methods. messenger only picks which Firebase event is logged; success,
     * cancel and error reach the game the same way for both.
     */
    private FacebookCallback<Sharer.Result> shareCallback(final String uri, final boolean messenger) {
        return new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (messenger) {
                    GMOFBEventTracking.trackShareScreenMessenger(firebaseAnalytics, getUserInfo(), uri);
                } else {
                    GMOFBEventTracking.trackShareScreenFacebook(firebaseAnalytics, getUserInfo(), uri);
                }
                sdkCallback.onShareFacebookSuccess(getUserInfo());
            }

            @Override
            public void onCancel() {
                sdkCallback.onShareFacebookFail(getUserInfo());
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "share: " + error);
                sdkCallback.onShareFacebookFail(getUserInfo());
            }
        };
    }

    private void showAboutView(int tab) {
        // packageID is empty because no package is being bought.
        mActivity.startActivity(new Intent(mActivity, BaseActivity.class).putExtra("fragment", "UserAbout")
                .putExtra("tabHostCurentItem", tab).putExtra("packageID", ""));
    }

    /** A tap on a hub menu item: its hub tab, its link (fanpage), or logout. */
    @Subscriber(tag = "FloatButtonOnClick")
    private void onFloatMenuClick(Integer position) {
        // position comes from the menu grid and must lie within floatMenu as last loaded.
        FloatMenuModel item = floatMenu.get(position);
        // lo logs out, fp and fb open the item's link in the Browser screen, and every other type
        // maps to a hub tab.
        if (item.getType().equals("lo")) {
            logout();
        } else if (item.getType().equals("fp") || item.getType().equals("fb")) {
            mActivity.startActivity(new Intent(mActivity, BaseActivity.class).putExtra("fragment", "Browser")
                    .putExtra("url", item.getLink()));
        } else {
            // A type's tab is its place in this list: ng 0, pr 1, ne 2, ev 3, gc 4, re 5. For
            // example, ne opens tab 2, and an unlisted type passes -1.
            showAboutView(Arrays.asList("ng", "pr", "ne", "ev", "gc", "re").indexOf(item.getType()));
        }
    }

    @Subscriber(tag = "LoginSuccess")
    private void onLoginSuccess(GMOUserLoginResult loginResult) {
        // Stored before the tracking calls, which are handed preferencesHelper rather than
        // loginResult's id.
        preferencesHelper.setCacheLoginSessionUserID(loginResult.getUserId());
        GMOAFEventTracking.setCustomerUserId(preferencesHelper);
        GMOAFEventTracking.trackEventLogin(mActivity, loginResult, preferencesHelper);
        GMOFBEventTracking.setUserProperty(firebaseAnalytics, preferencesHelper);
        // The button exists only if setSDKButtonVisibility ran; it now follows the game's choice.
        if (floatingButton != null) {
            floatingButton.setVisibility(sdkButtonVisible);
        }
        // a quick-login account without a chosen password is asked for one first
        if (encryptedPreferences.getBoolean("shouldUpdateInfo", false)) {
            mActivity.startActivity(new Intent(mActivity, BaseActivity.class).putExtra("fragment", "UserInfo")
                    .putExtra("isForceUpdate", true));
        }
        // The game is told of the login even while the forced user-info screen opens over it.
        sdkCallback.onUserLoginSuccess(loginResult);
        // Popups are fetched again, now with a logged-in user.
        showPopups();
    }

    @Subscriber(tag = "LoginError")
    private void onLoginError(String message) {
        // Login errors are only logged, and the game gets no callback for them.
        Log.w(TAG, "login error: " + message);
    }

    /** The login screen closed itself to change language: open it again in the new one. */
    @Subscriber(tag = "ChangeLanguageSuccess")
    private void onChangeLanguage(String lang) {
        showLoginView();
    }

    @Subscriber(tag = "EventLogout")
    private void onEventLogout(Boolean logout) {
        // A logout from a screen takes the same path as the game's own logout, so onUserLogout
        // fires for it too.
        logout();
    }
}
