/*
 * Checks that required manifest meta-data is present and throws GMOSDKException when it is not.
 * Each of the three static methods looks up one key (com.gmo.apiKey, com.gmo.appsflyerKey or
 * com.facebook.sdk.ApplicationId) in the app's meta-data Bundle. It throws with the matching
 * EXCEPTION_TYPE name as the message when the value is null or the package lookup fails, so a
 * normal return means the key holds a string.
 */
package com.selrifen.v5;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class SelriFenException {

    public static void gamotaAPIKeyException(Activity activity){
        try{
            ApplicationInfo ai = activity.getPackageManager()
                                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // Bundle.getString also returns null when the entry is not a string, so a meta-data
            // value the platform stores as a number, such as an all-digit android:value, counts as
            // missing here and in the two checks below.
            String gamotaAPIkey = bundle.getString("com.gmo.apiKey");
            if(null == gamotaAPIkey){
                throw new GMOSDKException(GMOSDKException.EXCEPTION_TYPE.GamotaAPIKeyException.toString());
            }
        }catch (PackageManager.NameNotFoundException e){
            // The lookup failure is logged at info level and rethrown as the same exception a
            // missing key produces, so callers see one message for both cases.
            Log.i("SelriFen", e.getMessage());
            throw new GMOSDKException(GMOSDKException.EXCEPTION_TYPE.GamotaAPIKeyException.toString());
        }
    }

    public static void appsflyerKeyException(Activity activity){
        try{
            ApplicationInfo ai = activity.getPackageManager()
                                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String appsflyerKey = bundle.getString("com.gmo.appsflyerKey");
            if(null == appsflyerKey){
                throw new GMOSDKException(GMOSDKException.EXCEPTION_TYPE.AppsflyerKeyException.toString());
            }
        }catch (PackageManager.NameNotFoundException e){
            Log.i("SelriFen", e.getMessage());
            throw new GMOSDKException(GMOSDKException.EXCEPTION_TYPE.AppsflyerKeyException.toString());
        }
    }

    public static void gamotaFacebookAppIDException(Activity activity){
        try{
            ApplicationInfo ai = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String gamotaFacebookAppID = bundle.getString("com.facebook.sdk.ApplicationId");
            if(null == gamotaFacebookAppID){
                throw new GMOSDKException(GMOSDKException.EXCEPTION_TYPE.GamotaFacebookAppIDException.toString());
            }
        }catch (PackageManager.NameNotFoundException e){
            Log.i("SelriFen", e.getMessage());
            throw new GMOSDKException(GMOSDKException.EXCEPTION_TYPE.GamotaFacebookAppIDException.toString());
        }
    }
}
