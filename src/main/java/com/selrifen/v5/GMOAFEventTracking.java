/*
 * Reports game analytics to the AppsFlyer SDK through static helpers, each public one calling
 * AppsFlyerLib.getInstance(). startTracking and trackAppLaunch register the Activity's Application
 * with a dev key that getAppsflyerKey reads from the manifest meta-data on every call, using a
 * fixed default string when none is found. The event helpers fill a HashMap with event values and
 * hand it with an event name to trackEvent. setCustomerUserId attaches the user ID cached in
 * GamotaPreferencesHelper to the SDK.
 */
package com.selrifen.v5;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.model.GMOUserLoginResult;

import java.util.HashMap;
import java.util.Map;

/**
 *<b>AppsFlyer Event Tracking</b>: analytics event when user interact with the game.
 */
public class GMOAFEventTracking {

    /**
     * Public and non-final, and used as the log tag by every log line in this class.
     */
    public static String TAG = "GMOAppflyerEventTracking";

    public static void startTracking(Activity activity){
        Log.e(TAG, "startTracking");
        //Appsflyer tracking
        AppsFlyerLib.getInstance().startTracking(activity.getApplication(), getAppsflyerKey(activity));
    }

    public static void enableUninstallTracking(){
        AppsFlyerLib.getInstance().enableUninstallTracking("YOUR_GCM_SENDER_ID");
    }

    public static void setCustomerUserId(GamotaPreferencesHelper gmoPreferencesHelper){
        Log.e(TAG, "setCustomerUserId");
        AppsFlyerLib.getInstance().setCustomerUserId(gmoPreferencesHelper.getCacheLoginSessionUserID());
    }

    public static void trackLevel(int level, Activity activity){
        Log.e(TAG, "trackLevel");
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_level", level);
        // The score is always 1; only af_level carries the level passed in.
        eventValue.put("af_score", 1);
        AppsFlyerLib.getInstance().trackEvent(activity, "af_level_achieved", eventValue);
    }

    public static void trackAppLaunch(Activity activity){
        Log.e(TAG, "trackAppLaunch");
        //Appsflyer tracking
        AppsFlyerLib.getInstance().trackAppLaunch(activity.getApplication(), getAppsflyerKey(activity));
        // Logs the SDK version reported by the library right after the launch call.
        Log.e(TAG, "APPFLYER_V" + AppsFlyerLib.getInstance().getSdkVersion());
    }

    public static void trackEventLogin(Activity activity, GMOUserLoginResult loginResult, GamotaPreferencesHelper gmoPreferencesHelper){
        Log.e(TAG, "trackEventLogin");
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_customer_user_id", loginResult.getUserId());
        eventValue.put("username", loginResult.getUserName());
        // The event also carries the device ID that Util.getGMODeviceId derives from the
        // preferences helper, next to the user ID and name taken from the login result.
        eventValue.put("gmo_device_id", Util.getGMODeviceId(gmoPreferencesHelper));
        AppsFlyerLib.getInstance().trackEvent(activity, "af_login", eventValue);
    }

    /**
     * Reads "com.gmo.appsflyerKey" from the application meta-data. A missing key, meta-data or
     * package gives the placeholder value.
     */
    private static String getAppsflyerKey(Activity activity){
        String appsflyerKey = "";
        try {
            ApplicationInfo ai = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // A null metaData Bundle maps to null here, so the single null check below covers both
            // a missing Bundle and a missing key.
            appsflyerKey = bundle == null ? null : bundle.getString("com.gmo.appsflyerKey");
            if(appsflyerKey == null){
                //default key
                appsflyerKey = "YOUR_APPSFLYER_DEV_KEY";
            }
        } catch (PackageManager.NameNotFoundException e) {
            //default key
            appsflyerKey = "YOUR_APPSFLYER_DEV_KEY";
        }

        return appsflyerKey;
    }
}
