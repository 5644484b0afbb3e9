/*
 * Runs one sign-in attempt picked by the "loginType" intent extra: Facebook login, Google sign-in,
 * or a quick login against the backend. Each path ends in a NetworkOperator call. When its JSON
 * reply has status true and error_code 0, the user data is stored in encrypted preferences,
 * tracked through Firebase and a backend event, and posted on the EventBus under "LoginSuccess"
 * before the activity finishes. The Facebook path comes back through the FacebookCallback methods
 * once callbackManager is fed from onActivityResult. The Google path runs through
 * onActivityResult, handleSignInResult and RetrieveTokenTask, which turns the account into an
 * OAuth token off the main thread. The loginType field is shared state: the quick and Facebook
 * paths overwrite it, and loginSuccess reads it to tag the stored session.
 */
package com.selrifen.v5.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.selrifen.v5.GMOFBEventTracking;
import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements FacebookCallback so LoginManager hands its result straight to this activity.
 * Implements OnConnectionFailedListener so a Google API client failure ends the attempt.
 */
public class SignInActivity extends AppCompatActivity implements FacebookCallback<LoginResult>, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "GamotaSDK_" + SignInActivity.class.getSimpleName();

    private CallbackManager callbackManager;
    private Context mContext;
    private ProgressDialog progressDialog;
    /**
     * Holds the intent extra at first. It is later written into preferences and into the
     * GMOUserLoginResult, so it must name the path that actually ran.
     */
    private String loginType;
    private NetworkOperator networkOperator;
    protected EncryptedPreferences encryptedPreferences;
    private GoogleApiClient mGoogleApiClient;
    /**
     * The two request codes let onActivityResult tell the Google account picker's answer apart
     * from the consent screen's answer. Both arrive next to Facebook's own results.
     */
    private static final int RC_SIGN_IN = 0;
    private static final int REQ_SIGN_IN_REQUIRED = 55664;
    private FirebaseAnalytics mFirebaseAnalytics;
    private GamotaPreferencesHelper preferenceHelper;
    /**
     * Kept so the token fetch can be repeated for the same account after the consent screen
     * returns.
     */
    private String googleAccountName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_gamota_activity_sign_in);
        mContext = this;
        // The SDK is initialised before CallbackManager and LoginManager are used below.
        FacebookSdk.sdkInitialize(mContext);
        callbackManager = CallbackManager.Factory.create();
        // After this registration, onSuccess, onCancel and onError below receive Facebook's
        // result, but only once callbackManager is given the activity result.
        LoginManager.getInstance().registerCallback(callbackManager, this);
        networkOperator = NetworkOperator.getInstance().init(mContext);
        encryptedPreferences = new EncryptedPreferences.Builder(mContext).withEncryptionPassword("YOUR_ENCRYPTION_PASSWORD").build();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(this);
        // requestEmail is needed because handleSignInResult uses the account email as the account
        // name for GoogleAuthUtil.getToken.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        mGoogleApiClient.registerConnectionFailedListener(this);
        progressDialog = new ProgressDialog(this);
        // The dialog cannot be dismissed by the user, so it stays up until dimissDialog runs from
        // a backend callback.
        progressDialog.setCancelable(false);

        // Only these three values start anything. Any other value leaves the activity on its
        // layout with no request made.
        loginType = getIntent().getStringExtra("loginType");
        if (loginType.equals("login_facebook")) {
            loginFacebook();
        } else  if (loginType.equals("login_google")){
            signIn();
        } else if (loginType.equals("login_quick")) {
            quickLogin();
        }
    }

    /**
     * Needs no third-party login: the backend call alone creates the session. The network check
     * runs before the dialog is shown, so an offline device gets only a toast.
     */
    private void quickLogin() {
        if (!Util.isNetworkConnected(mContext)) {
            ErrorNotifier.showErrorToast(mContext, getString(R.string.no_network_connection));
            return;
        }
        showDialog();
        // Set explicitly so the stored "loginType" and the tracked event both read "login_quick".
        loginType = "login_quick";
        networkOperator.quickLogin(new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JSONObject jsobj = JsonUtil.getResponseData(response);
                if (jsobj != null) {
                    try {
                        boolean status = jsobj.getBoolean("status");
                        int error_code = jsobj.getInt("error_code");
                        // Both conditions must hold. For example, status true with error_code 3
                        // shows the server's "message" instead of logging in.
                        if (status && error_code == 0) {
                            JSONArray jsonArray = jsobj.getJSONArray("data");
                            // An empty "data" array counts as failure, and the server message is
                            // shown.
                            if (jsonArray.length() > 0) {
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                JSONObject token = jsonObject.getJSONObject("token");
                                // Unlike loginSuccess, this path also stores shouldUpdateInfo and
                                // firstLogin. The access token comes from a nested "token" object,
                                // and first_login comes from the outer reply. Every argument is
                                // read before apply(), so a missing key throws before anything is
                                // saved.
                                encryptedPreferences.edit()
                                        .putString("accessToken", token.getString("access_token"))
                                        .putString("userId", jsonObject.getString("user_id"))
                                        .putString("userName", jsonObject.getString("username"))
                                        .putString("userEmail", jsonObject.getString("email"))
                                        .putString("loginType", loginType)
                                        .putBoolean("shouldUpdateInfo", jsonObject.getBoolean("require_update_password"))
                                        .putBoolean("isLogin", true)
                                        .putInt("firstLogin", jsobj.getInt("first_login"))
                                        .apply();

                                GMOUserLoginResult loginResult = new GMOUserLoginResult();
                                loginResult.setUserName(jsonObject.getString("username"));
                                loginResult.setLoginType(loginType);
                                loginResult.setUserId(jsonObject.getString("user_id"));
                                loginResult.setEmail(jsonObject.getString("email"));
                                loginResult.setAccessToken(token.getString("access_token"));
                                loginResult.setPackageName(mContext.getPackageName());

                                // The event is tracked and the result posted before finish(), so
                                // the activity is still alive while both run.
                                trackEventLogin(loginType, jsonObject.getString("user_id"));
                                EventBus.getDefault().post(loginResult, "LoginSuccess");
                                finish();
                            } else {
                                showErrorWithMessage(jsobj.getString("message"));
                            }
                        } else {
                            showErrorWithMessage(jsobj.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorDefault();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                dimissDialog();
                showErrorDefault();
            }
        });
    }

    /**
     * No network check is made here. The picker's answer returns to onActivityResult under
     * RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * After the network check, the login dialog is launched with three read permissions. Its
     * outcome reaches onSuccess, onCancel or onError through callbackManager.
     */
    private void loginFacebook() {
        if (!Util.isNetworkConnected(mContext)) {
            showErrorWithMessage("Bạn hãy kiểm tra lại kết nối mạng");
            return;
        }
        loginType = "login_facebook";
        LoginManager.getInstance().logInWithReadPermissions(SignInActivity.this, Arrays.asList("public_profile", "email", "user_friends"));
    }

    private void showErrorDefault() {
        ErrorNotifier.showErrorToast(mContext, "Có lỗi xảy ra, vui lòng thử lại");
    }

    private void showErrorWithMessage(String errMessage) {
        ErrorNotifier.showErrorToast(mContext, errMessage);
    }

    /**
     * The guards make repeated calls do nothing, so any path may call showDialog or dimissDialog
     * without tracking the dialog's state.
     */
    private void showDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dimissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        String token = loginResult.getAccessToken().getToken();
        loginToFacebook(token);
    }

    @Override
    public void onCancel() {
        showErrorDefault();
        finish();
    }

    @Override
    public void onError(FacebookException error) {
        error.printStackTrace();
        showErrorDefault();
        finish();
    }

    private void loginToFacebook(String fbToken) {
        showDialog();
        networkOperator.loginFacebook(fbToken, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JSONObject jsObject = JsonUtil.getResponseData(response);
                if (jsObject != null) {
                    try {
                        boolean status = jsObject.getBoolean("status");
                        int error_code = jsObject.getInt("error_code");
                        if (status && error_code == 0) {
                            // The backend may wrap the user fields in "data" or return them at the
                            // top level. Either way loginSuccess reads the same keys from jsData.
                            // The broad catch also covers JSONException thrown by loginSuccess.
                            JSONObject jsData = jsObject.has("data") ? jsObject.getJSONObject("data") : jsObject;
                            loginSuccess(jsData);
                        } else {
                            showErrorWithMessage(jsObject.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDefault();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                dimissDialog();
                t.printStackTrace();
                showErrorDefault();
            }
        });
    }

    /**
     * Shared by the Facebook and Google paths. Here "access_token" sits directly in jsData, not in
     * a nested "token" object as in quickLogin. It throws JSONException to its callers, who show
     * the generic error.
     */
    private void loginSuccess(JSONObject jsData) throws JSONException {
        encryptedPreferences.edit()
                .putString("accessToken", jsData.getString("access_token"))
                .putString("userId", jsData.getString("user_id"))
                .putString("userName", jsData.getString("username"))
                .putString("userEmail", jsData.getString("email"))
                .putString("loginType", loginType)
                .putBoolean("isLogin", true)
                .apply();

        GMOUserLoginResult loginResult = new GMOUserLoginResult();
        loginResult.setUserName(jsData.getString("username"));
        loginResult.setLoginType(loginType);
        loginResult.setUserId(jsData.getString("user_id"));
        loginResult.setEmail(jsData.getString("email"));
        loginResult.setAccessToken(jsData.getString("access_token"));
        loginResult.setPackageName(mContext.getPackageName());

        // "login_appota" is tracked as "login_normal"; any other type is tracked as it is. For
        // example, "login_google" stays "login_google".
        String event = loginType.equals("login_appota") ? "login_normal" : loginType;
        trackEventLogin(event, jsData.getString("user_id"));
        EventBus.getDefault().post(loginResult, "LoginSuccess");
        // For this type only, the user ID and name just written to the encrypted preferences are
        // read back and copied into the helper's session cache.
        if (loginType.equals("login_appota")) {
            preferenceHelper.setCacheLoginSessionUserID(encryptedPreferences.getString("userId", ""));
            preferenceHelper.setCacheLoginSessionUsername(encryptedPreferences.getString("userName", ""));
        }
        finish();
    }

    /**
     * Logs a Firebase event and then reports the same event to the backend with an empty request
     * id.
     */
    private void trackEventLogin(String eventType, String userId) {
        GMOFBEventTracking.trackEventLogin(mFirebaseAnalytics, eventType, userId);
        saveEventTracking(eventType, "");
    }

    /**
     * The callbacks are empty, so the tracking call's outcome, success or failure, has no effect
     * on sign-in.
     */
    private void saveEventTracking(String eventType, String requestId) {
        networkOperator.saveEventTracking(eventType, requestId, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to callbackManager, which is how the Facebook result reaches
        // the FacebookCallback methods. The Google request codes are then checked separately.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else if (requestCode == REQ_SIGN_IN_REQUIRED) {
            // The answer of the consent screen: once given, the token is fetched again.
            if (resultCode == RESULT_OK) {
                // Runs a new task with the saved account name, because the task that reached the
                // consent screen was cancelled without a token.
                new RetrieveTokenTask().execute(googleAccountName);
            } else {
                showErrorDefault();
                finish();
            }
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // A failed or cancelled Google sign-in shows the generic error and closes the activity.
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            // Saved for the REQ_SIGN_IN_REQUIRED retry in onActivityResult, which has no account
            // object of its own.
            googleAccountName = acct.getEmail();
            new RetrieveTokenTask().execute(acct.getEmail());
        } else {
            showErrorDefault();
            finish();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        showErrorDefault();
        finish();
    }

    /**
     * getToken blocks, so it runs in doInBackground on a worker thread. onPostExecute runs on the
     * main thread, where the dialog and the backend call are handled.
     */
    private class RetrieveTokenTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String accountName = params[0];
            String fetchedToken = null;
            try {
                // params[0] is the account email. The scope string asks for profile and email
                // access.
                fetchedToken = GoogleAuthUtil.getToken(mContext, accountName, "oauth2:profile email");
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            } catch (UserRecoverableAuthException e) {
                // A recoverable auth error carries an intent that asks the user for consent; its
                // result returns under REQ_SIGN_IN_REQUIRED to onActivityResult, so this task ends
                // without onPostExecute.
                startActivityForResult(e.getIntent(), REQ_SIGN_IN_REQUIRED);
                cancel(false);
            } catch (GoogleAuthException e) {
                Log.e(TAG, e.getMessage());
            }
            // Null when an I/O or auth error was caught: onPostExecute then shows the error.
            return fetchedToken;
        }

        @Override
        protected void onPostExecute(String token) {
            super.onPostExecute(token);
            // A null token means an I/O or auth error was caught in doInBackground, so the
            // activity closes with the generic error.
            if (token == null) {
                showErrorDefault();
                finish();
                return;
            }
            showDialog();
            // Unlike the other backend calls here, this callback is built with TAG.
            networkOperator.loginGoogle(token, new CancelableCallback<ResponseBody>(TAG) {
                @Override
                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Here the dialog is dismissed only after the reply is handled. On success,
                    // loginSuccess has already called finish() by then.
                    JSONObject jsObject = JsonUtil.getResponseData(response);
                    if (jsObject != null) {
                        try {
                            boolean status = jsObject.getBoolean("status");
                            int error_code = jsObject.getInt("error_code");
                            if (status && error_code == 0) {
                                JSONObject jsData = jsObject.has("data") ? jsObject.getJSONObject("data") : jsObject;
                                loginSuccess(jsData);
                            } else {
                                showErrorWithMessage(jsObject.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showErrorDefault();
                        }
                    }
                    dimissDialog();
                }

                @Override
                public void onFailure(Throwable t) {
                    // A failed backend call shows the generic error but does not finish the
                    // activity.
                    dimissDialog();
                    showErrorDefault();
                }
            });
        }
    }
}
