package com.ixmevia.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.elvorix.AppContext;
import com.ixmevia.sdk.SodaSDK;
import com.ixmevia.sdk.log.Log;

/**
 * The plugins' settings (the SODA section of assets/plugin.json), the plugins built from them,
 * and the activity events SodaSDK does not get. The others reach the plugin through SodaSDK.
 */
public class PluginsUtils {
    private static PluginsUtils instance;
    /**
     * This is set by initialize; getConfig and createPlugin both read it.
     */
    private Activity activity;

    public static PluginsUtils getInstance() {
        if (instance == null) {
            instance = new PluginsUtils();
        }
        return instance;
    }

    public void initialize(Activity activity) {
        this.activity = activity;
    }

    /** "" when the key is missing. */
    public String getConfig(String key) {
        return AppContext.queryPluginConfig(activity, "SODA", key);
    }

    /** The class the key names, built with its (Activity) constructor; null when that fails. */
    public Object createPlugin(String key) {
        // A missing key makes Class.forName fail, so this returns null.
        String name = getConfig(key);
        try {
            // The class needs a public constructor taking exactly an Activity. An exception thrown
            // by that constructor also gives null.
            return Class.forName(name).getConstructor(Activity.class).newInstance(activity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SodaSDK", "can not create the " + key + " plugin '" + name + "':" + e.toString());
            return null;
        }
    }

    /**
     * Events go to whichever callback is set at the time, including one set later through
     * SodaSDK.setActivityCallback.
     */
    public void onCreate() {
        SodaSDK.getInstance().getActivityCallback().onCreate();
    }

    public void onActivityBackPressed() {
        SodaSDK.getInstance().getActivityCallback().onBackPressed();
    }

    /**
     * These stay empty because SodaSDK forwards the same events to the callback.
     */
    public void onStart() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityConfigurationChanged(Configuration newConfig) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
