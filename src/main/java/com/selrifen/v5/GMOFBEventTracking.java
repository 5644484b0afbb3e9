/*
 * Logs game analytics events to Firebase Analytics through static helpers that each take the
 * caller's FirebaseAnalytics instance. Each tracker builds a fresh Bundle of string parameters and
 * passes it with a standard or custom event name to logEvent. Most trackers put the user ID from
 * GMOUserLoginResult, or the roleName preference, under Param.CHARACTER. Every method except
 * setUserProperty first writes its own name to the error log under TAG, and the class keeps no
 * state beyond TAG, so the helpers need no call order.
 */
package com.selrifen.v5;

import android.os.Bundle;
import android.util.Log;

import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>Firebase Event Tracking</b>: analytics event when user interact with the game.
 */
public class GMOFBEventTracking {

    /**
     * Public and non-final; each tracker method except setUserProperty logs its own name under
     * this tag.
     */
    public static String TAG = "GMOFirebaseEventTracking";


    public static void trackAppOpen(FirebaseAnalytics firebaseAnalytics){
        Log.e(TAG, "trackAppOpen");
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ORIGIN, "main_activity");
        // The origin parameter is always main_activity, whichever screen calls this.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);
    }

    public static void trackLevel(FirebaseAnalytics firebaseAnalytics, GMOUserLoginResult loginResult, int level){
        Log.e(TAG, "trackLevel");
        Bundle bundle = new Bundle();
        // Firebase receives the level as a string, e.g. level 12 becomes "12".
        bundle.putString(FirebaseAnalytics.Param.LEVEL, String.valueOf(level));
        bundle.putString(FirebaseAnalytics.Param.CHARACTER, loginResult.getUserId());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);
    }

    public static void trackTutorialComplete(FirebaseAnalytics firebaseAnalytics, EncryptedPreferences prefs){
        Log.e(TAG, "trackTutorialComplete");
        Bundle bundle = new Bundle();
        // Reads roleName from the encrypted preferences; when it is absent, the character
        // parameter is an empty string.
        bundle.putString(FirebaseAnalytics.Param.CHARACTER, prefs.getString("roleName", ""));
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, bundle);
    }

    public static void trackTenMinutes(FirebaseAnalytics firebaseAnalytics, EncryptedPreferences prefs){
        Log.e(TAG, "trackTenMinutes");
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CHARACTER, prefs.getString("roleName", ""));
        // Uses a custom event name rather than a FirebaseAnalytics.Event constant.
        firebaseAnalytics.logEvent("ten_minutes", bundle);
    }

    public static void trackShareScreenFacebook(FirebaseAnalytics firebaseAnalytics, GMOUserLoginResult loginResult, String contentID){
        Log.e(TAG, "trackShareScreenFacebook");
        Bundle bundle = new Bundle();
        // The caller's content ID goes under Param.VALUE as a string.
        bundle.putString(FirebaseAnalytics.Param.VALUE, contentID);
        bundle.putString(FirebaseAnalytics.Param.CHARACTER, loginResult.getUserId());
        firebaseAnalytics.logEvent("share_facebook", bundle);
    }

    public static void trackShareScreenMessenger(FirebaseAnalytics firebaseAnalytics, GMOUserLoginResult loginResult, String contentID){
        Log.e(TAG, "trackShareScreenMessenger");
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.VALUE, contentID);
        bundle.putString(FirebaseAnalytics.Param.CHARACTER, loginResult.getUserId());
        firebaseAnalytics.logEvent("send_messenger", bundle);
    }

    public static void trackOpenPaymentView(FirebaseAnalytics firebaseAnalytics, GMOUserLoginResult loginResult){
        Log.e(TAG, "trackOpenPaymentView");
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CHARACTER, loginResult.getUserId());
        firebaseAnalytics.logEvent("open_payment_view", bundle);
    }

    public static void trackAppPurchase(FirebaseAnalytics firebaseAnalytics, GMOUserLoginResult loginResult, JSONObject data){
        Log.e(TAG, "trackAppPurchase");
        try{
            Bundle bundle = new Bundle();
            // getString, getLong and getInt throw JSONException when the key is missing or cannot
            // be converted. Because logEvent is the last statement in the try, a failure on any of
            // the four fields means no app_purchase event is logged and only the stack trace is
            // printed.
            bundle.putString("package_name", data.getString("packageName"));
            bundle.putString("product_id", data.getString("productId"));
            // purchaseTime is read as a long and purchaseState as an int, and both are then turned
            // into strings for the Bundle.
            bundle.putString("purchase_time", String.valueOf(data.getLong("purchaseTime")));
            bundle.putString("purchase_state", String.valueOf(data.getInt("purchaseState")));
            bundle.putString(FirebaseAnalytics.Param.CHARACTER, loginResult.getUserId());
            firebaseAnalytics.logEvent("app_purchase", bundle);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * The caller chooses the event name through eventKey, and the role name goes under
     * Param.CHARACTER.
     */
    public static void trackEventLogin(FirebaseAnalytics firebaseAnalytics, String eventKey, String roleName){
        Log.e(TAG, "trackEventLogin");
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CHARACTER, roleName);
        firebaseAnalytics.logEvent(eventKey, bundle);
    }

    public static void trackSignUp(FirebaseAnalytics firebaseAnalytics){
        Log.e(TAG, "trackSignUp");
        Bundle bundle = new Bundle();
        // The sign-up method is always reported as normal.
        bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "normal");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
    }

    public static void trackNotificationOpen(FirebaseAnalytics firebaseAnalytics, String title){
        Log.e(TAG, "trackNotificationOpen");
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        firebaseAnalytics.logEvent("notification_open_normal", bundle);
    }

    public static void trackNotificationOpenLink(FirebaseAnalytics firebaseAnalytics, String title, String link){
        Log.e(TAG, "trackNotificationOpenLink");
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", link);
        firebaseAnalytics.logEvent("notification_open_link", bundle);
    }

    public static void trackInfoView(FirebaseAnalytics firebaseAnalytics, GMOUserLoginResult loginResult, int indexItem){
        Log.e(TAG, "trackInfoView");
        // indexItem 0 to 5 each select one event name, e.g. 3 gives open_event_view.
        String eventName;
        //payment
        if(indexItem == 0){
            eventName = "open_payment_view";
        }
        //profile
        else if(indexItem == 1){
            eventName = "open_info_user_view";
        }
        //news
        else if(indexItem == 2){
            eventName = "open_news_view";
        }
        //event
        else if(indexItem == 3){
            eventName = "open_event_view";
        }
        //gc
        else if(indexItem == 4){
            eventName = "open_gc_view";
        }
        //support
        else if(indexItem == 5){
            eventName = "open_support_view";
        }
        else{
            // Any other index, such as -1 or 6, logs open_payment_view, just like index 0.
            eventName = "open_payment_view";
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CHARACTER, loginResult.getUserId());
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    public static void setUserProperty(FirebaseAnalytics firebaseAnalytics, GamotaPreferencesHelper gmoPreferencesHelper){
        // Stores the cached login user ID as a user property named setCustomerUserId.
        firebaseAnalytics.setUserProperty("setCustomerUserId", gmoPreferencesHelper.getCacheLoginSessionUserID());
    }
}
