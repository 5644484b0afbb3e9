package com.ixmevia.sdk.plugin;

import com.ixmevia.sdk.IPay;
import com.ixmevia.sdk.PayParams;
import com.ixmevia.sdk.log.Log;
import com.ixmevia.sdk.utils.PluginsUtils;

/**
 * Holds the pay plugin and hands it the product once the Soda server took the order.
 */
public class SodaPay {
    private static SodaPay instance;
    private IPay plugin;

    public static SodaPay getInstance() {
        if (instance == null) {
            instance = new SodaPay();
        }
        return instance;
    }

    /** Builds the plugin named "pay"; null when none is named. */
    public void init() {
        // The cast throws ClassCastException when the named class is not an IPay; only a failed
        // creation gives null.
        plugin = (IPay) PluginsUtils.getInstance().createPlugin("pay");
    }

    public void pay(PayParams params) {
        // By this point the Soda server has already taken the order; without a plugin it is only
        // logged.
        if (plugin == null) {
            Log.e("SodaSDK", "no pay plugin for " + params);
            return;
        }
        plugin.pay(params);
    }
}
