/*
 * Collects a username, password, confirmation and email and checks them locally. It then creates
 * an account through NetworkOperator.register and, once the server accepts it, logs in at once
 * with the same username and password through NetworkOperator.login. A successful login stores the
 * returned token and user fields in encryptedPreferences, records a sign-up event in Firebase
 * Analytics, posts a GMOUserLoginResult on the EventBus under the "LoginSuccess" tag and finishes
 * the host activity. One shared ProgressDialog covers both requests, and initVariables must have
 * run before the register button is used.
 */
package com.selrifen.v5.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.selrifen.v5.GMOFBEventTracking;
import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class RegisterFragment extends BaseFragment {

    private static final String TAG = "RegisterFragment";

    private EditText editUserName, editPassword, editEmail, editConfirmPassword;
    private Button btnRegister;

    private int firstLogin;

    private NetworkOperator networkOperator;
    /**
     * Created once in initVariables and made non-cancelable, so the user cannot dismiss it while a
     * request is in flight; in this class it is shown only through showDialog and dismissed only
     * through dimissDialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Written into encryptedPreferences and into the GMOUserLoginResult by loginSuccess; login
     * sets it to the same fixed tag before each request.
     */
    private String loginType = "login_appota";

    private FirebaseAnalytics mFirebaseAnalytics;

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    /**
     * Builds the network helper, the progress dialog and the analytics instance that the register
     * and login paths use; until this runs those fields are null.
     */
    @Override
    public void initVariables() {
        firstLogin = encryptedPreferences.getInt("firstLogin", 0);
        networkOperator = NetworkOperator.getInstance().init(mContext);
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setCancelable(false);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_register, container, false);
        ButterKnife.bind(this, mParent);
        editUserName = ButterKnife.findById(mParent, R.id.com_gamota_edit_username);
        editPassword = ButterKnife.findById(mParent, R.id.com_gamota_editPassword);
        editConfirmPassword = ButterKnife.findById(mParent, R.id.com_gamota_editConfirmPassword);
        editEmail = ButterKnife.findById(mParent, R.id.com_gamota_edit_email);
        btnRegister = ButterKnife.findById(mParent, R.id.com_gamota_btn_register);
        // Each tap runs the full validation, and no request is sent unless every check in
        // doRegister passes.
        btnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                doRegister();
            }
        });
        return mParent;
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, focusing that field and
     * attaching an error to it: username length, password length, whitespace in the password,
     * empty email, email format, then password confirmation. For example, "abcde" as a username (5
     * characters) fails the first check, while "abcdef" with the password "pass word" passes the
     * length checks but fails the whitespace check.
     */
    private void doRegister() {

        Pattern whitespace = Pattern.compile("\\s");

        // Length is counted on the raw text, so spaces count too: 6 to 16 characters inclusive
        // pass, while 5 or 17 fall through to the username error at the end of the method.
        if (editUserName.getText().toString().length() >= 6 && editUserName.getText().toString().length() <= 16) {

            if (editPassword.getText().toString().length() < 6) {
                editPassword.setFocusableInTouchMode(true);
                editPassword.requestFocus();
                editPassword.setError(mContext.getString(R.string.password_characters));
                return;
            }

            // find() succeeds on any single whitespace character anywhere, so a password of any
            // length with one space, tab or newline is rejected.
            if (whitespace.matcher(editPassword.getText().toString()).find()) {
                editPassword.setFocusableInTouchMode(true);
                editPassword.requestFocus();
                editPassword.setError(mContext.getString(R.string.password_contain_white_space));
                return;
            }



            if (TextUtils.isEmpty(editEmail.getText().toString())) {
                editEmail.setFocusableInTouchMode(true);
                editEmail.requestFocus();
                editEmail.setError(mContext.getString(R.string.email_empty));
                return;
            }

            if (!android.util.Patterns.EMAIL_ADDRESS.matcher(editEmail.getText().toString()).matches()) {
                editEmail.setFocusableInTouchMode(true);
                editEmail.requestFocus();
                editEmail.setError(mContext.getString(R.string.email_invalid));
                return;
            }

            // Checked last, so a mismatched confirmation is reported only after the username,
            // password and email are all acceptable.
            if (!editPassword.getText().toString().equals(editConfirmPassword.getText().toString())) {
                editConfirmPassword.setFocusableInTouchMode(true);
                editConfirmPassword.requestFocus();
                editConfirmPassword.setError(mContext.getString(R.string.password_not_match));
                return;
            }

            register();
            return;
        }

        editUserName.setFocusableInTouchMode(true);
        editUserName.requestFocus();
        editUserName.setError(mContext.getString(R.string.username_characters));
        return;
    }

    /**
     * When offline it sends nothing and shows the generic toast. A body with status true and
     * error_code 0 leads to login with the username the server returned; any other status shows
     * the server's message. A missing or mistyped key throws inside the try and shows the generic
     * toast. When JsonUtil.getResponseData returns null, the only effect is that the dialog is
     * dismissed.
     */
    private void register() {
        if (!Util.isNetworkConnected(mContext)) {
            showErrorDefault();
            return;
        }

        showDialog();
        networkOperator.register(
                editUserName.getText().toString(),
                editPassword.getText().toString(),
                editEmail.getText().toString(),
                new CancelableCallback<ResponseBody>(TAG) {
                    @Override
                    public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                        dimissDialog();
                        JSONObject data = JsonUtil.getResponseData(response);
                        if (data != null) {
                            try {
                                boolean status = data.getBoolean("status");
                                int errorCode = data.getInt("error_code");
                                if (status && errorCode == 0) {
                                    // The password is taken from the edit field, not from the
                                    // response, so the field must still hold it when this callback
                                    // runs.
                                    login(data.getString("username"), editPassword.getText().toString());
                                } else {
                                    showErrorWithMessage(data.getString("message"));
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

    private void login(String username, String password) {
        if (!Util.isNetworkConnected(mContext)) {
            // Unlike register, being offline here shows an error dialog rather than a toast.
            ErrorNotifier.showErrorDialog(mContext, mContext.getString(R.string.no_network_connection));
            return;
        }

        showDialog();

        loginType = "login_appota";
        networkOperator.login(username, password, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JSONObject data = JsonUtil.getResponseData(response);
                if (data != null) {
                    try {
                        boolean status = data.getBoolean("status");
                        int errorCode = data.getInt("error_code");
                        if (status && errorCode == 0) {
                            // Accepts both response shapes:
                            // {"status":true,"error_code":0,"data":{...}} yields the inner object,
                            // while a flat body with the user keys at the top level is used as it
                            // is.
                            JSONObject userInfo = data.has("data") ? data.getJSONObject("data") : data;
                            loginSuccess(userInfo);
                        } else {
                            showErrorWithMessage(data.getString("message"));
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
     * All four keys are read while the preference edit is being built. If any of access_token,
     * user_id, username or email is missing, a JSONException is thrown before apply and nothing is
     * saved; the caller then shows the generic toast. Once the values are saved, the same values
     * fill the result object, the sign-up event is tracked and the result is posted.
     */
    private void loginSuccess(JSONObject userInfo) throws JSONException {
        encryptedPreferences.edit()
                .putString("accessToken", userInfo.getString("access_token"))
                .putString("userId", userInfo.getString("user_id"))
                .putString("userName", userInfo.getString("username"))
                .putString("userEmail", userInfo.getString("email"))
                .putString("loginType", loginType)
                .putBoolean("isLogin", true)
                .apply();

        GMOUserLoginResult loginData = new GMOUserLoginResult();
        loginData.setUserName(userInfo.getString("username"));
        loginData.setLoginType(loginType);
        loginData.setUserId(userInfo.getString("user_id"));
        loginData.setEmail(userInfo.getString("email"));
        loginData.setAccessToken(userInfo.getString("access_token"));
        loginData.setPackageName(mContext.getPackageName());

        GMOFBEventTracking.trackSignUp(mFirebaseAnalytics);

        // Posted with the "LoginSuccess" tag. The host activity is finished afterwards, so the
        // fragment must still be attached for getActivity() to be non-null.
        EventBus.getDefault().post(loginData, "LoginSuccess");
        getActivity().finish();
    }

    /**
     * The isShowing guards let showDialog and dimissDialog be called repeatedly without showing
     * the dialog twice or dismissing it when it is hidden.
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

    /**
     * Fixed generic error text used for the offline case, transport failures and responses that
     * cannot be parsed.
     */
    private void showErrorDefault() {
        ErrorNotifier.showErrorToast(mContext, "Có lỗi xảy ra, vui lòng thử lại");
    }

    private void showErrorWithMessage(String message) {
        ErrorNotifier.showErrorToast(mContext, message);
    }

    /**
     * Nothing to fetch, since the form starts empty.
     */
    @Override
    public void loadData() {

    }
}
