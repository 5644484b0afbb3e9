package com.ixmevia.sdk.platform;

import android.app.Activity;

import com.ixmevia.sdk.PayParams;
import com.ixmevia.sdk.SodaSDK;
import com.ixmevia.sdk.UserExtraData;
import com.ixmevia.sdk.log.Log;
import com.ixmevia.sdk.plugin.SodaPay;
import com.ixmevia.sdk.plugin.SodaUser;
import com.ixmevia.sdk.verify.SToken;

import org.json.JSONObject;

/**
 * The game's entry to the SDK: init, the user plugin's calls, exit, and pay through a Soda order.
 */
public class SodaPlatform {
    private static SodaPlatform instance;
    private String orderExt = "";

    public static SodaPlatform getInstance() {
        if (instance == null) {
            instance = new SodaPlatform();
        }
        return instance;
    }

    /**
     * The listener is in place before the plugins are built, since the GMO user plugin reports
     * init success from its constructor.
     */
    public void init(Activity activity, SodaInitListener listener) {
        SodaSDK.getInstance().init(activity, listener);
        // The user plugin is built before the pay plugin, and either may be missing from
        // plugin.json.
        SodaUser.getInstance().init();
        SodaPay.getInstance().init();
    }

    public void logout() {
        SodaUser.getInstance().logout();
    }

    public void realNameRegister() {
        SodaUser.getInstance().realNameRegister();
    }

    public void queryAntiAddiction() {
        SodaUser.getInstance().queryAntiAddiction();
    }

    public void submitExtraData(UserExtraData data) {
        SodaUser.getInstance().submitExtraData(data);
    }

    public void showAccountCenter() {
        SodaUser.getInstance().showAccountCenter();
    }

    /** The plugin's exit runs first; the game's exit follows whatever it does. */
    public void exitSDK(SodaExitListener listener) {
        SodaUser.getInstance().exit();
        listener.onGameExit();
    }

    /**
     * Places the order at the Soda server with the pay parameters and the token; once it is
     * taken, the pay plugin gets the product. A refused order stops there.
     */
    public void pay(Activity activity, final PayParams params, SToken token) {
        // Any token getter may give null before login, and those pairs are dropped rather than
        // sent.
        SodaSDK.getInstance().request(SodaSDK.PATH_ORDER, params, new SodaSDK.Answer() {
            @Override
            public void onAnswer(JSONObject answer) {
                if (answer == null) {
                    // The game gets no callback for a refused order; only the log shows it.
                    Log.e("SodaSDK", "the order was refused:" + params);
                    return;
                }
                // This is stored before the plugin runs, so the plugin can read getOrderExt while
                // it pays.
                orderExt = answer.toString();
                // The plugin gets the game's params, not the order the server answered.
                SodaPay.getInstance().pay(params);
            }
        }, "token", token.getToken(), "sdkUserID", token.getSdkUserID(), "sdkUsername", token.getSdkUsername(),
                "channelId", token.getChannelId(), "connectId", token.getConnectId(), "ext", token.getExtension());
    }

    /** The last order the Soda server took, as it answered it; "" before any. */
    public String getOrderExt() {
        return orderExt;
    }
}
