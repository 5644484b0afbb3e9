package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Stand-in for the AppsFlyer SDK; there is no AppsFlyer here: each call is logged. */
public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void startTracking(Application application, String devKey) {
        Log.i("AppsFlyer", "startTracking " + devKey);
    }

    public void trackAppLaunch(Context context, String devKey) {
        Log.i("AppsFlyer", "trackAppLaunch " + devKey);
    }

    public void enableUninstallTracking(String senderId) {
        Log.i("AppsFlyer", "enableUninstallTracking " + senderId);
    }

    public void setCustomerUserId(String id) {
        Log.i("AppsFlyer", "setCustomerUserId " + id);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i("AppsFlyer", eventName + " " + eventValues);
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.i("AppsFlyer", "updateServerUninstallToken " + token);
    }

    public String getSdkVersion() {
        return "stand-in";
    }
}
