/*
 * Singleton that holds the user plugin and forwards each game call to it unchanged. It starts with
 * a bare SodaUserAdapter whose methods do nothing, so calls made before init, or with no plugin
 * configured, are ignored. init swaps in the configured plugin.
 */
package com.ixmevia.sdk.plugin;

import com.ixmevia.sdk.SodaUserAdapter;
import com.ixmevia.sdk.UserExtraData;
import com.ixmevia.sdk.utils.PluginsUtils;

/**
 * Holds the user plugin and hands the game's calls to it.
 */
public class SodaUser {
    private static SodaUser instance;
    private SodaUserAdapter plugin = new SodaUserAdapter();

    public static SodaUser getInstance() {
        if (instance == null) {
            instance = new SodaUser();
        }
        return instance;
    }

    /** Builds the plugin named "user"; without one the adapter's no-ops stay. */
    public void init() {
        Object user = PluginsUtils.getInstance().createPlugin("user");
        if (user != null) {
            // The cast throws ClassCastException when the configured class does not extend
            // SodaUserAdapter.
            plugin = (SodaUserAdapter) user;
        }
    }

    public String[] getPermissionArray() {
        // The default adapter returns null here, so callers must cope with a null array.
        return plugin.getPermissionArray();
    }

    public boolean isSupport(String method) {
        return plugin.isSupportMethod(method);
    }

    public void login() {
        plugin.login();
    }

    public void logout() {
        plugin.logout();
    }

    public void exit() {
        plugin.exit();
    }

    public void submitExtraData(UserExtraData data) {
        plugin.submitExtraData(data);
    }

    public void showAccountCenter() {
        plugin.showAccountCenter();
    }

    public void realNameRegister() {
        plugin.realNameRegister();
    }

    public void queryAntiAddiction() {
        plugin.queryAntiAddiction();
    }
}
