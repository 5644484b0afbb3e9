/*
 * Bridges the SelriFen login, payment and sharing service to the SodaSDK host. A lazily created
 * singleton configures SelriFen with one callback object, and that callback turns SelriFen events
 * into SodaSDK login, account-switch and logout notifications. initSDK must run before login,
 * logout, switchAccount or pay, because configure binds the activity and callback those calls rely
 * on. Login data reaches SodaSDK either directly, when a session already exists, or later through
 * onUserLoginSuccess, where change_account picks the SodaSDK method.
 */
package com.gp.kiemde;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.selrifen.v5.SelriFen;
import com.selrifen.v5.GMOSDKCallback;
import com.selrifen.v5.model.GMOPaymentResult;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.ixmevia.sdk.ActivityCallbackAdapter;
import com.ixmevia.sdk.PayParams;
import com.ixmevia.sdk.SDKParams;
import com.ixmevia.sdk.SDKTools;
import com.ixmevia.sdk.SodaSDK;
import com.ixmevia.sdk.UserExtraData;
import com.ixmevia.sdk.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GMOSDK {
    private static GMOSDK instance;

    /**
     * Set by switchAccount and cleared by the login success it routes, so only that one is
     * reported as an account switch.
     */
    private boolean change_account = false;

    private GMOSDK() {

    }

    /**
     * Creates the instance on first call; GMOUser and GMOPay both go through this one instance, so
     * change_account is shared between them.
     */
    public static GMOSDK getInstance() {
        if (instance == null) {
            instance = new GMOSDK();
        }
        return instance;
    }

    /**
     * Called from GMOUser's constructor; after parseSDKParams, the SodaSDK context is used as the
     * activity for configuration.
     */
    public void initSDK(SDKParams params) {
        parseSDKParams(params);
        initSDK(SodaSDK.getInstance().getContext());
    }

    /**
     * The one callback handed to SelriFen.configure; payment success only closes the payment view,
     * and the share, phone number and view-close events are only logged.
     */
    private GMOSDKCallback callback = new GMOSDKCallback() {

        @Override
        public void onPaymentSuccess(GMOPaymentResult result, String packageID) {
            AppUtils.logD("gmo sdk call back payment success");
            SelriFen.getInstance().closePaymentView();
        }

        // Builds {uid, token, result: 0} from the SelriFen user and sends it as a switch or a
        // normal login; a JSON error goes to onResult with code 5 and the exception text.
        @Override
        public void onUserLoginSuccess(final GMOUserLoginResult user) {
            AppUtils.logD("gmo sdk call back user login success");
            try {
                JSONObject data = new JSONObject();
                data.put("uid", user.getUserId());
                data.put("token", user.getAccessToken());
                data.put("result", 0);
                if (change_account) {
                    change_account = false;
                    SodaSDK.getInstance().onSwitchAccount(data.toString());
                } else {
                    SodaSDK.getInstance().onLoginResult(data.toString());
                }

            } catch (JSONException e) {
                SodaSDK.getInstance().onResult(5, e.toString());
            }
        }

        @Override
        public void onUserLogout(final String result) {
            AppUtils.logD("gmo sdk call back user logout " + result);
            SodaSDK.getInstance().onLogout();
        }

        @Override
        public void onShareFacebookSuccess(GMOUserLoginResult user) {
            AppUtils.logD("gmo sdk call back share facebook success");
        }

        @Override
        public void onShareFacebookFail(GMOUserLoginResult user) {
            AppUtils.logD("gmo sdk call back share facebook fail");
        }

        @Override
        public void onUpdatePhonenumber(String phoneNumber) {
            AppUtils.logD("gmo sdk call back update phone number");
        }

        @Override
        public void onGetPhonenumber(String phoneNumber) {
            AppUtils.logD("gmo sdk call back get phone number");
        }

        @Override
        public String getPaymentState(String result) {
            return "";
        }

        @Override
        public void onClosePaymentView() {
            AppUtils.logD("gmo sdk call back close payment view");
        }

        @Override
        public void onCloseLoginView() {
            AppUtils.logD("gmo sdk call back close login view");

        }
    };

    private void parseSDKParams(SDKParams params) {

    }

    /**
     * configure binds the activity and callback before the display and session flags are set;
     * auto-showing the login dialog is off because login calls showLoginView itself only when no
     * session exists.
     */
    public void initSDK(Activity activity) {
        SelriFen.getInstance().configure(activity, callback);
        SelriFen.getInstance().setAutoShowLoginDialog(false);
        SelriFen.getInstance().setSDKButtonVisibility(true);
        SelriFen.getInstance().setKeepLoginSession(true);
        // Host lifecycle hooks: back press, back key and destroy tear down SelriFen; the other
        // hooks do nothing.
        SodaSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onBackPressed() {
                SelriFen.getInstance().destroySDK();
            }

            @Override
            public void onDestroy() {
                SelriFen.getInstance().destroySDK();
            }

            // The back key returns true so it counts as consumed after teardown; other keys return
            // false and pass on.
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    SelriFen.getInstance().destroySDK();
                    return true;
                }
                return false;
            }

            @Override
            public void onNewIntent(Intent intent) {
                super.onNewIntent(intent);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent intent) {

            }

            @Override
            public void onCreate() {

            }

            public void onCreate(Bundle savedInstanceState) {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onRestart() {

            }

            @Override
            public void onResume() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }
        });
        // Init success is reported with code 1 only after configuration and hook registration have
        // finished.
        SodaSDK.getInstance().onResult(1, "success init");
        AppUtils.logD("gmo sdk call init finish");
    }

    /**
     * No network gives onResult code 0 and stops; an existing session is replayed to onLoginResult
     * without any UI; otherwise the SelriFen login view opens and the result arrives through the
     * callback.
     */
    public void login(Activity activity) {
        if (!SDKTools.isNetworkAvailable(SodaSDK.getInstance().getContext())) {
            SodaSDK.getInstance().onResult(0, "The network now is unavailable");
            return;
        }
        if (SelriFen.getInstance().isUserLoggedIn()) {
            AppUtils.logD("has login use last login data");
            try {
                JSONObject data = new JSONObject();
                data.put("uid", SelriFen.getInstance().getUserInfo().getUserId());
                data.put("token", SelriFen.getInstance().getUserInfo().getAccessToken());
                data.put("result", 0);

                SodaSDK.getInstance().onLoginResult(data.toString());
            } catch (Exception e) {
            }
            return;
        }
        SelriFen.getInstance().showLoginView();
    }

    /**
     * Returns early when no session exists; SodaSDK itself is notified in the onUserLogout
     * callback, not here.
     */
    public void logout() {
        if (!SelriFen.getInstance().isUserLoggedIn()) {
            AppUtils.logD("has not login");
            return;
        }
        SelriFen.getInstance().logout();
    }

    /**
     * The flag is raised before the switch starts so that the next onUserLoginSuccess is routed to
     * onSwitchAccount.
     */
    public void switchAccount() {
        change_account = true;
        SelriFen.getInstance().switchAccount();
    }

    public void exit() {

    }

    /**
     * Data types 0 and 2 set the role name, role ID, server name and server ID as a string; type 1
     * parses the role level string, so "35" becomes trackLevel(35); any other type is only logged.
     */
    public void submitExtraData(UserExtraData data) {
        AppUtils.logD("gmo sdk call submitExtraData data:" + data.toString());
        if (data.getDataType() == 0
                || data.getDataType() == 2) {
            AppUtils.logD("gmo sdk call submitExtraData login or create role:datatype:" + data.getDataType());
            SelriFen.getInstance().setRoleWithRoleName(data.getRoleName(), data.getRoleID(),
                    data.getServerName(),
                    String.valueOf(data.getServerID()));
        } else if (data.getDataType() == 1) {
            int level = Integer.parseInt(data.getRoleLevel());
            SelriFen.getInstance().trackLevel(level);
            AppUtils.logD("gmo sdk call submitExtraData level up level:" + level);
        }

    }

    /**
     * Only the product ID reaches SelriFen; an exception from serializing or opening the view is
     * printed and the call returns normally.
     */
    public void pay(Activity activity, PayParams data) {
        AppUtils.logD("call pay");
        try {
            AppUtils.logD("pay params :" +  AppUtils.wrapToJson(data));
            SelriFen.getInstance().showPaymentViewWithPackageID(data.getProductId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
