/*
 * Shows the signed-in user's profile and lets the user edit it. loadData fetches the username,
 * email and phone with the stored access token and fills the edit fields. The update button sends
 * the username, the email and optionally a password through NetworkOperator.updateUserInfo, and a
 * separate dialog changes the password by sending the old and new values. encryptedPreferences
 * holds the shared state: accessToken for every request, shouldUpdateInfo deciding whether a
 * password must be entered, and the keys rewritten after a successful update. The fragment needs
 * the arguments bundle from NewInstance, and onCreateView must have run before getUserInfo's
 * response arrives.
 */
package com.selrifen.v5.ui.fragment;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.JsonUtil;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.fancybuttons.FancyButton;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tooltip.Tooltip;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseFragment;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UserInfoFragment extends BaseFragment implements View.OnClickListener {

    private EditText editUserName, editPassword, editEmail, editPhone;
    private FancyButton btnUpdate, btnChangePass;
    private ImageButton btnHelp;
    private ImageView ivLogo;

    private int firstLogin;
    /**
     * isForceUpdate is read from the arguments in onCreate. requireUpdatePassword is set in
     * onCreateView from shouldUpdateInfo and read by onClick to decide whether a password is
     * required and sent.
     */
    private boolean isForceUpdate, requireUpdatePassword;
    private long mLastClickTime = 0;

    private NetworkOperator networkOperator;
    private GamotaPreferencesHelper preferenceHelper;

    @Override
    public void initVariables() {
        // Both helpers are used later from network callbacks, so they must exist before loadData
        // runs.
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
        firstLogin = encryptedPreferences.getInt("firstLogin", 0);
        networkOperator = NetworkOperator.getInstance().init(mContext);
    }

    @Override
    public void loadData() {
        getUserInfo();
    }

    /**
     * Only a body with status true and error_code 0 fills the fields and caches the phone. Any
     * other status is ignored without a message, a JSON key error is only logged, and a transport
     * failure shows the generic toast.
     */
    private void getUserInfo() {
        networkOperator.getUserInfo(encryptedPreferences.getString("accessToken", ""), new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject jResponse = JsonUtil.getResponseData(response);
                if (jResponse != null) {
                    try {
                        int errCode = jResponse.getInt("error_code");
                        boolean status = jResponse.getBoolean("status");
                        if (status && errCode == 0) {
                            JSONObject data = jResponse.getJSONObject("data");
                            String email, phone, username;
                            email = data.getString("email");
                            phone = data.getString("phone");
                            username = data.getString("username");
                            // The phone is cached in encryptedPreferences, while the username and
                            // email are only shown on screen.
                            encryptedPreferences.edit().putString("phone", phone).apply();
                            editUserName.setText(username);
                            editEmail.setText(email);
                            editPhone.setText(phone);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                showErrorDefault();
            }
        });
    }

    /**
     * @param isForceUpdate whether the user is forced to update their info
     */
    public static UserInfoFragment NewInstance (boolean isForceUpdate){
        // The flag travels in the arguments bundle so onCreate can read it back, including after
        // the framework recreates the fragment.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isForceUpdate",isForceUpdate);
        UserInfoFragment userInfoFragment = new UserInfoFragment();
        userInfoFragment.setArguments(bundle);
        return userInfoFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null for an instance not built by NewInstance, which makes this line
        // throw; the false default covers only a bundle that lacks the key.
        this.isForceUpdate = getArguments().getBoolean("isForceUpdate",false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mParent = inflater.inflate(R.layout.com_gamota_fragment_user_info, container, false);
        ButterKnife.bind(this, mParent);
        editUserName = ButterKnife.findById(mParent, R.id.com_gamota_editUserName);
        editPassword = ButterKnife.findById(mParent, R.id.com_gamota_edit_password);
        editEmail = ButterKnife.findById(mParent, R.id.com_gamota_editEmail);
        editPhone = ButterKnife.findById(mParent, R.id.com_gamota_editPhone);
        btnHelp = ButterKnife.findById(mParent, R.id.com_gamota_btn_help);
        btnUpdate = ButterKnife.findById(mParent, R.id.com_gamota_btn_update);
        btnChangePass = ButterKnife.findById(mParent, R.id.com_gamota_btn_change_pass);
        ivLogo = ButterKnife.findById(mParent, R.id.com_gamota_logo);

        // The logo appears only in landscape. The check runs each time the view is created, so a
        // rotation that recreates the view updates it.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ivLogo.setVisibility(View.VISIBLE);
        } else {
            ivLogo.setVisibility(View.GONE);
        }

        // btnChangePass may receive a second listener further down; a View keeps only its last
        // OnClickListener, so that one replaces this.
        btnChangePass.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        btnHelp.setOnClickListener(this);

        // Whatever firstLogin holds, the username field is enabled and a cancelable tooltip with
        // the setup-username notice is shown on it; a tap dismisses the tooltip.
        if (firstLogin == 1) {
            editUserName.setEnabled(true);
            new Tooltip.Builder(editUserName)
                    .setBackgroundColor(ContextCompat.getColor(mContext, R.color.blue))
                    .setTextColor(ContextCompat.getColor(mContext, R.color.white))
                    .setTypeface(Typeface.DEFAULT_BOLD)
                    .setText(getString(R.string.com_gamota_setup_username_notice))
                    .setCancelable(true)
                    .setDismissOnClick(true)
                    .show();
        } else {
            editUserName.setEnabled(true);
            new Tooltip.Builder(editUserName)
                    .setBackgroundColor(ContextCompat.getColor(mContext, R.color.blue))
                    .setTextColor(ContextCompat.getColor(mContext, R.color.white))
                    .setTypeface(Typeface.DEFAULT_BOLD)
                    .setText(getString(R.string.com_gamota_setup_username_notice))
                    .setCancelable(true)
                    .setDismissOnClick(true)
                    .show();
        }

        // With shouldUpdateInfo set, the user must type a password in the form and the
        // change-password button is hidden. Otherwise the password field is hidden and the button
        // opens the change-password dialog.
        if (encryptedPreferences.getBoolean("shouldUpdateInfo", false)) {
            editPassword.setVisibility(View.VISIBLE);
            btnChangePass.setVisibility(View.GONE);
            requireUpdatePassword = true;
        } else {
            editPassword.setVisibility(View.GONE);
            requireUpdatePassword = false;
            btnChangePass.setVisibility(View.VISIBLE);
            btnChangePass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showChangePass();
                }
            });
        }
        return mParent;
    }

    /**
     * Builds a new dialog on each call, and both fields must be non-empty before anything is sent.
     * The new password goes into a JSON body and the old one is passed as a separate argument. The
     * server's message is toasted whatever the status. The dialog closes only on status true with
     * error_code 0, so a rejected request leaves it open for another try.
     */
    private void showChangePass() {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.com_gamota_layout_change_pass, null);
        final EditText editOldPass = dialogView.findViewById(R.id.com_gamota_edit_old_pass);
        final EditText editNewPass = dialogView.findViewById(R.id.com_gamota_edit_new_pass);
        FancyButton btnEditPass = dialogView.findViewById(R.id.com_gamota_btn_update);
        final MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .customView(dialogView, true)
                .negativeText(R.string.com_gamota_close)
                .build();

        // One progress dialog per change-password dialog; it is shown on each submit and dismissed
        // by either callback.
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        btnEditPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(editOldPass.getText().toString())) {
                    showErrorDefault();
                    return;
                }

                if (TextUtils.isEmpty(editNewPass.getText().toString())) {
                    showErrorDefault();
                    return;
                }

                progressDialog.show();
                JSONObject params = new JSONObject();
                try {
                    // The body holds only the new password, for example {"password":"abc123"}; the
                    // old password is not part of the JSON.
                    params.put("password", editNewPass.getText().toString());
                    networkOperator.updateUserInfo(encryptedPreferences.getString("accessToken", ""),
                            params.toString(),
                            editOldPass.getText().toString(),
                            new CancelableCallback<ResponseBody>() {
                                @Override
                                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    progressDialog.dismiss();
                                    JSONObject jResponse = JsonUtil.getResponseData(response);
                                    if (jResponse != null) {
                                        try {
                                            int errCode = jResponse.getInt("error_code");
                                            boolean status = jResponse.getBoolean("status");
                                            Toast.makeText(mContext, jResponse.getString("message"), Toast.LENGTH_SHORT).show();

                                            if (status && errCode == 0) {
                                                dialog.dismiss();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            showErrorDefault();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    progressDialog.dismiss();
                                    t.printStackTrace();
                                    showErrorDefault();
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.show();
    }

    /**
     * Dispatches by view id for the buttons that use this listener. For update, when
     * requireUpdatePassword is true an empty password field stops with a toast; otherwise the
     * password is null, so none is sent. An empty email stops before the request in every case.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.com_gamota_btn_close) {
            getActivity().finish();
        } else if (id == R.id.com_gamota_btn_help) {
            showHelp(true, R.menu.menu_support_auth);
        } else if (id == R.id.com_gamota_btn_update) {
            final String password;
            if (requireUpdatePassword) {
                if (TextUtils.isEmpty(editPassword.getText().toString())) {
                    ErrorNotifier.showErrorToast(mContext, "Bạn phải cập nhật mật khẩu");
                    return;
                }
                password = editPassword.getText().toString();
            } else {
                password = null;
            }

            if (TextUtils.isEmpty(editEmail.getText().toString())) {
                ErrorNotifier.showErrorToast(mContext, "Bạn phải cập nhật email");
                return;
            }

            updateUserInfo(password);
        }
    }

    /**
     * Shows a progress dialog, builds a JSON body and sends it with a null old password. Only
     * non-empty values are added: with the email filled in and the password null, the body has
     * just "email" and "username". An empty username dismisses the dialog and stops before any
     * request.
     */
    private void updateUserInfo(String password) {
        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.show();
        String email = editEmail.getText().toString();
        // The phone is an empty string here, so the check below keeps "phone" out of the body.
        String phone = "";
        JSONObject params = new JSONObject();
        try {
            if (!TextUtils.isEmpty(email)) {
                params.put("email", email);
            }

            if (!TextUtils.isEmpty(phone)) {
                params.put("phone", phone);
            }
            if (password != null) {
                params.put("password", password);
            }

            // The progress dialog is already showing, so it is dismissed before returning.
            if (TextUtils.isEmpty(editUserName.getText().toString())) {
                dialog.dismiss();
                ErrorNotifier.showErrorToast(mContext, "Tên đăng nhập không được để trống");
                return;
            }

            params.put("username", editUserName.getText().toString());

            // The old-password argument is null here, whereas showChangePass passes the typed old
            // password.
            networkOperator.updateUserInfo(encryptedPreferences.getString("accessToken", ""), params.toString(), null, new CancelableCallback<ResponseBody>() {
                @Override
                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                    dialog.dismiss();
                    JSONObject jResponse = JsonUtil.getResponseData(response);
                    if (jResponse != null) {
                        try {
                            // Runs for every parsed response before the status is checked, so it
                            // is set even when the server rejects the update.
                            preferenceHelper.setForceUpdateInfoQuickLogin(5);
                            int errCode = jResponse.getInt("error_code");
                            boolean status = jResponse.getBoolean("status");
                            Toast.makeText(mContext, jResponse.getString("message"), Toast.LENGTH_SHORT).show();
                            // On success the quick-login username is stored, shouldUpdateInfo is
                            // cleared, firstLogin is reset to 0, and loginType and userName are
                            // rewritten; the next onCreateView therefore hides the password field.
                            if (status && errCode == 0) {
                                preferenceHelper.setQuickLoginUsername(editUserName.getText().toString());
                                // Saves the password only when one was sent.
                                if (password != null) {
                                    preferenceHelper.setQuickLoginPassword(password);
                                }
                                encryptedPreferences.edit().putBoolean("shouldUpdateInfo", false)
                                        .putInt("firstLogin", 0)
                                        .putString("loginType", "login_appota")
                                        .putString("userName", editUserName.getText().toString())
                                        .apply();

                                // The activity closes only after a successful update; on failure
                                // the form stays open for correction.
                                if (mContext != null) {
                                    getActivity().finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showErrorDefault();
                        }
                    }else {
                        // A null parsed body counts as a failure here, whereas getUserInfo ignores
                        // it silently.
                        showErrorDefault();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    t.printStackTrace();
                    dialog.dismiss();
                    showErrorDefault();

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed generic error text used for transport failures, JSON errors and empty change-password
     * fields.
     */
    private void showErrorDefault() {
        ErrorNotifier.showErrorToast(mContext, "Có lỗi xảy ra, vui lòng thử lại");
    }

    private void showErrorWithMessage(String message) {
        ErrorNotifier.showErrorToast(mContext, message);
    }
}
